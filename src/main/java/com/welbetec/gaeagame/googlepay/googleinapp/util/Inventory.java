/*
 * Two HashMaps keyed by sku, filled by IabHelper's queries through the package-private add
 * methods. Adding a sku already present replaces the earlier entry, and looking up an unknown sku
 * gives null or false.
 */
package com.welbetec.gaeagame.googlepay.googleinapp.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What an inventory query found: product details and the owned, not yet consumed purchases, each
 * by sku.
 */
public class Inventory {
	Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
	Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku) {
		return mSkuMap.get(sku);
	}

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	public boolean hasPurchase(String sku) {
		return mPurchaseMap.containsKey(sku);
	}

	public boolean hasDetails(String sku) {
		return mSkuMap.containsKey(sku);
	}

	/**
	 * Returns a new list, so changing it leaves the map alone; its order follows the HashMap and
	 * is not stable.
	 */
	List<String> getAllOwnedSkus() {
		return new ArrayList<String>(mPurchaseMap.keySet());
	}

	void addSkuDetails(SkuDetails d) {
		mSkuMap.put(d.getSku(), d);
	}

	void addPurchase(Purchase p) {
		mPurchaseMap.put(p.getSku(), p);
	}

	@Override
	public String toString() {
		return "Inventory: skuDetails=" + mSkuMap.keySet() + ", purchases=" + mPurchaseMap.keySet();
	}
}
