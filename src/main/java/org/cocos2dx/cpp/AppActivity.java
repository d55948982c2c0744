/*
 * Hosts the cocos2d-x game view on Android and links native game code, through JniHelper
 * callbacks, to analytics, AdMob ads, Google Play Games sign-in, leaderboards, achievements, cloud
 * save snapshots and screenshot saving. A request that needs a signed-in player is parked in
 * _gameServiceArg with a reqType. When sign-in succeeds, onConnected replays that request and then
 * clears reqType. Activity results return through onActivityResult, keyed by the RC_ request
 * codes. That method also carries snapshot picks and conflict resolutions into loadFromSnapshot or
 * saveSnapshot. Persistent flags for first launch and for an earlier Play Games sign-in are kept
 * in the appData preferences.
 */
package org.cocos2dx.cpp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.EventsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.raldatra.jnihelper.JniHelper;
import com.midalor.SoulWeaponMaster.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class AppActivity extends Cocos2dxActivity{
	public static final String LOG_TAG = "SoulWeapon";

	/**
	 * Negative codes passed to JniHelper.handleActionFailResult. The value -1 is sent when a
	 * network check fails before a Play Games action, or when silent sign-in fails while offline.
	 * The value -2 is sent when the sign-in screen returns an error.
	 */
	public static final int ACTION_FAIL_RESULT_INTERNET_NOT_CONNECTED = -1;
	public static final int ACTION_FAIL_RESULT_NO_AGREEMENT_FOR_LOGIN = -2;

	public static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	
	/**
	 * Static handles that each new instance overwrites, in onCreateView and onCreate.
	 */
	public static Cocos2dxGLSurfaceView _glSurfaceView;
	public static AppActivity _appActivity;
	public JniHelperInstance _jniHelper;
	
	private FirebaseAnalytics _firebaseAnalytics;
	
	// Google Sign In
	private static final int RC_SIGN_IN = 9001;

	public static final int RC_REQUEST = 10001;

 	public static final int RC_WEB_VIEW = 12711; 
	
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult. Results for RC_UNUSED
	 * (the achievements and leaderboards screens) fall through to the final else branch, which
	 * only logs.
	 */
	private static final int RC_UNUSED = 5001;
	private static final int RC_LIST_SAVED_GAMES = 9002;
	private static final int RC_SELECT_SNAPSHOT = 9003;
	private static final int RC_SAVE_SNAPSHOT = 9004;
	private static final int RC_LOAD_SNAPSHOT = 9005;
	
	/**
	 * The screenshot name and share flag are parked while the storage permission request is
	 * pending. The URI is that of the last saved screenshot and is reused for sharing.
	 */
	private boolean _screenShotShare;
	private String _screenShotImageName;
	private Uri _screenShotUri;

	/**
	 * Unique name of the snapshot to open when no metadata is given. It is replaced by the name
	 * the player picks in the saved-games list.
	 */
	private String currentSaveName = "snapshot";
	private GoogleSignInClient mGoogleSignInClient = null;
	private AchievementsClient mAchievementsClient = null;
	private LeaderboardsClient mLeaderboardsClient = null;
	private EventsClient mEventsClient = null;
	private PlayersClient mPlayersClient = null;
	private SnapshotsClient mSnapshotsClient = null;
	/**
	 * Used only as the default retry count when a selection result carries no retrycount extra.
	 */
	static final int MAX_SNAPSHOT_RESOLVE_RETRIES = 50;

	/**
	 * The pending Play Games request. onCreate sets reqType to 1. onConnected dispatches on
	 * reqType and then sets it to 0, and every onActivityResult call also sets it to 0.
	 */
	private GameServicesArg _gameServiceArg = new GameServicesArg();
	
	private InterstitialAd interstitialAd = null;
	private RewardedAd rewardedAd = null;

    ProgressDialog mLoadingDialog = null;

	protected boolean mDebugLog = false;
	
	private SharedPreferences _sharedPref = null;
	
	/**
	 * _firstLaunching is persisted and is stored as false after the first onCreate.
	 * _firstLaunchingOnMemory keeps the first-launch value for the life of this instance, so
	 * onAccountChanged can still open the load dialog.
	 */
	private boolean _firstLaunching = true;	
	private boolean _firstLaunchingOnMemory = false;	
	
	/**
	 * Persisted once any sign-in succeeds. Background score and achievement requests are queued
	 * for sign-in only when this is true.
	 */
	private boolean _gpgsOnceInitialized = false;
	
	String admobRewardAdId = "";
	
	GoogleSignInAccount mSignedInAccount = null;

	private static final int PERMISSION_WRITE_EXTERNAL_STORAGE = 1000;
	private String _prevScreenShotImageName = "";

	/**
	 * Holds loaded snapshot bytes only between readFully and the handoff to native code.
	 */
	private byte[] mSaveGameData = null;

	@Override
    public Cocos2dxGLSurfaceView onCreateView() {
        // The config call below requests 5-6-5 red, green and blue bits, no alpha, a 16-bit depth
        // buffer and an 8-bit stencil buffer.
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // create stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        _glSurfaceView = glSurfaceView;

		return glSurfaceView;
    }
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		// The preferences must be read before the first-launch check below, because loadPref
		// overwrites both flags.
		_sharedPref = getSharedPreferences("appData", Context.MODE_PRIVATE);
		this.loadPref();
        
		// Copies the persisted value before it is cleared below, so the rest of this run still
		// knows it is the first launch.
		if (_firstLaunching)
		{
			_firstLaunchingOnMemory = true;
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
    	_appActivity = this;
    	// _glSurfaceView is read here after super.onCreate, and its only assignment is in
    	// onCreateView.
    	_jniHelper = new JniHelperInstance(this, _glSurfaceView);
    	
    	PushManager.INSTANCE.init(this);
    	
    	_firebaseAnalytics = FirebaseAnalytics.getInstance(this);

		// reqType 1 has an empty branch in onConnected, so the first successful sign-in replays
		// nothing.
		_gameServiceArg.reqType = 1;
		// Rewrites the preferences when this is the first launch or when Play Games was signed in
		// before. Example: on a fresh install FIRST_LAUNCHING is missing and reads as true, so the
		// in-memory flag is set and false is stored. On the next launch it reads false, so the
		// in-memory flag stays false.
		if (_firstLaunching || _gpgsOnceInitialized)
		{
			_firstLaunching = false;
			this.savePref();
		}
		
		// SUPPORTED_ABIS exists only from Lollipop on. Older devices log the two legacy CPU_ABI
		// fields instead.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			Log.i(AppActivity.LOG_TAG, "SUPPORTED_ABIS : " + Arrays.toString(Build.SUPPORTED_ABIS));
		}
		else
		{
			Log.i(AppActivity.LOG_TAG, "SUPPORTED_ABIS, CPU_ABI : " + Build.CPU_ABI);
			Log.i(AppActivity.LOG_TAG, "SUPPORTED_ABIS, CPU_ABI2 : " + Build.CPU_ABI2);
		}
    }	
	
	public void logInitAppEvent()
	{
		AppEventsLogger logger = AppEventsLogger.newLogger(this);
		logger.logEvent("init");
	}
	
	private void savePref()
	{
		SharedPreferences.Editor editor = this._sharedPref.edit();
		editor.putBoolean("FIRST_LAUNCHING", this._firstLaunching);
		editor.putBoolean("GPGS_INITIALIZED", this._gpgsOnceInitialized);
		editor.commit();
	}
	
	private void loadPref()
	{
		this._firstLaunching = this._sharedPref.getBoolean("FIRST_LAUNCHING", true);
		this._gpgsOnceInitialized = this._sharedPref.getBoolean("GPGS_INITIALIZED", false);
	}
	
	/**
	 * Sends a Firebase Analytics event with up to two string parameters, stored under param1 and
	 * param2. A null or empty parameter is left out of the bundle.
	 */
	public void EventLogging(String eventName, String parameter1, String parameter2)
  	{  	
  		Bundle bundle = new Bundle();
  		boolean hasParam = false;
  		if (null != parameter1 && parameter1.length() > 0)
  		{
  			hasParam = true;
  			bundle.putString("param1", parameter1);
  		}

  		if (null != parameter2 && parameter2.length() > 0)
  		{
  			hasParam = true;
  			bundle.putString("param2", parameter2);
  		}
  		
  		// When both parameters are null or empty, the event is sent with no bundle at all rather
  		// than an empty one.
  		if (hasParam)
  		{
  			_firebaseAnalytics.logEvent(eventName, bundle);  	
  		}
  		else
  		{
  			_firebaseAnalytics.logEvent(eventName, null);
  		}
  		
    	return;
  	}
   
    /**
     * Starts the Mobile Ads SDK without waiting for its completion callback, picks the test or
     * live rewarded unit id from the flag, and begins loading the first ad.
     */
    public void initRewardAd(boolean isDebugVersion)
    {
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        
        if (isDebugVersion)
        {
			admobRewardAdId = this.getResources().getString(R.string.admob_reward_ad_id_test);
        }
        else
        {
			admobRewardAdId = this.getResources().getString(R.string.admob_reward_ad_id_live);
        }
		loadRewardedVideoAd();
	}

    /**
     * Each call replaces rewardedAd with a new object bound to admobRewardAdId. Load success and
     * failure are only logged.
     */
    private void loadRewardedVideoAd() {
        rewardedAd = new RewardedAd(this, admobRewardAdId);
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
			@Override
			public void onRewardedAdLoaded() {
				// Ad successfully loaded.
				Log.d("TAG", "onRewardedAdLoaded");
			}

			@Override
			public void onRewardedAdFailedToLoad(int errorCode) {
				// Ad failed to load.
				Log.d("TAG", "onRewardedAdFailedToLoad, errorCode:" + errorCode);
			}
        };
        this.rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
    }
    
    /**
     * Reports to native code through handleShowAdsResult. It sends 0 when no ad object exists yet
     * (after starting its creation), when the ad is not loaded, or when the ad fails to show. It
     * sends the reward amount when the user earns it. Closing the ad without earning a reward
     * sends nothing.
     */
    public void showRewardAd(boolean isDebugVersion) {
    	if ( null == this.rewardedAd )
    	{
			initRewardAd(isDebugVersion);
    		JniHelper.handleShowAdsResult(0);
    	}
    	else
    	{
    		if (this.rewardedAd.isLoaded()) {
				RewardedAdCallback adCallback = new RewardedAdCallback() {
          
					@Override
					public void onRewardedAdClosed() {
						// Reloads on close, so a later showRewardAd call can find a loaded ad.
						loadRewardedVideoAd();
					}

					@Override
					public void onUserEarnedReward(@NonNull RewardItem reward) {
						JniHelper.handleShowAdsResult(reward.getAmount());
					}

					@Override
					public void onRewardedAdFailedToShow(int errorCode) {
						Log.d("TAG", "onRewardedAdFailedToShow, errorCode:" + errorCode);
						JniHelper.handleShowAdsResult(0);
					}

					@Override
					public void onRewardedAdOpened() {
					}   
				};
				this.rewardedAd.show(this, adCallback);
    	    } else {
    	        Log.d("TAG", "The rewarded ad wasn't loaded yet.");
    	        JniHelper.handleShowAdsResult(0);
    	    } 
    	}
    }
	
	// GPGS Login
	public void beginGoogleSignIn() {
		Log.d(AppActivity.LOG_TAG, "beginGoogleSignIn()");		

		// The client is built once. It requests the Drive app-folder scope alongside the default
		// games sign-in, for the saved-games snapshots.
		if (null == mGoogleSignInClient)
		{
			GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
					.requestScopes(Drive.SCOPE_APPFOLDER).build();

			mGoogleSignInClient = GoogleSignIn.getClient(this, signInOptions);
		}

		// When already signed in, nothing more happens here. The Games clients are created only by
		// onConnected.
		if (!isSignedIn()) {
			startSignInIntent();
		}	
	}
	
	/**
	 * Based on the last account cached by Google Sign-In, not on the Games clients. It can
	 * therefore be true while mAchievementsClient and the other clients are still null.
	 */
	private boolean isSignedIn() {
		return GoogleSignIn.getLastSignedInAccount(this) != null;
	}
	
	/**
	 * Called from onResume. Success runs onConnected, which also replays any parked request.
	 * Failure clears the Games clients.
	 */
	private void signInSilently() {
		Log.d(AppActivity.LOG_TAG, "signInSilently()");

		if (null != mGoogleSignInClient)
		{
			mGoogleSignInClient.silentSignIn().addOnCompleteListener(this,
					new OnCompleteListener<GoogleSignInAccount>() {
						@Override
						public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
							if (task.isSuccessful()) {
								Log.d(AppActivity.LOG_TAG, "signInSilently, task is successful");
								onConnected(task.getResult());
							} else {
								Log.d(AppActivity.LOG_TAG, "onDisconnected(), " + task.getException());
								onDisconnected();
								// A player who is not signed in is no network failure.
								if (!isInternetConnected())
								{
									JniHelper.handleActionFailResult(ACTION_FAIL_RESULT_INTERNET_NOT_CONNECTED);
								}
							}
						}
					});
		}
	}
	
	private void startSignInIntent() {
		// mGoogleSignInClient must be non-null here. Only beginGoogleSignIn() calls this, right
		// after it creates the client.
		startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
	}
	
	/**
	 * Clears the Games clients once the sign-out task completes, whether or not it succeeded.
	 */
	private void signOut() {
		Log.d(AppActivity.LOG_TAG, "signOut()");

		if (!isSignedIn()) {
			Log.w(AppActivity.LOG_TAG, "signOut() called, but was not signed in!");
			return;
		}

		mGoogleSignInClient.signOut().addOnCompleteListener(this,
				new OnCompleteListener<Void>() {
					@Override
					public void onComplete(@NonNull Task<Void> task) {
						boolean successful = task.isSuccessful();
						Log.d(AppActivity.LOG_TAG, "signOut(): " + (successful ? "success" : "failed"));

						onDisconnected();
					}
				});
	}

	/**
	 * When offline, native code receives -1. When not signed in, the arg is parked and sign-in
	 * starts, and onConnected calls back here if the parked reqType is 6. When signed in, the
	 * achievements screen opens under RC_UNUSED.
	 */
	public void showAchievements(GameServicesArg arg) {
		if (!isInternetConnected())
		{
			JniHelper.handleActionFailResult(ACTION_FAIL_RESULT_INTERNET_NOT_CONNECTED);
			return;
		}
		if (isSignedIn()) {
			// isSignedIn() is true here, so beginGoogleSignIn() only builds the sign-in client and
			// launches no intent. This request is not queued and is not replayed.
			if (null == mAchievementsClient)
			{
				beginGoogleSignIn();
				return;
			}
			mAchievementsClient.
					getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
						@Override
						public void onSuccess(Intent intent) {
							startActivityForResult(intent, RC_UNUSED);
						}
					}).addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(@NonNull Exception exception) {
					handleException(exception, getString(R.string.achievements_exception));
				}
			});
		} else {
			_gameServiceArg = arg;
			Log.d(AppActivity.LOG_TAG, "showAchievements");		
			
			AppActivity.this.beginGoogleSignIn();
		}
	}
	
	/**
	 * Works like showAchievements but for all leaderboards. The replay after sign-in happens when
	 * the parked reqType is 5.
	 */
	public void showLeaderboard(GameServicesArg arg) {
		if (!isInternetConnected())
		{
			JniHelper.handleActionFailResult(ACTION_FAIL_RESULT_INTERNET_NOT_CONNECTED);
			return;
		}
		if (isSignedIn()) {
			if (null == mLeaderboardsClient)
			{
				beginGoogleSignIn();
				return;
			}
			mLeaderboardsClient.
					getAllLeaderboardsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
				@Override
				public void onSuccess(Intent intent) {
					startActivityForResult(intent, RC_UNUSED);
				}
			}).addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(@NonNull Exception exception) {
					handleException(exception, getString(R.string.leaderboards_exception));
				}
			});
		} else {
			_gameServiceArg = arg;
			Log.d(AppActivity.LOG_TAG, "showLeaderboard");		
			
			AppActivity.this.beginGoogleSignIn();
		}
	}

	/**
	 * Always shows an alert built from details, the ApiException status code (0 for any other
	 * exception) and the exception text. It then adds a toast for the three snapshot status codes.
	 */
	private void handleException(Exception e, String details) {
		int status = 0;

		if (e instanceof ApiException) {
			ApiException apiException = (ApiException) e;
			status = apiException.getStatusCode();
		}

		String message = getString(R.string.status_exception_error, details, status, e);

		new AlertDialog.Builder(this)
				.setMessage(message)
				.setNeutralButton(android.R.string.ok, null)
				.show();

		// snapshot not found
		if (status == 26570)
		{
			Log.i(LOG_TAG, "Error: Snapshot not found");
			Toast.makeText(getBaseContext(), "Error: Snapshot not found", Toast.LENGTH_SHORT).show();
		}
		// snapshot contents unavailable
		else if (status == 26572)
		{
			Log.i(LOG_TAG, "Error: Snapshot contents unavailable");
			Toast.makeText(getBaseContext(), "Error: Snapshot contents unavailable", Toast.LENGTH_SHORT).show();
		}
		// snapshot folder unavailable
		else if (status == 26575)
		{
			Log.i(LOG_TAG, "Error: Snapshot folder unavailable");
			Toast.makeText(getBaseContext(), "Error: Snapshot folder unavailable.", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Builds the achievements, leaderboards, events and players clients for the account. The
	 * snapshots client is built only in onAccountChanged.
	 */
	private void onConnected(GoogleSignInAccount googleSignInAccount) {
	    Log.d(AppActivity.LOG_TAG, "onConnected(): connected to Google APIs");

	    mAchievementsClient = Games.getAchievementsClient(this, googleSignInAccount);
	    mLeaderboardsClient = Games.getLeaderboardsClient(this, googleSignInAccount);
	    mEventsClient = Games.getEventsClient(this, googleSignInAccount);
	    mPlayersClient = Games.getPlayersClient(this, googleSignInAccount);

	    // This is a reference comparison: any account object other than the stored one rebuilds
	    // the snapshots client and, on a first launch, opens the load dialog.
	    if (mSignedInAccount != googleSignInAccount)
	    {
	    	mSignedInAccount = googleSignInAccount;
	    	onAccountChanged(mSignedInAccount);
	    }
	    
	    Log.d(AppActivity.LOG_TAG, "sign in succeeded");

		// Replays the parked request. reqType 2 submits a score, 3 unlocks an achievement, 4
		// increments one, 5 shows leaderboards, 6 shows achievements, 7 saves game data and 8
		// opens the saved-games list. Any other value, including 1, does nothing.
		if (1 == _gameServiceArg.reqType)
		{
		}
		else if (2 == _gameServiceArg.reqType)
		{
			this.updateScore(_gameServiceArg);
		}
		else if (3 == _gameServiceArg.reqType)
		{
			this.unlockAchievement(_gameServiceArg);
		}
		else if (4 == _gameServiceArg.reqType)
		{
			this.incrementAchievement(_gameServiceArg);
		}
		else if (5 == _gameServiceArg.reqType)
		{
			this.showLeaderboard(_gameServiceArg);
		}
		else if (6 == _gameServiceArg.reqType)
		{
			this.showAchievements(_gameServiceArg);
		}
		else if (7 == _gameServiceArg.reqType)
		{
			this.saveGamePlayData(null, false);
		}
		else if (8 == _gameServiceArg.reqType)
		{
			this.showSnapshots("Load Data" /* dialog title */,
					false /* don't allow create */, false /* don't allow delete */);
			
		}
		
		// reqType is cleared after dispatch so a later sign-in does not replay the request. The
		// earlier-sign-in flag is persisted here.
		_gameServiceArg.reqType = 0;
		_gpgsOnceInitialized = true;
		this.savePref();
	}
	
	/**
	 * The snapshots client must exist before showSnapshots runs below, which is why it is created
	 * first.
	 */
	private void onAccountChanged(GoogleSignInAccount account) {
	    mSnapshotsClient = Games.getSnapshotsClient(this, account);
	    
	    if (_firstLaunchingOnMemory == true)
	    {
	    	// also load data
	    	this.showSnapshots("Load Data" /* dialog title */, false /* don't allow create */, false /* don't allow delete */);
	    }
	}
	
	/**
	 * After this, show* and the score and achievement helpers find null clients and go back
	 * through beginGoogleSignIn.
	 */
	private void onDisconnected() {
	    Log.d(AppActivity.LOG_TAG, "onDisconnected()");

	    mAchievementsClient = null;
	    mLeaderboardsClient = null;
	    mPlayersClient = null;
	    mSnapshotsClient = null;
	}
	
	/**
	 * Offline requests are dropped silently, unlike in show*. When signed out, the request is
	 * dropped unless a sign-in has succeeded once before. In that case it is parked and replayed
	 * by onConnected when reqType is 2.
	 */
	void updateScore(GameServicesArg arg) {
		
		if (!isInternetConnected())
		{
			return;
		}
		
		if (isSignedIn()) {
			
			this.updateLeaderBoard(arg.gamecenterId, arg.score);
			
		} else {
			if (!_gpgsOnceInitialized)
			{
				return;
			}
			
			_gameServiceArg = arg;
			Log.d(AppActivity.LOG_TAG, "updateScore");		
			
			AppActivity.this.beginGoogleSignIn();
		}
	}
	
	/**
	 * Same gating as updateScore: the replay happens when reqType is 3.
	 */
	void unlockAchievement(GameServicesArg arg) {		
		if (!isInternetConnected())
		{
			return;
		}
		
		if (isSignedIn()) {

			this.unlockAchievement(arg.gamecenterId);
			
		} else {
			if (!_gpgsOnceInitialized)
			{
				return;
			}
			
			_gameServiceArg = arg;
			Log.d(AppActivity.LOG_TAG, "unlockAchievement");		
			
			AppActivity.this.beginGoogleSignIn();
		}
	}
	
	/**
	 * Same gating as updateScore: the replay happens when reqType is 4, with arg.score used as the
	 * increment.
	 */
	void incrementAchievement(GameServicesArg arg) {
		
		if (!isInternetConnected())
		{
			return;
		}
		
		if (isSignedIn()) {
			
			this.incrementAchievement(arg.gamecenterId, arg.score);
			
		} else {
			if (!_gpgsOnceInitialized)
			{
				return;
			}
			
			_gameServiceArg = arg;
			Log.d(AppActivity.LOG_TAG, "incrementAchievement");		
			
			AppActivity.this.beginGoogleSignIn();
		}
	}
	
	/**
	 * Submits only a positive score to a non-empty board id, so a point value of 0 does nothing.
	 * Any exception thrown while submitting is turned into a long toast.
	 */
	void updateLeaderBoard(String boardId, int point) {		

		if (isSignedIn())
		{
			try
			{
		 		if(point > 0 && !"".equals(boardId))
				{
					if (null == mLeaderboardsClient)
					{
						beginGoogleSignIn();
						return;
					}
					mLeaderboardsClient.submitScore(boardId, point);
				}
			}
			catch (Exception e)
			{
				Toast.makeText(this, "Error! Please update Google Play ", Toast.LENGTH_LONG).show();
			}
		}
		else
		{
	   	    Toast.makeText(this, "error! please sign in", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * An empty id is ignored. A missing client restarts sign-in instead of unlocking.
	 */
	void unlockAchievement(String achivName) {

		if (isSignedIn())
		{
			try
			{			
				if (!"".equals(achivName))
				{
					if (null == mAchievementsClient)
					{
						beginGoogleSignIn();
						return;
					}
					mAchievementsClient.unlock(achivName);
				}
			}
			catch (Exception e)
			{
				Toast.makeText(this, "Error! Please update Google Play ", Toast.LENGTH_LONG).show();
			}
		}
		else
		{
	   	    Toast.makeText(this, "error! please sign in", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * count is passed unchanged to the client as the step increase. Empty ids are ignored, as in
	 * unlockAchievement.
	 */
	void incrementAchievement(String achivName, int count) {
		
		if (isSignedIn())
		{
			try
			{		
				if (!"".equals(achivName))
				{
					if (null == mAchievementsClient)
					{
						beginGoogleSignIn();
						return;
					}
					mAchievementsClient.increment(achivName, count);
				}
			}
			catch (Exception e)
			{
				Toast.makeText(this, "Error! Please update Google Play ", Toast.LENGTH_LONG).show();
			}
		}
		else
		{
	   	    Toast.makeText(this, "error! please sign in", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * A connecting network counts as connected. Having no active network, or no connectivity
	 * service at all, counts as offline.
	 */
	public boolean isInternetConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(CONNECTIVITY_SERVICE);
		if (null == connectivityManager)
		{
			return false;
		}
		
	    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
	    
	    if (null == activeNetwork)
	    {
	    	return false;
	    }
	    
	    return activeNetwork.isConnectedOrConnecting();
	}

	/**
	 * Copies a PNG from the app's internal files directory into a SoulWeapon folder on external
	 * storage, then optionally shares it. A name equal to the last saved one skips the copy.
	 * Example: calling with a.png and share false saves the file, and calling again with a.png and
	 * share true only opens the share chooser.
	 */
	public void SaveImageAndroidJNI(String imgName, boolean share) {		

		Log.i(LOG_TAG, "saveImage, prevImgName:" + _prevScreenShotImageName + ", imageName:" + imgName );

		if (!_prevScreenShotImageName.equals(imgName))
		{			
			// Without write permission the method either explains and offers the app settings
			// page, or asks for the permission directly. Which one depends on whether the system
			// says a rationale should be shown.
			int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

			if (permissionCheck != PackageManager.PERMISSION_GRANTED)
			{
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage("confirm the permission to save screenshot?")
							.setCancelable(false)
							.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
									intent.setData(Uri.parse("package:" + AppActivity.this.getPackageName()));
									startActivity(intent);
								}
							})
							.setNegativeButton("No", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});
					AlertDialog alert = builder.create();
					alert.setTitle("Permission!");
					alert.show();
				}
				else
				{
					//request permission
					_screenShotImageName = imgName; 
					// The name and flag are kept so onRequestPermissionsResult can rerun this call
					// once permission is granted.
					_screenShotShare = share;
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_WRITE_EXTERNAL_STORAGE);
				}

				// Nothing is saved while permission is missing. A granted request goes on in
				// onRequestPermissionsResult(); after the settings page the caller has to invoke
				// this again.
				return;
			}

			String state;

			// Uses the external storage root when it is mounted. The screenshot copy goes into a
			// SoulWeapon folder under it.
			state = Environment.getExternalStorageState();
			if (state.equals(Environment.MEDIA_MOUNTED))
			//we can read as well as write on the media	
				state = Environment.getExternalStorageDirectory().getAbsolutePath();
			else
				state = "unmounted";
			
			File folder = new File(state + "/SoulWeapon/");
 			folder.mkdirs();
 			
			ContextWrapper cw = new ContextWrapper(this);
			// The source file must already exist under the app's internal files directory with the
			// same name. It is decoded and recompressed as PNG; the quality value is ignored for
			// lossless PNG.
			String saveImagePath = cw.getFilesDir().getPath()+"/"+imgName;
			
			System.out.println("Paht to check --"+ saveImagePath );
			File sourceFile = new File(saveImagePath);
			// A missing or undecodable source gives a null bitmap. The exception this causes
			// inside the try block lands in the catch, so nothing is recorded.
			Bitmap bitmap = BitmapFactory.decodeFile(sourceFile.getAbsolutePath());
			File file = new File(folder, imgName);
		    try (OutputStream fOut = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut); // saving the Bitmap to a file as a PNG
				fOut.flush();
			} catch (Exception e) {
					e.printStackTrace();
					// Nothing was saved, so nothing is recorded, scanned or shared.
					return;
			}
			
			// Recording the name marks the file as saved, so a repeat call with the same name goes
			// straight to sharing. The scan broadcast lets media apps see the file.
			_prevScreenShotImageName = imgName;
			_screenShotUri = Uri.fromFile(file);
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, _screenShotUri));

			Log.i(LOG_TAG, "saveImage completed");
		}

		// At this point _prevScreenShotImageName always equals imgName. The empty check stops
		// sharing when imgName is empty and nothing was ever saved.
		if (false == _prevScreenShotImageName.isEmpty() && share == true)
		{
			Log.i(LOG_TAG, "saveImage share");

			Intent shareIntent = new Intent();

			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_STREAM,_screenShotUri);
			shareIntent.setType("image/png");
			startActivity(Intent.createChooser(shareIntent, "Share Image"));
		}
	}
	
	/**
	 * Save the game data held in _gameServiceArg to a snapshot, signing in first if needed.
	 */
	void saveGamePlayData(GameServicesArg arg, boolean bUpdateGpa) {		
		if (!isInternetConnected())
		{
			Log.d(AppActivity.LOG_TAG, "internet not connected");
			JniHelper.handleActionFailResult(ACTION_FAIL_RESULT_INTERNET_NOT_CONNECTED);
			return;
		}
		
		// With bUpdateGpa false, the data already parked in _gameServiceArg is used. onConnected
		// passes null and false when replaying reqType 7.
		if (bUpdateGpa)
		{
			_gameServiceArg = arg;
		}
		// Having nothing to save means a silent return, with no callback to native code.
		if (_gameServiceArg.data == null)
		{
			Log.d(AppActivity.LOG_TAG, "saveGamePlayData, data is null");
			return;
		}

		// When signed in, the data is saved to currentSaveName. Otherwise sign-in starts, and
		// onConnected replays this call when reqType is 7.
		if (isSignedIn()) {

			saveSnapshot(null);
		} else {
			Log.d(AppActivity.LOG_TAG, "saveGamePlayData");		
			
			AppActivity.this.beginGoogleSignIn();
		}		
	}
	
	/**
	 * Opens the snapshot named by meta, or currentSaveName when meta is null, then writes the
	 * parked bytes and commits. Native code gets store error 4 when the open fails, when the open
	 * reports a conflict, or when the commit fails. On a conflict the picker is started with
	 * RC_SAVE_SNAPSHOT instead.
	 */
	void saveSnapshot(SnapshotMetadata meta) {
	 
		waitForClosedAndOpen(meta).addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
		@Override
		public void onComplete(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
			if (task == null) {
				return;
			}
			// A failed open has already been shown by waitForClosedAndOpen; native code gets the
			// store error.
			if (!task.isSuccessful()) {
				JniHelper.handleStoreDataError(4);
				return;
			}

			SnapshotsClient.DataOrConflict<Snapshot> result = task.getResult();
			Snapshot snapshot;

			snapshot = processOpenDataOrConflict(RC_SAVE_SNAPSHOT, result, 0);

			if (snapshot == null) {
				JniHelper.handleStoreDataError(4);
				return;
			}

			Log.d(AppActivity.LOG_TAG, "Writing data to snapshot: " + snapshot.getMetadata().getUniqueName());

			writeSnapshot(snapshot).addOnCompleteListener(new OnCompleteListener<SnapshotMetadata>() {
			@Override
			public void onComplete(@NonNull Task<SnapshotMetadata> task) {
				if (task.isSuccessful()) {
					Log.i(LOG_TAG, "Snapshot saved!");
				} else {
					handleException(task.getException(), getString(R.string.write_snapshot_error));
					JniHelper.handleStoreDataError(4);
				}
			}
			});
		}
		});
	}	

	/**
	 * freeze() gives immutable, parcelable metadata copies for the intent. The conflictId and
	 * retrycount extras use the keys that onActivityResult reads back for the load and save
	 * request codes.
	 */
	private void selectSnapshotItem(int requestCode, ArrayList<Snapshot> snapshots, String conflictId, int retryCount) {
		ArrayList<SnapshotMetadata> metaList = new ArrayList<>(snapshots.size());

		for (Snapshot s : snapshots) {
			metaList.add(s.getMetadata().freeze());
		}

		Intent intent = new Intent(this, SelectSnapshotActivity.class);

		intent.putParcelableArrayListExtra("snapshotmetaList", metaList);
		intent.putExtra("conflictId", conflictId);
		intent.putExtra("retrycount", retryCount);

		Log.d(AppActivity.LOG_TAG, "Starting activity to select snapshot");

		startActivityForResult(intent, requestCode);
	}

	/**
	 * Opens the picked version and passes its data to the coordinator's resolveConflict, then
	 * processes that result with the same retry count. A clean result is fed back into
	 * onActivityResult with only a snapshotmeta extra; the null conflictId there routes it to
	 * loadFromSnapshot or saveSnapshot for requestCode. A further conflict starts the picker again
	 * with the count raised by one.
	 */
	private Task<SnapshotsClient.DataOrConflict<Snapshot>> resolveSnapshotConflict(final int requestCode, final String conflictId, final int retryCount, SnapshotMetadata meta) {
		Log.i(LOG_TAG, "Resolving conflict retry count = " + retryCount + " conflictid = " + conflictId);

		return waitForClosedAndOpen(meta).continueWithTask(
				new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, Task<SnapshotsClient.DataOrConflict<Snapshot>>>() {

					@Override
					public Task<SnapshotsClient.DataOrConflict<Snapshot>> then(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task) throws Exception {
						return SnapshotCoordinator.getInstance().resolveConflict(mSnapshotsClient, conflictId, task.getResult().getData()).addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
							@Override
							public void onComplete(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
								if (!task.isSuccessful()) {
									Exception e = task.getException();
									handleException(e, "There was a problem opening a file for resolving the conflict!");
								} else {
									SnapshotsClient.DataOrConflict<Snapshot> result = task.getResult();
									Snapshot snapshot = processOpenDataOrConflict(requestCode, result, retryCount);
									Log.d(AppActivity.LOG_TAG, "resolved snapshot conflict - snapshot is " + snapshot);
									if (snapshot != null) {
										Intent i = new Intent("");
										i.putExtra("snapshotmeta", snapshot.getMetadata().freeze());
										onActivityResult(requestCode, Activity.RESULT_OK, i);

									}

								}
							}
						});
					}
				});
	}

	/**
	 * Writes _gameServiceArg.data into the snapshot contents and commits with a timestamped
	 * description. handleSaveDataOk is sent before the commit task finishes, and saveSnapshot
	 * reports a commit failure afterwards as store error 4.
	 */
	private Task<SnapshotMetadata> writeSnapshot(Snapshot snapshot) {
		snapshot.getSnapshotContents().writeBytes(_gameServiceArg.data);
		 
		SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
				.setDescription("Modified data at: " + Calendar.getInstance().getTime())
				.build();
		
		JniHelper.handleSaveDataOk();

	    return SnapshotCoordinator.getInstance().commitAndClose(mSnapshotsClient, snapshot, metadataChange);
	}
	
	/**
	 * When signed in, opens the saved-games list. Otherwise starts sign-in, and onConnected opens
	 * the list when reqType is 8. The arg is stored only when bUpdateGpa is true.
	 */
	void loadGamePlayData(GameServicesArg arg, boolean bUpdateGpa) {
		
		if (!isInternetConnected())
		{
			JniHelper.handleActionFailResult(ACTION_FAIL_RESULT_INTERNET_NOT_CONNECTED);
			return;
		}
		
		if (bUpdateGpa)
		{
			_gameServiceArg = arg;
		}

		if (isSignedIn()) {
			this.showSnapshots("Load Data" /* dialog title */, false /* don't allow create */, false /* don't allow delete */);
			
		} else {
			Log.d(AppActivity.LOG_TAG, "loadGamePlayData");		
			
			AppActivity.this.beginGoogleSignIn();
		}
	}
	
		
	/**
	 * Opens the coordinator's snapshot picker, and the chosen metadata returns under
	 * RC_LIST_SAVED_GAMES. The two flags control the add and delete buttons, and maxSnapshots of 1
	 * limits the list to one entry. An exception thrown while building the intent shows the same
	 * error as a failed task.
	 */
	void showSnapshots(String title, boolean allowAddButton, boolean allowDelete) {
	 
		try {
		if( null == SnapshotCoordinator.getInstance() )
		{
			return;
		}
	    int maxSnapshots = 1;
	    SnapshotCoordinator.getInstance().getSelectSnapshotIntent(mSnapshotsClient, title, allowAddButton, allowDelete, maxSnapshots).addOnCompleteListener(
                new OnCompleteListener<Intent>() {
    						@Override
    						public void onComplete(@NonNull Task<Intent> task) {
    							if (task.isSuccessful()) {
    								startActivityForResult(task.getResult(), RC_LIST_SAVED_GAMES);
    							} else {
    								handleException(task.getException(), getString(R.string.show_snapshots_error));
    							}
    						}
    					});
		}
		catch (Exception e)
		{
			handleException(e, getString(R.string.show_snapshots_error));
		}
	}
	
	// Waits until the save file is closed, then opens the version that the metadata names, or
	// currentSaveName when there is no metadata.
	private Task<SnapshotsClient.DataOrConflict<Snapshot>> waitForClosedAndOpen(final SnapshotMetadata metadata) {
		// Metadata without a unique name counts as absent. Example: a null meta opens
		// currentSaveName, which stays snapshot until a pick from the list replaces it.
		boolean usingMetadata = (metadata != null && metadata.getUniqueName() != null);

		if (usingMetadata) {
			Log.i(LOG_TAG, "Opening snapshot using metadata: " + metadata);
		} else {
			Log.i(LOG_TAG, "Opening snapshot using currentSaveName: " + currentSaveName);
		}

		String filename = usingMetadata ? metadata.getUniqueName() : currentSaveName;

		// The coordinator's waitForClosed runs first, and the continuation then opens the file. A
		// failure in the wait or in the open shows its own dialog.
		return SnapshotCoordinator.getInstance().waitForClosed(filename).addOnFailureListener(
				new OnFailureListener() {
					@Override
					public void onFailure(@NonNull Exception exception) {
						handleException(exception, "There was a problem waiting for the file to close!");
					}
				}).continueWithTask(
				new Continuation<Result, Task<SnapshotsClient.DataOrConflict<Snapshot>>>() {
					@Override
					public Task<SnapshotsClient.DataOrConflict<Snapshot>> then(@NonNull Task<Result> task) throws Exception {
						Task<SnapshotsClient.DataOrConflict<Snapshot>> open = usingMetadata
								? SnapshotCoordinator.getInstance().open(mSnapshotsClient, metadata)
								: SnapshotCoordinator.getInstance().open(mSnapshotsClient, filename, true);
						return open.addOnFailureListener(new OnFailureListener() {
							@Override
							public void onFailure(@NonNull Exception e) {
								handleException(e, usingMetadata ? getString(R.string.error_opening_metadata) : getString(R.string.error_opening_filename));
							}
						});
					}
				});
	}

	/**
	 * Shows a progress dialog, opens and reads the snapshot, passes its bytes to native code, and
	 * discards the snapshot without committing. A conflict starts the picker with
	 * RC_LOAD_SNAPSHOT, and the load resumes from onActivityResult.
	 */
	void loadFromSnapshot(SnapshotMetadata meta) {
		// The dialog is created only when needed and set to null on dismissal, so each load builds
		// a new one.
		if (mLoadingDialog == null) {
			mLoadingDialog = new ProgressDialog(this);
			mLoadingDialog.setMessage(getString(R.string.loading_from_cloud));
		}

		mLoadingDialog.show();
		waitForClosedAndOpen(meta).addOnSuccessListener(new OnSuccessListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
			@Override
			public void onSuccess(SnapshotsClient.DataOrConflict<Snapshot> result) {
				Snapshot snapshot = processOpenDataOrConflict(RC_LOAD_SNAPSHOT, result, 0);
				if (snapshot == null) {
					Log.w(LOG_TAG, "Conflict was not resolved automatically, waiting for user to resolve.");
					// At this point we abort the snapshot loading process entirely,
					// and the user has the opportunity to resolve the conflict.

					// If they choose one of the versions of the save game, then the
					// onActivityResult() method will be invoked, with the snapshot the
					// user selected.

				} else {
					try {
						mSaveGameData = snapshot.getSnapshotContents().readFully();

						// Native code gets the bytes only when readFully returns data. The field
						// is cleared right after the handoff.
						if (mSaveGameData != null) {
							JniHelper.handleLoadDataResult(mSaveGameData);
							mSaveGameData = null;
						}

						Log.i(LOG_TAG, "Snapshot loaded.");
					} catch (IOException e) {
						Log.e(LOG_TAG, "Error while reading snapshot contents: " + e.getMessage());
					}
				}
				SnapshotCoordinator.getInstance().discardAndClose(mSnapshotsClient, snapshot).addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(@NonNull Exception e) {
						AppActivity.this.handleException(e, "There was a problem discarding the snapshot!");
						JniHelper.handleLoadDataResult(null);
					}
				});

				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
					mLoadingDialog = null;
				}
			}
		}).addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(@NonNull Exception e) {
				// The open failure has been shown; the dialog closes and native code gets no data.
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
					mLoadingDialog = null;
				}
				JniHelper.handleLoadDataResult(null);
			}
		});
	}

	/**
	 * Returns the opened snapshot, or null after starting the picker for a conflict. retryCount is
	 * raised before use, so a first open passes 0 and the picker receives 1.
	 */
	Snapshot processOpenDataOrConflict(int requestCode,SnapshotsClient.DataOrConflict<Snapshot> result, int retryCount) {
		retryCount++;

		if (!result.isConflict()) {
			// There was no conflict, so return the result of the source.
			return result.getData();
		}

		// There was a conflict.  Let the user pick one of the versions.
		Log.i(LOG_TAG, "Open resulted in a conflict!");

		SnapshotsClient.SnapshotConflict conflict = result.getConflict();
		// Both sides of the conflict are offered, in this order: the stored version, then the
		// conflicting one.
		Snapshot snapshot = conflict.getSnapshot();
		Snapshot conflictSnapshot = conflict.getConflictingSnapshot();

		ArrayList<Snapshot> snapshotList = new ArrayList<>(2);

		snapshotList.add(snapshot);
		snapshotList.add(conflictSnapshot);

		selectSnapshotItem(requestCode, snapshotList, conflict.getConflictId(), retryCount);
		return null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.d(AppActivity.LOG_TAG, "!!! onActivityResult(" + requestCode + "," + resultCode + "," + data);

		if (requestCode == RC_SIGN_IN) {
			// On failure the error message is shown, the Games clients are cleared and native code
			// is told that the login was not agreed to.
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

			try {
				GoogleSignInAccount account = task.getResult(ApiException.class);
				onConnected(account);
			} catch (ApiException apiException) {
				String message = apiException.getMessage();
				if (message == null || message.isEmpty()) {
					message = getString(R.string.signin_other_error);
				}
				new AlertDialog.Builder(this).setMessage(message).setNeutralButton(android.R.string.ok, null).show();

				onDisconnected();
				JniHelper.handleActionFailResult(ACTION_FAIL_RESULT_NO_AGREEMENT_FOR_LOGIN);
			}
		}
		else if ( requestCode == RC_REQUEST )
		{
			Log.d(AppActivity.LOG_TAG, "!!! RC_REQUEST");
		}
		else if ( requestCode == RC_WEB_VIEW )
		{
			Log.d(AppActivity.LOG_TAG, "RC_WEB_VIEW");
      	} 
		else if (requestCode == RC_LIST_SAVED_GAMES) {
			Log.d(AppActivity.LOG_TAG, "!!! RC_LIST_SAVED_GAMES");

			// The pick sets currentSaveName, so later saves without metadata write to the same
			// slot. The pick is then loaded.
			if (data != null) {
				if (data.hasExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA)) {
					// Load a snapshot.
					SnapshotMetadata snapshotMetadata = data.getParcelableExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA);
					currentSaveName = snapshotMetadata.getUniqueName();
					 
					this.loadFromSnapshot(snapshotMetadata); 
				}   
			} 
		}
		else if (requestCode == RC_LOAD_SNAPSHOT) {
			Log.d(AppActivity.LOG_TAG, "!!! RC_LOAD_SNAPSHOT");

			if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("snapshotmeta")) { // Load a snapshot.
				String conflictId = data.getStringExtra("conflictId");
				// Falls back to MAX_SNAPSHOT_RESOLVE_RETRIES when the extra is missing. A result
				// fed back by resolveSnapshotConflict always lacks it, but that result also has no
				// conflictId, so the count is not used.
				int retryCount = data.getIntExtra("retrycount", MAX_SNAPSHOT_RESOLVE_RETRIES);
				SnapshotMetadata snapshotMetadata = data.getParcelableExtra("snapshotmeta");

				// A pick with a conflict id resolves that conflict first, and the load goes on from
				// the resolved snapshot.
				if (conflictId == null) {
					loadFromSnapshot(snapshotMetadata);
				} else {
					Log.d(AppActivity.LOG_TAG, "resolving " + snapshotMetadata);
					resolveSnapshotConflict(requestCode, conflictId, retryCount, snapshotMetadata);
				}
			}
		} else if (requestCode == RC_SAVE_SNAPSHOT) {
			Log.d(AppActivity.LOG_TAG, "!!! RC_SAVE_SNAPSHOT");

			// Same routing as the load branch, except that a plain pick ends in saveSnapshot.
			if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("snapshotmeta")) { // save a snapshot.
				String conflictId = data.getStringExtra("conflictId");
				int retryCount = data.getIntExtra("retrycount", MAX_SNAPSHOT_RESOLVE_RETRIES);
				SnapshotMetadata snapshotMetadata = data.getParcelableExtra("snapshotmeta");

				if (conflictId == null) {
					saveSnapshot(snapshotMetadata);
				} else {
					Log.d(AppActivity.LOG_TAG, "resolving " + snapshotMetadata);
					resolveSnapshotConflict(requestCode, conflictId, retryCount, snapshotMetadata);
				}

			}

		}
		else
		{
			Log.d(AppActivity.LOG_TAG, "!!! mGameHelper.onActivityResult");
		} 

		// Every result clears the parked request, including results for codes this method ignores.
		_gameServiceArg.reqType = 0;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Only a granted storage permission reruns the screenshot save with the parked name and
		// share flag. A denial drops the request.
		if (requestCode == PERMISSION_WRITE_EXTERNAL_STORAGE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			SaveImageAndroidJNI(_screenShotImageName, _screenShotShare);
		}
	}

	@Override
    protected void onStart()
	{
	    super.onStart();
	}
	                
	@Override
	protected void onStop()
	{
		super.onStop();

		// Only a stop on the way out signs the player out. A stop for a Games screen or the
		// background keeps the clients, whose results come back before onResume().
		if (!isFinishing())
		{
			return;
		}
		if(!isSignedIn())
		{
			Log.w(AppActivity.LOG_TAG, "signOut() called, but was not signed in!");
			return;
		}

		if (null != mGoogleSignInClient)
		{
			mGoogleSignInClient.signOut().addOnCompleteListener(this,
					new OnCompleteListener<Void>() {
						@Override
						public void onComplete(@NonNull Task<Void> task) {
							boolean successful = task.isSuccessful();
							Log.d(AppActivity.LOG_TAG, "signOut(): " + (successful ? "success" : "failed"));

							onDisconnected();
						}
					});
		}
	}
		
	@Override
	protected void onResume()
	{
	    super.onResume();

	    // When this fails while offline, native code receives
	    // ACTION_FAIL_RESULT_INTERNET_NOT_CONNECTED.
	    signInSilently();
	}
	        
	@Override
	protected void onPause()
	{
	    super.onPause();
	}
	    
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Native code is told of the shutdown before the in-app manager is torn down.
		JniHelper.handleOnDestroy();			
		InAppManager2.GetInstance().onDestroy();
	}	
	
	/**
	 * Needs initFullAd to have created interstitialAd first.
	 */
	private void loadAd()
	{
		interstitialAd.loadAd(new AdRequest.Builder().build());
	}
	
	public void initFullAd(boolean isDebugVersion)
	{
		// Each call replaces the interstitial object and starts a fresh load.
		interstitialAd = new InterstitialAd(this);
		// The flag picks the test or the live ad unit id, as for the rewarded ad.
		if (isDebugVersion)
		{
			interstitialAd.setAdUnitId(this.getResources().getString(R.string.admob_interstitial_ad_id_test));
		}
		else
		{
			interstitialAd.setAdUnitId(this.getResources().getString(R.string.admob_interstitial_ad_id_live));
		}
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				// An interstitial is shown only once, so the next one is loaded after close.
				loadAd();
			}
		});
		loadAd();
	}

	/**
	 * Only logs when the ad is missing or still loading, and sends no callback to native code.
	 */
	public void displayFullAD()
	{
		if (null != interstitialAd && interstitialAd.isLoaded())
		{
			interstitialAd.show();
		}
		else
		{
			Log.d("TAG", "The interstitial ad wasn't loaded yet.");
		}
	}

}
