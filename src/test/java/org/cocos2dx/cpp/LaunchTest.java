/*
 * Launches AppActivity directly, without Host.launch, and checks the start-up wiring. The engine's
 * surface view must be the content's first child, and the activity must be registered both as
 * JniHelper's owner and as AppActivity._appActivity. FIRST_LAUNCHING must have been written as
 * false. cancelPush is then sent through the game bridge to show that calls are handled and reach
 * the push manager.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;

import com.raldatra.jnihelper.JniHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launchShowsEngineViewKeepsFirstLaunchFlagAndTakesGameCalls() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = controller.get();

        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(AppActivity._glSurfaceView, content.getChildAt(0));
        assertSame(activity, JniHelper.getOwnerActivity());
        assertSame(activity, AppActivity._appActivity);
        // The default of true makes this fail unless launching stored false.
        assertFalse(activity.getSharedPreferences("appData", Context.MODE_PRIVATE).getBoolean("FIRST_LAUNCHING", true));

        // The handler takes the game's calls, and the push manager already knows the activity.
        JniHelperInstance.cancelPush();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.getSharedPreferences("PushFile", Context.MODE_PRIVATE).getBoolean("push", true));
    }
}
