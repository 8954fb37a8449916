/*
 * Wraps the Play billing service for in-app items through one lifecycle: startSetup binds the
 * service and fills mService, and only then can the query, buy and consume calls use it. The async
 * calls share one busy flag, so only one runs at a time. queryInventoryAsync and consumeAsync do
 * their binder work on a new thread and post the result back. launchPurchaseFlow stays busy until
 * handleActivityResult receives the matching request code. Replies are parsed into Purchase and
 * SkuDetails objects and gathered in an Inventory keyed by sku.
 */
package com.welbetec.gaeagame.googlepay.googleinapp.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's in-app billing service (API version 3) for one-time products: binds the
 * service, queries products and owned purchases, runs the buy flow and consumes purchases.
 * Every purchase is checked against the app's Google Play public key (base64 X.509) before it is
 * reported; one that fails the check is never handed on.
 * Listeners of the async calls run on the thread that made the call (or the main thread if that
 * thread has no Looper).
 */
public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	/**
	 * These are IabHelper's own failure codes, all below -1000, so they never clash with Play's
	 * response codes, which are zero or positive.
	 */
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_MISSING_TOKEN = -1007;

	public static final String ITEM_TYPE_INAPP = "inapp";
	static final int API_VERSION = 3;

	static final String RESPONSE_CODE = "RESPONSE_CODE";
	static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
	static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
	static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
	static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	static final String TAG = "IabHelper";
	/**
	 * Only logDebug checks this flag; the Log.w and Log.e calls in this class always write.
	 */
	boolean mDebugLog = false;
	Context mContext;
	String mSignatureBase64;
	/**
	 * Set in onServiceConnected and cleared on disconnect. Every call to Play goes through it, so
	 * those calls need setup to have connected first.
	 */
	IInAppBillingService mService;
	ServiceConnection mServiceConn;

	/**
	 * The busy flag shared by all async operations. flagStartAsync sets it and throws if it is
	 * already set, flagEndAsync clears it, and mAsyncOperation names the holder for the error
	 * text.
	 */
	boolean mAsyncInProgress = false;
	String mAsyncOperation = "";
	/**
	 * Kept by launchPurchaseFlow while the buy screen is open, then read and cleared by
	 * handleActivityResult.
	 */
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		// The application context lets the service binding outlive any single Activity, and this
		// helper keeps no Activity referenced.
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/** Binds the billing service and checks that it supports in-app products. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		logDebug("Starting in-app billing setup.");
		// The listener is called from these callbacks, which Android runs on the main thread, so
		// setup finishes later unless bindService fails outright.
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				if (mService == null) {
					listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
							"Billing service unavailable on device."));
					return;
				}
				try {
					// Asks whether API version 3 supports the inapp type for this package; any
					// code other than 0 is passed to the listener unchanged.
					int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
					if (response != BILLING_RESPONSE_RESULT_OK) {
						listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
						return;
					}
				} catch (RemoteException e) {
					listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
							"RemoteException while setting up in-app billing."));
					return;
				}
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		};
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Android 5 and later refuse to bind a service from an implicit Intent, so the package
		// pins the Intent to the Play Store app.
		serviceIntent.setPackage("com.android.vending");
		// A false return means nothing will connect, so the listener is told now; on true the
		// answer comes later through onServiceConnected.
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	/** Skus of the owned, not yet consumed purchases whose signature checks out; null on error. */
	public List<String> getItemsList() {
		// Runs queryPurchases on the calling thread, where the binder calls block, and does not
		// touch the busy flag.
		Inventory inv = new Inventory();
		return queryPurchases(inv) == BILLING_RESPONSE_RESULT_OK ? inv.getAllOwnedSkus() : null;
	}

	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		// The Handler is taken before the worker starts, because the listener must run on the
		// caller's thread and not on the worker.
		final Handler handler = callerHandler();
		// Called on the caller's thread, so a busy helper throws IllegalStateException there and
		// no thread is started.
		flagStartAsync("refresh inventory");
		new Thread(new Runnable() {
			public void run() {
				final Inventory inv = new Inventory();
				int response = queryPurchases(inv);
				// Sku details are fetched only when the purchase query succeeded and the caller
				// asked for them; an error in either step becomes the result code.
				if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails) {
					response = querySkuDetails(inv, moreSkus);
				}
				final IabResult result = response == BILLING_RESPONSE_RESULT_OK
						? new IabResult(response, "Inventory refresh successful.")
						: new IabResult(response, "Error refreshing inventory.");
				// The flag is cleared before the listener is posted, so the listener can start
				// another operation, such as consumeAsync, without hitting the busy check.
				flagEndAsync();
				handler.post(new Runnable() {
					public void run() {
						listener.onQueryInventoryFinished(result, result.isSuccess() ? inv : null);
					}
				});
			}
		}).start();
	}

	/**
	 * Asks Play for the buy screen of sku and starts it; its result comes back through the
	 * Activity's onActivityResult, which must be handed to handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		// The flag stays set after this method returns. Only the error paths below or
		// handleActivityResult clear it, so no other async call can start while the buy screen is
		// open.
		flagStartAsync("launchPurchaseFlow");
		try {
			logDebug("Constructing buy intent for " + sku);
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = getResponseCode(buyIntentBundle.get(RESPONSE_CODE));
			if (response != BILLING_RESPONSE_RESULT_OK) {
				flagEndAsync();
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
			// Stored before the screen starts, so handleActivityResult can match the code and find
			// the listener.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			// The empty fill-in Intent and zero flag masks send Play's PendingIntent unchanged.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			flagEndAsync();
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		} catch (RemoteException e) {
			flagEndAsync();
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
					"Remote exception while starting purchase flow"), null);
		}
	}

	/**
	 * Handles the result of the buy screen. Returns false when the request code is not the one
	 * given to launchPurchaseFlow; otherwise the purchase listener gets the outcome.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for the caller's other requests return false and leave the busy flag and the
		// stored listener untouched.
		if (requestCode != mRequestCode) {
			return false;
		}
		flagEndAsync();
		// Because the listener is taken and cleared, a second result with the same code is
		// answered true but reported to no one.
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		if (listener == null) {
			return true;
		}
		// Cancellation is checked before data, since a cancelled screen may return no Intent.
		if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
			return true;
		}
		if (data == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
			return true;
		}
		// getExtras may be null, and getResponseCode then treats the missing code as 0.
		int responseCode = getResponseCode(data.getExtras() == null ? null : data.getExtras().get(RESPONSE_CODE));
		String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
		String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
		// RESULT_OK with code 0 parses and verifies the purchase. RESULT_OK with another code
		// reports that code. Any other resultCode reports IABHELPER_UNKNOWN_PURCHASE_RESPONSE.
		if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
			if (purchaseData == null || dataSignature == null) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE,
						"IAB returned null purchaseData or dataSignature"), null);
				return true;
			}
			try {
				// The purchase is parsed before verification so a failed check can name the sku;
				// the constructor throws JSONException only when purchaseData is not a JSON
				// object.
				Purchase purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, dataSignature);
				if (!verifyPurchase(mSignatureBase64, purchaseData, dataSignature)) {
					// On a failed check the listener still receives the parsed Purchase, paired
					// with the IABHELPER_VERIFICATION_FAILED result.
					listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
							"Signature verification failed for sku " + purchase.getSku()), purchase);
					return true;
				}
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
			} catch (JSONException e) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
			}
		} else if (resultCode == Activity.RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchasing item."), null);
		} else {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
					"Unknown purchase response."), null);
		}
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		final Handler handler = callerHandler();
		// Follows the same pattern as queryInventoryAsync: the busy check runs on the caller's
		// thread, the blocking consume runs on a worker, and the flag is cleared before the
		// listener is posted back.
		flagStartAsync("consume");
		new Thread(new Runnable() {
			public void run() {
				final IabResult result = consume(purchase);
				flagEndAsync();
				handler.post(new Runnable() {
					public void run() {
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		}).start();
	}

	/**
	 * Public so code outside the helper can clear the busy flag, for instance after a buy screen
	 * whose result never reaches handleActivityResult.
	 */
	public void flagEndAsync() {
		mAsyncInProgress = false;
		mAsyncOperation = "";
	}

	/**
	 * The message names both operations: starting consume while launchPurchaseFlow holds the flag
	 * fails with "...(consume) because another async operation (launchPurchaseFlow) is in
	 * progress."
	 */
	void flagStartAsync(String operation) {
		if (mAsyncInProgress) {
			throw new IllegalStateException("Can't start async operation (" + operation
					+ ") because another async operation (" + mAsyncOperation + ") is in progress.");
		}
		mAsyncOperation = operation;
		mAsyncInProgress = true;
	}

	/**
	 * Blocks on the binder call. Purchase stores optString's empty string when purchaseToken is
	 * absent, so such a purchase is rejected here without calling Play.
	 */
	IabResult consume(Purchase purchase) {
		String token = purchase.getToken();
		if (TextUtils.isEmpty(token)) {
			return new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku " + purchase.getSku());
		}
		try {
			int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), token);
			if (response == BILLING_RESPONSE_RESULT_OK) {
				return new IabResult(response, "Successful consume of sku " + purchase.getSku());
			}
			return new IabResult(response, "Error consuming sku " + purchase.getSku());
		} catch (RemoteException e) {
			return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase);
		}
	}

	/** Adds the owned purchases to inv; one whose signature fails the check is left out. */
	int queryPurchases(Inventory inv) {
		// Null asks Play for the first page. Each reply may carry a continuation token for the
		// next page, and the loop ends when that token is null or empty.
		String continueToken = null;
		try {
			do {
				Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
				int response = getResponseCode(owned.get(RESPONSE_CODE));
				if (response != BILLING_RESPONSE_RESULT_OK) {
					return response;
				}
				ArrayList<String> skus = owned.getStringArrayList(RESPONSE_INAPP_ITEM_LIST);
				ArrayList<String> purchases = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
				ArrayList<String> signatures = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
				// If any of the three lists is missing, the query ends with
				// IABHELPER_BAD_RESPONSE; purchases added from earlier pages stay in inv.
				if (skus == null || purchases == null || signatures == null) {
					return IABHELPER_BAD_RESPONSE;
				}
				// The three lists are read as parallel by index: purchase i is checked against
				// signature i and logged under sku i.
				for (int i = 0; i < purchases.size(); i++) {
					if (verifyPurchase(mSignatureBase64, purchases.get(i), signatures.get(i))) {
						// Inventory keys purchases by sku, so a second purchase of the same sku
						// replaces the first.
						inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, purchases.get(i), signatures.get(i)));
					} else {
						Log.w(TAG, "Purchase signature verification FAILED for sku " + skus.get(i));
					}
				}
				continueToken = owned.getString(INAPP_CONTINUATION_TOKEN);
			} while (!TextUtils.isEmpty(continueToken));
		} catch (RemoteException e) {
			return IABHELPER_REMOTE_EXCEPTION;
		} catch (JSONException e) {
			return IABHELPER_BAD_RESPONSE;
		}
		return BILLING_RESPONSE_RESULT_OK;
	}

	/** Adds the details of the owned skus and of moreSkus to inv. */
	int querySkuDetails(Inventory inv, List<String> moreSkus) {
		// Owned skus come first, then each extra sku not yet present, so no sku is asked for
		// twice; owned [a] with moreSkus [a, b] gives [a, b].
		ArrayList<String> skuList = new ArrayList<String>(inv.getAllOwnedSkus());
		if (moreSkus != null) {
			for (String sku : moreSkus) {
				if (!skuList.contains(sku)) {
					skuList.add(sku);
				}
			}
		}
		// With nothing to look up, this returns success without a binder call, and inv gains no
		// details.
		if (skuList.isEmpty()) {
			return BILLING_RESPONSE_RESULT_OK;
		}
		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, skuList);
		try {
			Bundle skuDetails = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, querySkus);
			// When there is no details list, a nonzero code is returned unchanged and a code of 0
			// (or none) becomes IABHELPER_BAD_RESPONSE, so success always comes with a list.
			if (!skuDetails.containsKey(RESPONSE_GET_SKU_DETAILS_LIST)) {
				int response = getResponseCode(skuDetails.get(RESPONSE_CODE));
				return response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE;
			}
			for (String json : skuDetails.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST)) {
				inv.addSkuDetails(new SkuDetails(ITEM_TYPE_INAPP, json));
			}
		} catch (RemoteException e) {
			return IABHELPER_REMOTE_EXCEPTION;
		} catch (JSONException e) {
			return IABHELPER_BAD_RESPONSE;
		}
		return BILLING_RESPONSE_RESULT_OK;
	}

	/** True when signature is a valid SHA1withRSA signature of signedData under the public key. */
	static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
		// An empty key, data or signature fails before any crypto work.
		if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
			return false;
		}
		try {
			// The key text is base64 of an X.509 SubjectPublicKeyInfo, the form X509EncodedKeySpec
			// reads.
			PublicKey key = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			// The signature covers the exact JSON text Play sent, so the original string's UTF-8
			// bytes are used; reformatted JSON would not verify.
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.e(TAG, "Purchase signature check failed: " + e);
			return false;
		}
	}

	static int getResponseCode(Object o) {
		// Play answers with an Integer, older versions with a Long; no code means OK
		return o instanceof Number ? ((Number) o).intValue() : BILLING_RESPONSE_RESULT_OK;
	}

	static Handler callerHandler() {
		Looper looper = Looper.myLooper();
		return new Handler(looper != null ? looper : Looper.getMainLooper());
	}

	void logDebug(String msg) {
		if (mDebugLog) {
			Log.d(TAG, msg);
		}
	}
}
