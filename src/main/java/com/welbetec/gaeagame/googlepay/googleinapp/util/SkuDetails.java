package com.welbetec.gaeagame.googlepay.googleinapp.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;

/**
 * A product as Google Play describes it (one entry of DETAILS_LIST).
 */
public class SkuDetails {
	String mItemType;
	String mSku;
	String mType;
	String mPrice;
	long mPriceAmountMicros;
	String mCurrencyCode;
	String mTitle;
	String mDescription;
	String mJson;

	public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
		mItemType = itemType;
		mJson = jsonSkuDetails;
		JSONObject o = new JSONObject(mJson);
		mSku = o.optString("productId");
		mType = o.optString("type");
		mPrice = o.optString("price");
		// A missing price_amount_micros reads as 0, and getPriceAmount then gives "0".
		mPriceAmountMicros = o.optLong("price_amount_micros");
		mCurrencyCode = o.optString("price_currency_code");
		mTitle = o.optString("title");
		mDescription = o.optString("description");
	}

	public String getSku() {
		return mSku;
	}

	public String getType() {
		return mType;
	}

	/** Formatted price with its currency sign, e.g. "US$0.99". */
	public String getPrice() {
		return mPrice;
	}

	/** Plain decimal amount, e.g. "0.99" for 990000 micros. */
	public String getPriceAmount() {
		// Scale 6 turns micros into units: 1990000 gives 1.990000, trimmed to "1.99";
		// toPlainString keeps 10000000 as "10" rather than "1E+1".
		return BigDecimal.valueOf(mPriceAmountMicros, 6).stripTrailingZeros().toPlainString();
	}

	/** ISO 4217 currency code, e.g. "USD". */
	public String getCurrency() {
		return mCurrencyCode;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getDescription() {
		return mDescription;
	}

	public String getJson() {
		return mJson;
	}

	@Override
	public String toString() {
		return "SkuDetails:" + mJson;
	}
}
