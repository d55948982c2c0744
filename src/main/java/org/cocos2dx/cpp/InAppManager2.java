/*
 * Wraps the Google Play Billing client for one-off in-app purchases and reports the outcomes to
 * native code through JniHelper. InAppInit must run first: it records the activity, starts the
 * billing connection and builds the consume listener. BuyItem stores the game's transaction id,
 * queries the product details and launches the purchase screen, after which the billing client
 * calls onPurchasesUpdated. On success the first purchase is consumed, and the consume listener
 * reports its product id, receipt and signature through SendConsumeResult. On a cancel or failure
 * the response code is reported directly. The pending purchase and the transaction id live in
 * shared fields, so a second BuyItem made before the first finishes overwrites them.
 */
package org.cocos2dx.cpp;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.raldatra.jnihelper.JniHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppManager2 implements PurchasesUpdatedListener {
    //================================================
    // In-App Manager Singleton
    //================================================
    private static InAppManager2 _instance = null;

    /**
     * Does nothing; all setup happens in InAppInit.
     */
    protected  InAppManager2() {

    }

    /**
     * Creates the shared instance on the first call; later calls return the same object.
     */
    public static InAppManager2 GetInstance() {
        if( _instance == null ) {
            _instance = new InAppManager2();
        }

        return _instance;
    }

    //===================================================
    // member variable
    //===================================================
    AppActivity _activity = null;
    /**
     * Set by the connection callbacks: it stays waiting until setup finishes, then becomes
     * connected, fail or disconnected.
     */
    public ConnectStatusType _connectStatus = ConnectStatusType.waiting;
    private BillingClient _billingClient;
    /**
     * Purchase being consumed. onPurchasesUpdated sets it and a successful consume clears it, so
     * the consume listener knows which purchase to report.
     */
    private Purchase _purchase = null;
    /**
     * The game's transaction id from BuyItem. It is sent as developer payload, returned to native
     * code, and reset to "" after each outcome.
     */
    private String _paymentTransactionIdentifier = "";
    /**
     * Built in InAppInit and passed to every consumeAsync call.
     */
    private ConsumeResponseListener _consumeResListener;

    public enum ConnectStatusType {
        waiting,
        connected,
        fail,
        disconnected
    }

    ////////////////////////////////////////////////////////////////
    // ApplicationStart with IAP key
    ////////////////////////////////////////////////////////////////
    public void InAppInit(AppActivity activity, String Key, boolean isTesting) {
        // Must be set before initInAppBillingService, which builds the client from this activity.
        _activity = activity;
        Log.d( "SoulWeapon", "InAppInit" );
        initInAppBillingService();

        // Created after the connection starts, but it is used only from onPurchasesUpdated, which
        // needs a purchase flow launched later by BuyItem.
        _consumeResListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse( BillingResult billingResult, String purchaseToken ) {
                int responseCode = billingResult.getResponseCode();

                if( responseCode == BillingClient.BillingResponseCode.OK ) {
                    Log.d( "SoulWeapon", "onConsumeResponse success, purchaseToken:"+ purchaseToken );

                    // If no purchase has been handed to consumeAsync since the last success,
                    // _purchase is null and nothing is reported.
                    if( _purchase != null ) {
                        Log.d( "SoulWeapon", "onConsumeResponse SendConsumeResult" );
                        SendConsumeResult( _purchase, billingResult );
                    }

                    // Reset after reporting so the next purchase starts with no leftover purchase
                    // or transaction id.
                    _purchase = null;
                    _paymentTransactionIdentifier = "";
                }
                else {
                    // On failure only a log line is written; _purchase and the transaction id keep
                    // their values, and native code gets no callback.
                    Log.d( "SoulWeapon", "onConsumeResponse failure, errorCode:"+responseCode+", purchaseToken:"+purchaseToken );
                }
            }
        };
    }

    /**
     * Parses the purchase's original JSON only to read productId; the raw JSON and signature are
     * passed on unchanged as receipt and signature.
     */
    private void SendConsumeResult( Purchase purchase, BillingResult billingResult ) {
        Log.d( "SoulWeapon", "SendConsumeResult begin" );

        try {
            Log.d( "SoulWeapon", "SendConsumeResult try" );
            if( purchase != null ) {
                Log.d( "SoulWeapon", "SendConsumeResult if" );
                JSONObject purchaseData = new JSONObject( purchase.getOriginalJson() );

                Log.d( "SoulWeapon", "SendConsumeResult, responseCode:" + billingResult.getResponseCode() );
                Log.d( "SoulWeapon", "SendConsumeResult, productId:" + purchaseData.getString("productId") );
                Log.d( "SoulWeapon", "SendConsumeResult, purchaseData:" + purchaseData );
                Log.d( "SoulWeapon", "SendConsumeResult, originalJson:" + purchase.getOriginalJson() );
                Log.d( "SoulWeapon", "SendConsumeResult, signature:" + purchase.getSignature() );
                JniHelper.handleConsumeFinishedResponse( billingResult.getResponseCode(), purchaseData.getString("productId"), _paymentTransactionIdentifier, purchase.getOriginalJson(), purchase.getSignature() );
            }
            else {
                // With a null purchase, reports ERROR and empty strings so native code still gets
                // a callback.
                JniHelper.handleConsumeFinishedResponse( BillingClient.BillingResponseCode.ERROR, "", "", "", "" );
                Log.d( "SoulWeapon", "SendConsumeResult else" );
            }
        } catch( JSONException e ) {
            // Malformed JSON or a missing productId throws JSONException, which is only printed,
            // so native code gets no result.
            e.printStackTrace();
        }
    }

    public void initInAppBillingService() {
        // This instance is registered as the purchases listener, so results of launchBillingFlow
        // arrive at onPurchasesUpdated.
        _billingClient = BillingClient.newBuilder( _activity ).enablePendingPurchases().setListener( this ).build();

        // The connection is asynchronous; _connectStatus stays waiting until one of these
        // callbacks fires.
        _billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished( BillingResult billingResult ) {
                int responseCode = billingResult.getResponseCode();

                if( responseCode == BillingClient.BillingResponseCode.OK ) {
                    _connectStatus = ConnectStatusType.connected;
                    Log.d( "SoulWeapon", "onBillingSetupFinished success" );
                } else {
                    _connectStatus = ConnectStatusType.fail;
                    Log.d( "SoulWeapon", "onBillingSetupFinished failure, error:"+responseCode );
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                _connectStatus = ConnectStatusType.disconnected;
                Log.d( "SoulWeapon", "onBillingServiceDisconnected" );
            }
        });
    }

    public void BuyItem( String skuId, String paymentTransactionIdentifier ) {
        // Stored before the async query so onPurchasesUpdated can send it as payload and report it
        // back.
        _paymentTransactionIdentifier = paymentTransactionIdentifier;
        Log.d( "SoulWeapon", "google buyItem, skuId: "+skuId+", paymentTransactionIdentifier:"+paymentTransactionIdentifier );

        // Queries details for this one SKU as a one-time (INAPP) product, because the purchase
        // screen is built from SkuDetails rather than a bare id.
        List<String> skuList = new ArrayList<> ();
        skuList.add(skuId);

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        _billingClient.querySkuDetailsAsync( params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse( BillingResult billingResult,
                                                      List<SkuDetails> skuDetailsList) {
                        // Process the result.

                        if( billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                                skuDetailsList != null ) {
                            // An unknown SKU gives a non-OK code or an empty list; then no flow is
                            // launched and native code gets no callback.
                            for( SkuDetails skuDetails : skuDetailsList ) {
                                String sku = skuDetails.getSku();
                                String price = skuDetails.getPrice();

                                BillingFlowParams purchaseParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                                // launchBillingFlow is called inside this log message, so removing
                                // the log line would also remove the purchase launch.
                                Log.d( "SoulWeapon", "querySkuDetailsAsync, sku:"+ sku + ", price:" + price + ", responseCode:" + _billingClient.launchBillingFlow( _activity, purchaseParams).getResponseCode());
                            }
                        }
                    }
                });
    }

    //-------------------------------------------------------------
    // PurchasesUpdatedListener
    //-------------------------------------------------------------
    @Override
    public void onPurchasesUpdated( BillingResult billingResult, List<Purchase> purchases ) {
        if( billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                purchases != null ) {
            // only the first purchase is consumed
            for( Purchase purchase : purchases ) {
                // _purchase is set before consumeAsync so the consume listener finds it when
                // consumption finishes.
                ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken( purchase.getPurchaseToken() ).setDeveloperPayload( _paymentTransactionIdentifier ).build();
                _purchase = purchase;
                _billingClient.consumeAsync( consumeParams, _consumeResListener );

                Log.d( "SoulWeapon", "onPurchasesUpdated success, purchaseToken:"+ purchase.getPurchaseToken() );
                // Any further purchases in the list are neither consumed nor reported to native
                // code.
                break;
            }
        } else if( billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED ) {
            // Reports USER_CANCELED together with the pending transaction id, then clears the id.
            JniHelper.handlePurchaseFinishedResponse( billingResult.getResponseCode(), _paymentTransactionIdentifier );
            _paymentTransactionIdentifier = "";

            Log.d( "SoulWeapon", "onPurchasesUpdated, cancaled:"+ billingResult.getResponseCode() );
        } else {
            // Any other code is reported as it is; OK with a null purchase list also lands here
            // and is reported as OK.
            JniHelper.handlePurchaseFinishedResponse( billingResult.getResponseCode(), _paymentTransactionIdentifier );
            _paymentTransactionIdentifier = "";

            Log.d( "SoulWeapon", "onPurchasesUpdated, failed:"+ billingResult.getResponseCode() );
        }
    }

    public void onDestroy() {
        if( _billingClient != null ) {
            // Releases the billing connection; before InAppInit the client is still null and
            // nothing happens.
            _billingClient.endConnection();
        }
    }
}
