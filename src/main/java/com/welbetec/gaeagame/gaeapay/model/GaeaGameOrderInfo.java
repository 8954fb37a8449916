/*
 * A plain holder with no checks or conversions: every value is a String stored exactly as set, and
 * a field never set stays null. payExt and paySignData can be set but have no getter in this
 * class.
 */
package com.welbetec.gaeagame.gaeapay.model;

/**
 * A finished store purchase as reported to the ad trackers: the Gaea order, the store's
 * transaction, the display price (amount with its currency prefix) and the ISO price
 * (pay_amount, pay_currency).
 */
public class GaeaGameOrderInfo {

    private String gaeaOrderNo;
    private String productId;
    private String transNo;
    private String payExt;
    private String paySignData;
    private String payChannel;
    private String amount;
    private String currency;
    /**
     * pay_amount is a plain decimal and pay_currency a currency code, for example "0.99" and
     * "USD", the same forms that SkuDetails.getPriceAmount and getCurrency return.
     */
    private String pay_amount;
    private String pay_currency;

    public String getGaeaOrderNo() {
        return gaeaOrderNo;
    }

    public void setGaeaOrderNo(String gaeaOrderNo) {
        this.gaeaOrderNo = gaeaOrderNo;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getTransNo() {
        return transNo;
    }

    public void setTransNo(String transNo) {
        this.transNo = transNo;
    }

    public void setPayExt(String payExt) {
        this.payExt = payExt;
    }

    public void setPaySignData(String paySignData) {
        this.paySignData = paySignData;
    }

    public String getPayChannel() {
        return payChannel;
    }

    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getPay_amount() {
        return pay_amount;
    }

    public void setPay_amount(String pay_amount) {
        this.pay_amount = pay_amount;
    }

    public String getPay_currency() {
        return pay_currency;
    }

    public void setPay_currency(String pay_currency) {
        this.pay_currency = pay_currency;
    }
}
