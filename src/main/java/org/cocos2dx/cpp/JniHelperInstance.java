/*
 * Turns requests made through the static methods into work on one Handler. Most static methods
 * pack their arguments into a small arg object or Intent, tag a Message with a REQUEST_ code and
 * send it to _handler. The handler's switch on msg.what then forwards the payload to AppActivity,
 * InAppManager2, PushManager or startActivity. Every action therefore runs on the Looper of the
 * thread that built this instance, not on the caller's thread, and an instance must exist before
 * any sending method is called. isInternetConnected is the exception and answers directly without
 * a message.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.raldatra.jnihelper.JniHelper;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class JniHelperInstance extends JniHelper {

    private static final String LOG_TAG = "SoulWeapon";

    /**
     * The REQUEST_ codes are the msg.what values shared by the static senders and the handler
     * switch. Each one must stay distinct, or two different requests would land in the same case.
     */
    private static final int REQUEST_GOOGLE_SIGN_IN = 1;
    private static final int REQUEST_GO_GOOGLE_PLAY = 100;
    private static final int REQUEST_UPDATE_LEADERBOARD = 200;
    private static final int REQUEST_UNLOCK_ACHIEVEMENT = 300;
    private static final int REQUEST_INCREMENT_ACHIEVEMENT = 400;
    private static final int REQUEST_SHOW_LEADERBOARD = 500;
    private static final int REQUEST_SHOW_ACHIEVEMENT = 600;
    private static final int REQUEST_INAPP_STORE_INIT=700;

    private static final int REQUEST_PURCHASE = 800;
    private static final int REQUEST_SHARE_APP=900;
    private static final int REQUEST_SHARE=1000;
    private static final int REQUEST_SAVE_IMAGE =1100;

    private static final int REQUEST_INIT_ADS=1200;
    private static final int REQUEST_SHOW_ADS=1300;

    private static final int REQUEST_PUSH_REGIST = 1400; //push 등록.
    private static final int REQUEST_PUSH_CANCEL = 1500; //push cancel

    private static final int REQUEST_SAVE_DATA = 1600;
    private static final int REQUEST_LOAD_DATA = 1700;

    private static final int REQUEST_SEND_EMAIL = 1800;

    private static final int REQUEST_START_WEB = 1900;
    private static final int REQUEST_IGAWORKS_INIT = 2000;
    private static final int REQUEST_IGAWORKS_PUSH= 2100;

    private static final int REQUEST_IGAWORKS_NOTICE = 2200;
    private static final int REQUEST_DISPLAY_INTERSTITIAL_ADS = 2300;

    private static final int REQUEST_EVENT_LOGGING = 2400;


    /**
     * Holds the same object passed to super, typed as AppActivity so the handler cases can call
     * its game-specific methods without a cast.
     */
    private AppActivity _appActivity;

    public JniHelperInstance(AppActivity context, Cocos2dxGLSurfaceView view)
    {
        // The Handler built below uses the no-argument constructor, which binds it to the current
        // thread's Looper and throws if that thread has none. So this constructor has to run on a
        // thread that owns a Looper.
        super(context, view);
        _appActivity = context;
        /**
         * 핸들러는 이곳에서 메세지를 받아서 필요한 로직을 처리한다.
         * */
        _handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Each case casts msg.obj to the type its sender stored. Because of that, a sender
                // and its case must agree on the payload type, or the cast fails with
                // ClassCastException when the message is handled.
                switch (msg.what)
                {
                    case REQUEST_GOOGLE_SIGN_IN: {
                        _appActivity.beginGoogleSignIn();
                    }
                    break;
                    case REQUEST_GO_GOOGLE_PLAY: {
                        // The payload is the market Intent built by goGooglePlay, started from the
                        // activity that getOwnerActivity returns.
                        Intent intent = (Intent) msg.obj;
                        getOwnerActivity().startActivity(intent);
                    }
                    break;
                    case REQUEST_UPDATE_LEADERBOARD:
                    {
                        // >>> GoogleService - UpdateScore
                        GameServicesArg arg = (GameServicesArg)msg.obj;
                        // Before posting, each game-service sender stamps its own reqType (1
                        // through 8) on the GameServicesArg. The handler dispatches only on
                        // msg.what and passes the arg on with that tag intact.
                        _appActivity.updateScore(arg);
                    }// <<<
                    break;
                    case REQUEST_UNLOCK_ACHIEVEMENT:
                    {
                        // >>> GoogleService - UnlockAchievement
                        GameServicesArg arg = (GameServicesArg) msg.obj;
                        _appActivity.unlockAchievement(arg);
                    }// <<<
                    break;
                    case REQUEST_INCREMENT_ACHIEVEMENT: {
                        // >>> GoogleService - IncrementAchievement
                        GameServicesArg arg = (GameServicesArg) msg.obj;
                        _appActivity.incrementAchievement(arg);
                    }// <<<
                    break;
                    case REQUEST_SHOW_LEADERBOARD: {
                        // >>> GoogleService - ShowLeaderboard
                        GameServicesArg arg = (GameServicesArg) msg.obj;
                        _appActivity.showLeaderboard(arg);
                    }// <<<
                    break;
                    case REQUEST_SHOW_ACHIEVEMENT: {
                        // >>> GoogleService - ShowAchievement
                        GameServicesArg arg = (GameServicesArg) msg.obj;
                        _appActivity.showAchievements(arg);
                    }// <<<
                    break;
                    case REQUEST_INAPP_STORE_INIT:{
                      String publicKeyStr = "YOUR_BASE64_LICENSE_KEY";
                      InAppManager2.GetInstance().InAppInit(_appActivity, publicKeyStr, false);
                    }
                    break;
                    case REQUEST_PURCHASE:
                    {
                        // >>> GoogleService - Purchase
                        InAppPurchaseArg arg = (InAppPurchaseArg) msg.obj;
                        // Product id and transaction identifier reach BuyItem exactly as they were
                        // given to requestPurchase.
                        InAppManager2.GetInstance().BuyItem(arg.productId, arg.paymentTransactionIdentifier);
                        Log.d(LOG_TAG, "REQUEST_PURCHASE");
                    }// <<<
                    break;

                    case REQUEST_SHARE_APP:
                    {
                        // The Intent prepared in shareApp is wrapped in a chooser titled Share, so
                        // the user picks the target app each time instead of a default handler
                        // being used.
                        getOwnerActivity().startActivity(Intent.createChooser((Intent)msg.obj, "Share"));
                    }
                    break;
                    case REQUEST_SHARE: {
                        ShareArg arg = (ShareArg) msg.obj;
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        // ShareArg fields map crosswise here: title goes to EXTRA_TITLE, msg to
                        // EXTRA_SUBJECT and link to EXTRA_TEXT. As a result, the link is the body
                        // text that receiving apps show.
                        shareIntent.putExtra(Intent.EXTRA_TITLE, arg.title);
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, arg.msg);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, arg.link);
                        shareIntent.setType("text/plain");
                        AppActivity.getContext().startActivity(Intent.createChooser(shareIntent, "Share"));
                    }
                    break;

                    case REQUEST_SAVE_IMAGE:
                    {
                        SaveImageArg arg=(SaveImageArg)msg.obj;
                        _appActivity.SaveImageAndroidJNI(arg.imageName, arg.shareImg);
                    }
                    break;

                    case REQUEST_INIT_ADS:
                    {
                        AdsInfoArg arg = (AdsInfoArg)msg.obj;
                        // One testMode flag drives both the reward ad and the full-screen ad
                        // setup, in that order.
                        _appActivity.initRewardAd(arg.testMode);
                        _appActivity.initFullAd(arg.testMode);
                    }
                    break;

                    case REQUEST_SHOW_ADS:
                    {
                        AdsInfoArg arg = (AdsInfoArg)msg.obj;
                        // Only the reward ad is shown here; the full-screen ad has its own
                        // request, REQUEST_DISPLAY_INTERSTITIAL_ADS.
                        _appActivity.showRewardAd(arg.testMode);
                    }
                    break;

                    case REQUEST_PUSH_REGIST:
                    {
                        ShareText text = (ShareText) msg.obj;
                        // PushManager.setAlarm casts value to int and reads it as an hour of the
                        // day, scheduling the alarm at that hour's start, today or tomorrow.
                        PushManager.INSTANCE.setAlarm(AppActivity.getContext(), text.getTitle(), text.getMessage(), text.getValue());
                    }
                    break;

                    case REQUEST_PUSH_CANCEL:
                    {
                        // PushManager.cancelPush uses the context stored by PushManager.init
                        // rather than one passed here. PushManager.init must therefore have been
                        // called before this request arrives.
                        PushManager.INSTANCE.cancelPush();
                    }
                    break;

                    case REQUEST_SAVE_DATA:
                    {
                        GameServicesArg arg = (GameServicesArg)msg.obj;
                        _appActivity.saveGamePlayData(arg, true);
                    }
                    break;

                    case REQUEST_LOAD_DATA:
                    {
                        GameServicesArg arg = (GameServicesArg)msg.obj;
                        _appActivity.loadGamePlayData(arg, true);
                    }
                    break;
                    case REQUEST_SEND_EMAIL: {
                        ShareArg arg = (ShareArg) msg.obj;
                        // The address is put into a mailto URI, and ACTION_SENDTO with that URI is
                        // answered by email apps. msg becomes the body with a trailing newline,
                        // and title becomes the subject.
                        Uri uri = Uri.parse("mailto:" + arg.link);
                        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                        it.putExtra(Intent.EXTRA_SUBJECT, arg.title);
                        it.putExtra(Intent.EXTRA_TEXT, arg.msg+"\n");
                        AppActivity.getContext().startActivity(it);
                    }
                    break;
                    case REQUEST_IGAWORKS_INIT:
                    {
                        String appkey = (String) msg.obj;
                    }
                    break;
                    case REQUEST_START_WEB:
                    {
                        String url = (String)msg.obj;
                        Log.d(LOG_TAG, "webview url : "+url);
                        // The URL travels to WebViewActivity in the "url" extra.
                        Intent intent = new Intent(AppActivity.getContext(), WebViewActivity.class);
                        intent.putExtra("url", url);

                        // Starting it for a result with AppActivity.RC_WEB_VIEW lets AppActivity
                        // tell this activity's return apart in its result callback.
                        _appActivity.startActivityForResult(intent, AppActivity.RC_WEB_VIEW);

                    }
                    break;
                    case REQUEST_IGAWORKS_PUSH:
                    {
                        boolean retVal = (boolean)msg.obj;
                    }
                    break;

                    case REQUEST_DISPLAY_INTERSTITIAL_ADS:
                    {
                        _appActivity.displayFullAD();
                    }
                    break;
                    case REQUEST_EVENT_LOGGING:
                    {
                        EventLogArg arg = (EventLogArg)msg.obj;
                        // Event name and both parameters are forwarded unchanged; only the name is
                        // written to the log.
                        _appActivity.EventLogging(arg.eventName, arg.param1, arg.param2);
                        Log.d(LOG_TAG, "REQUEST_EVENT_LOGGING, eventName:"+arg.eventName);
                    }
                    break;
                }
            }
        };
    }

    public static void goGooglePlay() {
        // Builds a market: URI for the fixed package id, which the Play Store app handles. The
        // Intent is only started later, inside the REQUEST_GO_GOOGLE_PLAY case.
        Uri uri = Uri.parse("market://details?id="+"com.midalor.SoulWeaponMaster");

        Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
        Message msg = new Message();
        msg.what = REQUEST_GO_GOOGLE_PLAY;
        msg.obj = goMarket;
        _handler.sendMessage(msg);
    }

    public static void signInGameCenter()
    {
        GameServicesArg arg = new GameServicesArg();
        arg.reqType = 1;

        Message msg = new Message();
        msg.what = REQUEST_GOOGLE_SIGN_IN;
        msg.obj = arg;
        _handler.sendMessage(msg);
    }

    /**
     * The score goes into the arg's score field. incrementAchievement reuses that same field to
     * carry its step count.
     */
    public static void updateLeaderboard(String leaderboardId, int score)
    {
        GameServicesArg arg = new GameServicesArg();
        arg.reqType = 2;
        arg.gamecenterId = leaderboardId;
        arg.score = score;
        Log.d(LOG_TAG, "gamecenterId:"+arg.gamecenterId);

        Message msg = new Message();
        msg.what = REQUEST_UPDATE_LEADERBOARD;
        msg.obj = arg;
        _handler.sendMessage(msg);
    }

    public static void unlockAchievement(String achievementId)
    {
        GameServicesArg arg = new GameServicesArg();
        arg.reqType = 3;
        arg.gamecenterId = achievementId;

        Message msg = new Message();
        msg.what = REQUEST_UNLOCK_ACHIEVEMENT;
        msg.obj = arg;
        _handler.sendMessage(msg);
    }

    public static void incrementAchievement(String achievementId, int step)
    {
        GameServicesArg arg = new GameServicesArg();
        arg.reqType = 4;
        arg.gamecenterId = achievementId;
        // The step count rides in score, the same field updateLeaderboard uses for a leaderboard
        // score.
        arg.score = step;
        Log.d(LOG_TAG, "gamecenterId:"+arg.gamecenterId);

        Message msg = new Message();
        msg.what = REQUEST_INCREMENT_ACHIEVEMENT;
        msg.obj = arg;
        _handler.sendMessage(msg);
    }

    public static void showLeaderboard()
    {
        GameServicesArg arg = new GameServicesArg();
        arg.reqType = 5;

        Message msg = new Message();
        msg.what = REQUEST_SHOW_LEADERBOARD;
        msg.obj = arg;
        _handler.sendMessage(msg);
    }

    public static void showAchievements()
    {
        GameServicesArg arg = new GameServicesArg();
        arg.reqType = 6;

        Message msg = new Message();
        msg.what = REQUEST_SHOW_ACHIEVEMENT;
        msg.obj = arg;
        _handler.sendMessage(msg);
    }

    public static void shareApp() {
        // Prepares a plain-text share whose EXTRA_TEXT is the store page link. Wrapping it in a
        // chooser is left to the handler case.
        final Intent appShareIntent=new Intent(Intent.ACTION_SEND);
        appShareIntent.addCategory(Intent.CATEGORY_DEFAULT);
        appShareIntent.putExtra(Intent.EXTRA_SUBJECT, "용마온");
        appShareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.midalor.SoulWeaponMaster");
        appShareIntent.putExtra(Intent.EXTRA_TITLE, "용사마을 온라인");
        appShareIntent.setType("text/plain");

        Message msg = new Message();
        msg.what = REQUEST_SHARE_APP;
        msg.obj = appShareIntent;
        _handler.sendMessage(msg);
    }

    /**
     * Carries no payload; the handler case supplies the store init arguments itself.
     */
    public static void initInAppStore()
    {
        Message msg = new Message();
        msg.what = REQUEST_INAPP_STORE_INIT;
        _handler.sendMessage(msg);
    }

    public static void requestPurchase(String productId, String paymentTransactionIdentifier) {
        InAppPurchaseArg arg=new InAppPurchaseArg();
        arg.productId=productId;
        arg.paymentTransactionIdentifier=paymentTransactionIdentifier;

        Message msg=new Message();
        msg.what= REQUEST_PURCHASE;
        msg.obj=arg;
        _handler.sendMessage(msg);
    }

    public static void saveImage(String fileName, boolean share)
    {
        SaveImageArg arg=new SaveImageArg();
        arg.imageName=fileName;
        arg.shareImg =share;

        Message msg=new Message();
        msg.what=REQUEST_SAVE_IMAGE;
        msg.obj=arg;
        _handler.sendMessage(msg);

    }

    public static void initAds(boolean testMode)
    {
        AdsInfoArg arg = new AdsInfoArg();
        arg.testMode = testMode;

        Message msg = new Message();
        msg.what = REQUEST_INIT_ADS;
        msg.obj = arg;
        _handler.sendMessage(msg);
    }

    public static void showAds(boolean testMode)
    {
        AdsInfoArg arg = new AdsInfoArg();
        arg.testMode = testMode;

        Message msg = new Message();
        msg.what = REQUEST_SHOW_ADS;
        msg.obj = arg;
        _handler.sendMessage(msg);
    }

    /**
     * value passes through unchanged. On this path it ends up as an hour of the day in
     * PushManager.setAlarm, and also as that alarm's PendingIntent request code.
     */
    public static void registPush(String title, String message, long value) {

        ShareText text = new ShareText();
        text.setMessage(message);
        text.setTitle(title);
        text.setValue(value);

        Message msg = new Message();
        msg.what = REQUEST_PUSH_REGIST;
        msg.obj = text;
        _handler.sendMessage(msg);
    }

    public static void cancelPush() {
        Message msg = new Message();
        msg.what = REQUEST_PUSH_CANCEL;
        _handler.sendMessage(msg);
    }

    /**
     * The array is stored by reference, not copied, and the handler reads it only later. The
     * caller must therefore not modify the array until the save has been handled.
     */
    public static void saveData(byte[] data) {
        GameServicesArg arg = new GameServicesArg();
        arg.reqType = 7;
        arg.data = data;

        Message msg = new Message();
        msg.what = REQUEST_SAVE_DATA;
        msg.obj = arg;
        _handler.sendMessage(msg);
    }

    public static void loadData() {
        GameServicesArg arg = new GameServicesArg();
        arg.reqType = 8;

        Message msg = new Message();
        msg.what = REQUEST_LOAD_DATA;
        msg.obj = arg;
        _handler.sendMessage(msg);
    }

    /**
     * Reuses ShareArg for email: title becomes the subject, msg the body, and link carries the
     * recipient address.
     */
    public static void sendEmail(String title, String msg, String emailAddress) {
        ShareArg arg=new ShareArg();
        arg.title = title;
        arg.msg = msg;
        arg.link = emailAddress;

        Message message=new Message();
        message.what=REQUEST_SEND_EMAIL;
        message.obj=arg;
        _handler.sendMessage(message);
    }

    public static void share(String title, String msg, String url)
    {
        ShareArg arg=new ShareArg();
        arg.title = title;
        arg.msg = msg;
        arg.link = url;

        Message message=new Message();
        message.what=REQUEST_SHARE;
        message.obj=arg;
        _handler.sendMessage(message);
    }

    /**
     * Unlike the other methods, this answers synchronously on the caller's thread. It goes through
     * the static AppActivity._appActivity reference instead of _handler.
     */
    public static boolean isInternetConnected()
    {
        return AppActivity._appActivity.isInternetConnected();
    }

    public static void startWebView(String url) {
        Message message=new Message();
        message.what=REQUEST_START_WEB;
        message.obj=url;
        _handler.sendMessage(message);
    }

    public static void initIGAWorks(String appkey)
    {
        Message message=new Message();
        message.what=REQUEST_IGAWORKS_INIT;
        message.obj=appkey;
        _handler.sendMessage(message);
    }

    /**
     * retVal is autoboxed to Boolean so it fits in msg.obj.
     */
    public static void setIGAWorksPushOn(boolean retVal)
    {
        Message message=new Message();
        message.what= REQUEST_IGAWORKS_PUSH;
        message.obj=retVal;
        _handler.sendMessage(message);
    }

    public static void showIGAWorksPopupNotice()
    {
        Message message=new Message();
        message.what=REQUEST_IGAWORKS_NOTICE;
        _handler.sendMessage(message);
    }

    public static void displayInterstitialAds()
    {
        Message message=new Message();
        message.what=REQUEST_DISPLAY_INTERSTITIAL_ADS;
        message.obj=android.R.attr.type;
        _handler.sendMessage(message);
    }

    /**
     * Bundles the event name and two string parameters into one EventLogArg, so a single message
     * carries all three.
     */
    public static void writeEventLog(String eventName, String param01, String param02)
    {
        EventLogArg arg = new EventLogArg();
        arg.eventName = eventName;
        arg.param1 = param01;
        arg.param2 = param02;

        Message msg = new Message();
        msg.what = REQUEST_EVENT_LOGGING;
        msg.obj = arg;
        _handler.sendMessage(msg);
    }


}
