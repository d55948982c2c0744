/*
 * Robolectric tests that drive AppActivity's device features through JniHelperInstance, the entry
 * point the game uses, and check what reaches Android. The features covered are alarms and
 * notifications for local pushes, share, mail, store and web intents, screenshot copies, analytics
 * events, network, vibrator and teardown. Each test gets a fresh activity from Host.launch, whose
 * static recordings are emptied first. Tests call idle() so that work queued on the main looper
 * has run before they inspect results. Tests that move the default time zone have it put back by
 * restoreTimeZone.
 */
package org.cocos2dx.cpp;

import static org.cocos2dx.cpp.Host.idle;
import static org.cocos2dx.cpp.Host.nativeCalls;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.midalor.SoulWeaponMaster.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    /**
     * Captured when the test instance is built, before any test changes the zone, so
     * restoreTimeZone can put it back.
     */
    private final TimeZone timeZone = TimeZone.getDefault();
    /**
     * JUnit builds a new instance for every test, so each test launches its own activity.
     */
    private final ActivityController<AppActivity> controller = Host.launch();
    private final AppActivity activity = controller.get();
    private final AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

    /**
     * Runs after every test, failed ones included, so a shifted zone does not leak into later
     * tests.
     */
    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(timeZone);
    }

    @Test
    public void registPushSetsAlarmAtThatHourTodayOrTomorrowWithTitleAndMessage() {
        // At noon 18:00 is still to come today; at 20:00 it has passed, so the alarm is tomorrow.
        for (int localHour : new int[] {12, 20}) {
            setLocalHour(localHour);
            // setLocalHour moves the zone, not the clock, so now is the same real instant in both
            // passes.
            long now = System.currentTimeMillis();
            JniHelperInstance.registPush("t", "m", 18);
            idle();

            ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            assertEquals(18, at.get(Calendar.HOUR_OF_DAY));
            assertEquals(0, at.get(Calendar.MINUTE));
            // The alarm must fall within the next 24 hours. In the 20:00 pass this means
            // tomorrow's 18:00, about 22 hours ahead.
            assertTrue(alarm.getTriggerAtMs() > now && alarm.getTriggerAtMs() <= now + 24 * 3600 * 1000L);
            // The alarm's pending intent holds the intent it will deliver, so its title and
            // message can be read before it fires.
            Intent push = shadowOf(alarm.operation).getSavedIntent();
            assertEquals("t", push.getStringExtra("title"));
            assertEquals("m", push.getStringExtra("message"));
        }
    }

    @Test
    public void pushInSecondsCarriesTheLatestTitleAndMessage() {
        // PushManager is called directly here, first with 3600 and then with 60.
        PushManager.INSTANCE.registPush(activity, "old", "old message", 3600);
        PushManager.INSTANCE.registPush(activity, "new", "new message", 60);

        List<ShadowAlarmManager.ScheduledAlarm> set = shadowOf(alarms).getScheduledAlarms();
        // Exactly one alarm remains, so the second call replaced the first instead of adding to
        // it.
        assertEquals(1, set.size());
        Intent push = shadowOf(set.get(0).operation).getSavedIntent();
        assertEquals("new", push.getStringExtra("title"));
        assertEquals("new message", push.getStringExtra("message"));
    }

    @Test
    public void cancelPushTurnsFlagOffAndCancelsNoonAndEveningAlarms() {
        // Alarms are set for 12, 18 and 20; after cancelPush only the 20:00 one is left.
        JniHelperInstance.registPush("t", "m", 12);
        JniHelperInstance.registPush("t", "m", 18);
        JniHelperInstance.registPush("t", "m", 20);
        JniHelperInstance.cancelPush();
        idle();

        // The default of true makes this fail unless cancelPush actually wrote false.
        assertFalse(activity.getSharedPreferences("PushFile", Context.MODE_PRIVATE).getBoolean("push", true));
        List<ShadowAlarmManager.ScheduledAlarm> left = shadowOf(alarms).getScheduledAlarms();
        assertEquals(1, left.size());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(left.get(0).getTriggerAtMs());
        assertEquals(20, at.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void firedAlarmPostsNotificationOnlyInDaytimeWhilePushIsOn() throws Exception {
        // The pending intent is captured once and sent three times, so the same delivered intent
        // is judged under different hours and flag states.
        JniHelperInstance.registPush("t", "m", 18);
        idle();
        PendingIntent alarm = shadowOf(alarms).peekNextScheduledAlarm().operation;
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        // At about 03:00 local time, firing the alarm posts nothing, even though push is on.
        setLocalHour(3);
        fireAlarm(alarm);
        assertEquals(0, shadowOf(notifications).size());

        // At about noon, the same alarm posts a notification with the registered title and text
        // and the local-push icon.
        setLocalHour(12);
        fireAlarm(alarm);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("t", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("m", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.icon_local_push, shown.getSmallIcon().getResId());

        // cancelAll clears the earlier notification, so a size of 0 afterwards shows that nothing
        // new was posted once the flag was off.
        notifications.cancelAll();
        JniHelperInstance.cancelPush();
        idle();
        fireAlarm(alarm);
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void shareCallsOfferTextInAChooser() {
        JniHelperInstance.shareApp();
        idle();
        // Every share is wrapped in a chooser; chooserTarget checks that and unwraps the inner
        // intent.
        Intent app = chooserTarget(shadowOf(activity).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, app.getAction());
        assertEquals("text/plain", app.getType());
        // The shared link names the same listing as the store page.
        assertEquals("https://play.google.com/store/apps/details?id=com.midalor.SoulWeaponMaster", app.getStringExtra(Intent.EXTRA_TEXT));

        // share maps title to EXTRA_TITLE, msg to EXTRA_SUBJECT and link to EXTRA_TEXT.
        JniHelperInstance.share("title", "msg", "https://example.com");
        idle();
        Intent text = chooserTarget(shadowOf(activity).getNextStartedActivity());
        assertEquals("title", text.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("msg", text.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://example.com", text.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void emailStorePageAndWebPageStartTheirIntents() {
        JniHelperInstance.sendEmail("subject", "body", "help@example.com");
        idle();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:help@example.com"), mail.getData());
        assertEquals("subject", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The mail body comes back with a newline appended to it.
        assertEquals("body\n", mail.getStringExtra(Intent.EXTRA_TEXT));

        // The store is opened through the market scheme with the same package id used in the
        // shared link.
        JniHelperInstance.goGooglePlay();
        idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.midalor.SoulWeaponMaster"), store.getData());

        JniHelperInstance.loadWeb("https://example.com/news");
        // There is no idle() before this check, so loadWeb must start its activity during the call
        // itself.
        assertEquals(Uri.parse("https://example.com/news"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void webViewActivityShowsTheUrl() {
        JniHelperInstance.startWebView("https://example.com/event");
        idle();

        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The page is started for a result under RC_WEB_VIEW; WebViewActivity is then built from
        // that same intent.
        assertEquals(AppActivity.RC_WEB_VIEW, started.requestCode);
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, started.intent).setup().get();
        // The WebView is the content frame's only child, because it was passed straight to
        // setContentView.
        WebView view = (WebView) ((android.view.ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://example.com/event", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void screenshotIsCopiedScannedAndShared() throws Exception {
        // The push icon's PNG bytes are written into the files dir under the name the game passes.
        byte[] png = Files.readAllBytes(new File("src/main/res/drawable/icon_local_push.png").toPath());
        Files.write(new File(activity.getFilesDir(), "shot.png").toPath(), png);
        // With storage mounted and write permission granted, the save goes ahead without a
        // permission prompt.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        JniHelperInstance.saveImage("shot.png", true);
        idle();

        // The copy is expected in a SoulWeapon folder at the root of external storage.
        File copy = new File(Environment.getExternalStorageDirectory(), "SoulWeapon/shot.png");
        byte[] head = Arrays.copyOf(Files.readAllBytes(copy.toPath()), 4);
        // Matching the first four bytes against the PNG signature shows the content was copied,
        // not just that a file exists.
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, head);
        // The media scanner is told the copy's file Uri, and the share streams that same Uri as
        // image/png.
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(copy), scan.getData());
        Intent share = chooserTarget(shadowOf(activity).getNextStartedActivity());
        assertEquals("image/png", share.getType());
        assertEquals(Uri.fromFile(copy), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void screenshotWithoutPermissionAsksAndSavesOnceGranted() throws Exception {
        Files.write(new File(activity.getFilesDir(), "shot.png").toPath(),
                Files.readAllBytes(new File("src/main/res/drawable/icon_local_push.png").toPath()));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File copy = new File(Environment.getExternalStorageDirectory(), "SoulWeapon/shot.png");
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // Without the permission, saveImage asks for it, and a denied answer leaves nothing
        // copied.
        JniHelperInstance.saveImage("shot.png", true);
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(asked, request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, asked, new int[] {PackageManager.PERMISSION_DENIED});
        assertFalse(copy.exists());

        // Answering again, granted, with the same request code finishes the pending save: the file
        // is copied, scanned and shared without the game calling saveImage again.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(request.requestCode, asked, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(copy.exists());
        assertEquals(Uri.fromFile(copy), shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getData());
        assertEquals(Uri.fromFile(copy), chooserTarget(shadowOf(activity).getNextStartedActivity()).getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void eventLogKeepsOnlyNonEmptyParams() {
        // Both an empty string and null count as missing. When no parameter is left, the event
        // carries null params rather than an empty bundle.
        JniHelperInstance.writeEventLog("stage_clear", "3", "");
        JniHelperInstance.writeEventLog("open_shop", null, "");
        idle();

        // Events are read back in the order they were logged.
        List<FirebaseAnalytics.Event> events = FirebaseAnalytics.getInstance(activity).events;
        assertEquals("stage_clear", events.get(0).name);
        assertEquals("3", events.get(0).params.getString("param1"));
        assertFalse(events.get(0).params.containsKey("param2"));
        assertEquals("open_shop", events.get(1).name);
        assertNull(events.get(1).params);
    }

    @Test
    public void initAppEventIsLogged() {
        // Called directly on the activity rather than through the game bridge.
        activity.logInitAppEvent();

        assertEquals(Collections.singletonList("init"), AppEventsLogger.loggedEvents);
    }

    @Test
    public void smallCallsReachNetworkVibratorAndActivity() {
        // Robolectric starts with an active network, so clearing it makes the check report
        // offline.
        assertTrue(JniHelperInstance.isInternetConnected());
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(JniHelperInstance.isInternetConnected());

        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // The duration is in milliseconds, and the vibration starts during the call with no idle()
        // needed.
        JniHelperInstance.vibrate(500);
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
        assertTrue(shadowOf(vibrator).isVibrating());
        JniHelperInstance.cancelVibrate();
        assertFalse(shadowOf(vibrator).isVibrating());

        JniHelperInstance.appFinish();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void destroyTellsTheGameAndEndsBilling() {
        JniHelperInstance.initInAppStore();
        idle();
        // The billing client is read through reflection from InAppManager2's private
        // _billingClient field.
        BillingClient billing = ReflectionHelpers.getField(InAppManager2.GetInstance(), "_billingClient");
        assertTrue(billing.isReady());

        // Taking the lifecycle down to destroy must call nativeOnDestroy exactly once with no
        // arguments and end the billing connection.
        controller.pause().stop().destroy();

        assertEquals(Collections.singletonList(Collections.<Object>emptyList()), nativeCalls("nativeOnDestroy"));
        assertFalse(billing.isReady());
    }

    /**
     * Sends the pending intent as if the alarm fired, then idles so its receiver runs.
     */
    private static void fireAlarm(PendingIntent alarm) throws Exception {
        alarm.send();
        idle();
    }

    /** Puts the device in a time zone where it is now about that hour. */
    private static void setLocalHour(int hour) {
        // Reads the current hour in UTC.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Maps the difference into -12..+11 so it is a valid GMT offset. With UTC at 9 and hour
        // 20: 20-9+12=23, and 23-12 gives +11. For hour 3: 3-9+12=6, and 6-12 gives -6.
        int offset = Math.floorMod(hour - utcHour + 12, 24) - 12;
        // %+03d always writes a sign and two digits, giving ids such as GMT+11:00 or GMT-06:00.
        // Minutes are left as they are, so the hour is only approximate.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    private static Intent chooserTarget(Intent chooser) {
        // Fails unless the intent is a chooser, then returns the intent it wraps.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
