/*
 * Test helper that empties the static recordings kept by the SDK classes on the test classpath,
 * builds AppActivity through its lifecycle and signs out any account. It then acts for the player
 * and the system: idling the main looper, answering activities started for a result and filtering
 * the recorded native calls. launch must run before each test's activity is used, because static
 * recordings would otherwise carry over from earlier tests in the same run.
 */
package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.raldatra.jnihelper.ShadowJniHelper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Launches AppActivity as Android does, with the stand-ins emptied, and plays the host's part. */
final class Host {
    private Host() {
    }

    static ActivityController<AppActivity> launch() {
        ShadowJniHelper.calls.clear();
        AchievementsClient.unlocked.clear();
        AchievementsClient.steps.clear();
        LeaderboardsClient.bestScores.clear();
        SnapshotsClient.saved.clear();
        SnapshotsClient.openConflicts.clear();
        // Every test starts online and with no paid purchase queued.
        SnapshotsClient.offline = false;
        BillingClient.setNextPurchasePaid(false);
        AppEventsLogger.loggedEvents.clear();
        // setup runs create, start and resume before returning the controller.
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        // Signing out after launch means every test begins with no signed-in account, whatever
        // launching did.
        GoogleSignIn.getClient(controller.get(), GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut();
        // Analytics events are cleared after the build, which drops any logged during launch.
        FirebaseAnalytics.getInstance(controller.get()).events.clear();
        return controller;
    }

    static void idle() {
        // Runs the tasks queued on the main looper, including ones those tasks post while running.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent the activity last started for a result, or null. */
    static Intent nextForResult(Activity activity) {
        // Each call takes the next started-for-result entry, so two calls in a row return two
        // different screens.
        org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        return next == null ? null : next.intent;
    }

    static void answer(Activity activity, Intent request, int resultCode, Intent data) {
        // Delivers the result as if the started screen had finished, then idles so the activity's
        // handling runs.
        shadowOf(activity).receiveResult(request, resultCode, data);
        idle();
    }

    /** The game asks for sign-in and the player picks an account on the sign-in screen. */
    static void signIn(AppActivity activity) {
        // Consumes the sign-in screen, so it is no longer in the started list afterwards.
        JniHelperInstance.signInGameCenter();
        idle();
        pickAccount(activity, nextForResult(activity));
    }

    /** The player picks an account on the sign-in screen. */
    static void pickAccount(Activity activity, Intent signInScreen) {
        answer(activity, signInScreen, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, "player@example.com"));
    }

    static List<List<Object>> nativeCalls(String name) {
        // Each recorded call is a list whose first element is the method name. Every match is
        // returned in call order, as a view of its arguments only.
        List<List<Object>> found = new ArrayList<>();
        for (List<Object> call : ShadowJniHelper.calls) {
            if (call.get(0).equals(name)) {
                found.add(call.subList(1, call.size()));
            }
        }
        return found;
    }
}
