// Stand-in for Google Play's buy screen, started through the BUY_INTENT that InAppBillingService hands out.
// It shows nothing and ends at once: RESULT_OK with the purchase when a test set the sku paid, otherwise
// RESULT_CANCELED, as when the user backs out. A host hands its result to the Activity that started it
// (under Robolectric: build it from the started intent, then shadowOf(host).callOnActivityResult(requestCode,
// its result code, its result intent)).
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class BillingPurchaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent purchase = InAppBillingService.buy(getIntent());
        setResult(purchase == null ? RESULT_CANCELED : RESULT_OK, purchase);
        finish();
    }
}
