/*
 * Holds the display and payment details of one purchasable item as seven mutable strings, filled
 * through setters and read through getters, with toString rendering them all as a single JSON
 * object string.
 */
package com.welbetec.gaeagame.googlepay.initgooglepurchase;

import org.json.JSONException;
import org.json.JSONObject;

public class GaeaGameGoogleSkuDetails {
	
	String Price;
	String Sku;
	String Description;
	String Title;
	String Type;
	String PayCurrency;
	String PayAmount;

	public String getDescription() {
		return Description;
	}
	public String getPayAmount() {
		return PayAmount;
	}
	public String getPayCurrency() {
		return PayCurrency;
	}
	public String getPrice() {
		return Price;
	}
	public String getSku() {
		return Sku;
	}
	public String getTitle() {
		return Title;
	}
	public String getType() {
		return Type;
	}
	public void setDescription(String description) {
		Description = description;
	}
	public void setPayAmount(String payAmount) {
		PayAmount = payAmount;
	}
	public void setPayCurrency(String payCurrency) {
		PayCurrency = payCurrency;
	}
	public void setPrice(String price) {
		Price = price;
	}
	public void setSku(String sku) {
		Sku = sku;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public void setType(String type) {
		Type = type;
	}		
	
	@Override
	public String toString() {
		// org.json drops a key whose value is null, so any field never set is left out of the
		// output rather than written as null.
		JSONObject datas = new JSONObject();
		try {
			datas.put("Price", Price);
			datas.put("Sku", Sku);
			datas.put("Description", Description);
			datas.put("Title", Title);
			datas.put("Type", Type);
			datas.put("PayCurrency", PayCurrency);
			datas.put("PayAmount", PayAmount);	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return datas.toString();
	}


}
