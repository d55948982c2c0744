// Stand-in for Drive (play-services-drive, not served here): only the app-folder scope, which the
// sign-in asks for because saved games live there.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Scope;

public final class Drive {
    public static final Scope SCOPE_APPFOLDER = new Scope("https://www.googleapis.com/auth/drive.appdata");

    private Drive() {
    }
}
