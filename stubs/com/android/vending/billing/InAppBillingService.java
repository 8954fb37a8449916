// Stand-in for Google Play's in-app billing service (package com.android.vending): it knows the products it is
// told about (addProduct) and keeps the owned, unconsumed purchases. Nothing is paid unless a test's own call
// says so (setPurchase): the buy screen (BillingPurchaseActivity) otherwise ends as the user's cancel. It holds
// no key; a paid purchase is signed by the test's signer.
// A host registers it for IabHelper's bind, e.g. under Robolectric:
//   shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(InAppBillingService.BIND_ACTION)
//       .setPackage("com.android.vending"), new ComponentName("com.android.vending", "InAppBillingService"),
//       new InAppBillingService(app));
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

public class InAppBillingService extends IInAppBillingService.Stub {
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    static final int RESULT_OK = 0, RESULT_BILLING_UNAVAILABLE = 3, RESULT_ITEM_UNAVAILABLE = 4,
            RESULT_ITEM_ALREADY_OWNED = 7, RESULT_ITEM_NOT_OWNED = 8;

    static final Map<String, String> products = new LinkedHashMap<>();
    static final Map<String, Function<String, String>> paidSkus = new LinkedHashMap<>();
    /** sku -> {purchase JSON, signature, purchase token} */
    static final Map<String, String[]> owned = new LinkedHashMap<>();
    static int orders;

    private final Context context;

    public InAppBillingService(Context context) {
        this.context = context;
    }

    /** Makes a product known, e.g. ("gem_60", "US$0.99", 990000, "USD", "60 gems", "A bag of gems"). */
    public static synchronized void addProduct(String sku, String price, long priceAmountMicros, String currencyCode,
            String title, String description) {
        try {
            products.put(sku, new JSONObject().put("productId", sku).put("type", "inapp").put("price", price)
                    .put("price_amount_micros", priceAmountMicros).put("price_currency_code", currencyCode)
                    .put("title", title).put("description", description).toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * For tests only: the next buy of sku is paid. signer turns the purchase JSON into its base64 SHA1withRSA
     * signature, made with the test's own key pair.
     */
    public static synchronized void setPurchase(String sku, Function<String, String> signer) {
        paidSkus.put(sku, signer);
    }

    /** For tests: forgets products, paid skus and owned purchases. */
    public static synchronized void reset() {
        products.clear();
        paidSkus.clear();
        owned.clear();
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Unlike Google Play, which also supports "subs", only "inapp" with API 3 or later is
        // supported here.
        return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    /**
     * The type argument is ignored, so a "subs" query also returns inapp products.
     */
    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
        for (String sku : skus == null ? new ArrayList<String>() : skus) {
            if (products.containsKey(sku)) {
                details.add(products.get(sku));
            }
        }
        Bundle b = response(RESULT_OK);
        b.putStringArrayList("DETAILS_LIST", details);
        return b;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        if (!products.containsKey(sku)) {
            return response(RESULT_ITEM_UNAVAILABLE);
        }
        if (owned.containsKey(sku)) {
            return response(RESULT_ITEM_ALREADY_OWNED);
        }
        Intent buy = new Intent(context, BillingPurchaseActivity.class).putExtra("packageName", packageName)
                .putExtra("sku", sku).putExtra("developerPayload", developerPayload);
        Bundle b = response(RESULT_OK);
        b.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, ++orders, buy,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return b;
    }

    /**
     * The type argument is ignored: a "subs" query also lists owned inapp purchases, which Google
     * Play keeps apart.
     */
    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
        for (Map.Entry<String, String[]> e : owned.entrySet()) {
            skus.add(e.getKey());
            data.add(e.getValue()[0]);
            signatures.add(e.getValue()[1]);
        }
        Bundle b = response(RESULT_OK);
        b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return b;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Map.Entry<String, String[]> e : owned.entrySet()) {
            if (e.getValue()[2].equals(purchaseToken)) {
                owned.remove(e.getKey());
                return RESULT_OK;
            }
        }
        return RESULT_ITEM_NOT_OWNED;
    }

    /** The buy screen's answer for its intent: the purchase data when the sku was set paid, else null (cancel). */
    static synchronized Intent buy(Intent buyIntent) {
        String sku = buyIntent.getStringExtra("sku");
        Function<String, String> signer = paidSkus.remove(sku);
        if (signer == null) {
            return null;
        }
        try {
            String token = UUID.randomUUID().toString();
            String data = new JSONObject().put("orderId", "GPA.0000-0000-0000-" + (10000 + orders))
                    .put("packageName", buyIntent.getStringExtra("packageName")).put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", buyIntent.getStringExtra("developerPayload"))
                    .put("purchaseToken", token).toString();
            String signature = signer.apply(data);
            owned.put(sku, new String[] {data, signature, token});
            return new Intent().putExtra("RESPONSE_CODE", RESULT_OK).putExtra("INAPP_PURCHASE_DATA", data)
                    .putExtra("INAPP_DATA_SIGNATURE", signature);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Bundle response(int code) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", code);
        return b;
    }
}
