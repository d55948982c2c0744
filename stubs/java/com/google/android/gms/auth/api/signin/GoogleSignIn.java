// Stand-in for Google Sign-In (play-services-auth, not served here): a plain local service. The
// sign-in screen is an intent that the host answers; an answer that names an account signs it in,
// and it stays signed in until a client signs out.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    /** Extra of the sign-in screen's answer: the e-mail of the account that was chosen. */
    public static final String EXTRA_ACCOUNT = "account";
    /** The status code of a sign-in screen that was closed without choosing an account. */
    static final int SIGN_IN_CANCELLED = 12501;

    static GoogleSignInAccount signedInAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedInAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT);
        if (email == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        }
        signedInAccount = new GoogleSignInAccount(email);
        return Tasks.forResult(signedInAccount);
    }
}
