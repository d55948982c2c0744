/*
 * Static bridge between the Android activity and native game code. The constructor stores the
 * activity and GL surface view in static fields that the other static methods read, so it must run
 * before any of them; earlier calls find those fields null. Most request methods have empty bodies
 * or return fixed values (true or null). The handle methods take results from other Java code,
 * such as the billing manager, and queue the matching native callback on the GL surface view, so
 * native code receives it on the GL thread rather than the caller's thread. Only loadWeb,
 * appFinish, vibrate and cancelVibrate act on the activity directly.
 */
package com.raldatra.jnihelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Vibrator;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class JniHelper {
	/**
	 * Static, so the most recently constructed JniHelper sets the activity for every caller;
	 * loadWeb, appFinish, vibrate and cancelVibrate read it.
	 */
	protected static Activity _activity;
	/**
	 * Surface view whose render thread runs each native callback queued by the handle methods;
	 * null until the constructor runs.
	 */
	protected static Cocos2dxGLSurfaceView _glSurfaceView;
	protected static Handler _handler;

	/////////////////////////////////////////////////////////////////////////////////
	public JniHelper(Activity activity, Cocos2dxGLSurfaceView glSurfaceView)
	{
		// Both statics are overwritten here, so constructing a second instance points every static
		// method at the new activity and view.
		_activity = activity;
		_glSurfaceView = glSurfaceView;
	}

	public static Activity getOwnerActivity()
	{
		return _activity;
	}

	public void initialize(String UMSPKey)
	{
	}
	
	/////////////////////////////////////////////////////////////////////////////////
	public static boolean isInternetConnected()
	{
		// Returns true without checking any network state.
		return true;
	}

	public static void unlockAchievement(String id)
	{
	}

	public static void incrementAchievement(String id,  int step)
	{
	}

	public static void showAchievements()
	{
	}

	public static void updateLeaderboard(String id,  int score)
	{
	}

	public static void showLeaderboard()
	{
	}

	/////////////////////////////////////////////////////////////////////////////////
	// AdsManager
	public static void initAds(boolean hideAds)
	{
	}

	public static void showAds(boolean show)
	{
	}

	public static void showIGAWorksPopupNotice()
	{
	}

	public static void setIGAWorksPushOn(boolean pushOn)
	{
	}

	public static void displayInterstitialAds()
	{
	}

	/////////////////////////////////////////////////////////////////////////////////
	public static void shareApp()
	{
	}

	public static void sendEmail(String subject,  String body,  String title)
	{
	}

	public static void initInAppStore()
	{
	}

	public static void consumeIAPItem()
	{
	}

	public static void requestPurchase(String productId, String paymentTransactionIdentifier)
	{
	}

	public static void loadData()
	{
	}

	public static void saveData(byte[] data)
	{
	}

	public static void saveImage(String screenAffix, boolean toKakao)
	{
	}

	public static void share(String type, String title, String body) {
	}

	///////////////////////////////////////////////////////////////////////
	// native callback

	private static native void nativePurchaseFinishedResponse(int responseCode, String paymentTransactionIdentifier);
	/**
	 * Implemented in native code and private, so only the Runnables in this class call these,
	 * always from the GL thread.
	 */
	private static native void nativeConsumeFinishedResponse(int responseCode, String purchaseResult, String paymentTransactionIdentifier, String receipt, String signature);
	private static native void nativeShowAdsResult(int k);
	private static native void nativeSaveDataOk();
	private static native void nativeLoadDataResult(byte[] data);
	private static native void nativeStoreDataError(int err);
	private static native void nativeActionFailResult(int responseCode);
	private static native void nativeOnDestroy();

	// thread callback

	public static void handlePurchaseFinishedResponse(final int responseCode, final String paymentTransactionIdentifier)
	{
		// queueEvent defers the native call to the GL render thread; the Runnable captures the
		// final parameters as they are at the time of this call.
		_glSurfaceView.queueEvent(new Runnable() {
			@Override
			public void run() {
				JniHelper.nativePurchaseFinishedResponse(responseCode, paymentTransactionIdentifier);
			}
		});
	}

	public static void handleConsumeFinishedResponse(final int responseCode, final String purchaseResult, final String paymentTransactionIdentifier, final String receipt, final String signature)
	{
		_glSurfaceView.queueEvent(new Runnable() {
			@Override
			public void run() {
				JniHelper.nativeConsumeFinishedResponse(responseCode, purchaseResult, paymentTransactionIdentifier, receipt, signature);
			}
		});
	}

	public static void handleShowAdsResult(final int k)
	{
		_glSurfaceView.queueEvent(new Runnable() {
			@Override
			public void run() {
				JniHelper.nativeShowAdsResult(k);
			}
		});
	}

	public static void handleSaveDataOk()
	{
		_glSurfaceView.queueEvent(new Runnable() {
			@Override
			public void run() {
				JniHelper.nativeSaveDataOk();
			}
		});
	}

	public static void handleLoadDataResult(final byte[] data)
	{
		// Only the array reference is captured, so writes to data made before the GL thread runs
		// the event are seen by native code.
		_glSurfaceView.queueEvent(new Runnable() {
			@Override
			public void run() {
				JniHelper.nativeLoadDataResult(data);
			}
		});
	}

	public static void handleStoreDataError(final int err)
	{
		_glSurfaceView.queueEvent(new Runnable() {
			@Override
			public void run() {
				JniHelper.nativeStoreDataError(err);
			}
		});
	}

	public static void handleActionFailResult(final int responseCode)
	{
		_glSurfaceView.queueEvent(new Runnable() {
			@Override
			public void run() {
				JniHelper.nativeActionFailResult(responseCode);
			}
		});
	}

	public static void handleOnDestroy()
	{
		_glSurfaceView.queueEvent(new Runnable() {
			@Override
			public void run() {
				JniHelper.nativeOnDestroy();
			}
		});
	}

	///////////////////////////////////////////////////////////////////////////////
	public static void initIGAWorks(String userKey)
	{
	}

	public static void startWebView(String url)
	{
	}

	public static void writeEventLog(String pageName, String action, String label)
	{
	}

	public static void loadWeb(String url)
	{
		Intent intent;

		// ACTION_VIEW lets the system pick an app for the URL; startActivity throws
		// ActivityNotFoundException if no app can handle it.
		intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		_activity.startActivity(intent);
	}

	public static void appFinish() {
		// Finishes the activity stored by the constructor; this does not itself notify native
		// code.
		_activity.finish();
	}

	public static void vibrate(long milliseconds)
	{
		// The vibrator service is looked up on each call instead of being cached; the duration is
		// in milliseconds.
		Vibrator vibrator = (Vibrator) _activity.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(milliseconds);
	}

	public static void cancelVibrate()
	{
		Vibrator vibrator = (Vibrator) _activity.getSystemService(Context.VIBRATOR_SERVICE);
		// Stops any vibration started through vibrate.
		vibrator.cancel();
	}

	public static void registPush(String pushIngameName, String pushNotiTitle, long seconds)
	{
	}

	public static void setMarketType(int i)
	{
	}

	public static String getVersionStr()
	{
		// Returns null, so native callers receive a null string.
		return null;
	}

	public static void signInGameCenter()
	{
	}

	public static String getMemoryInfo()
	{
		// Also returns null, as getVersionStr does.
		return null;
	}

	public static void cancelPush()
	{
	}

	public static void goGooglePlay()
	{
	}

	public static void goOneStore()
	{
	}
}
