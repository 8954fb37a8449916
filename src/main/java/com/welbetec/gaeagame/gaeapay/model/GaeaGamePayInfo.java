/*
 * A mutable bean holding the server, role, the game's order number, product data and extension
 * text, then the chosen channel by name and numeric id. Every field is a String or an int, which
 * keeps the object serializable as an Intent extra. A field of a non-serializable type would make
 * writing the Intent fail.
 */
package com.welbetec.gaeagame.gaeapay.model;

import java.io.Serializable;

/**
 * The game's order as handed to a pay channel, plus the channel chosen for it. Serializable
 * because GaeaGamePay passes it to GaeaGamePurchaseActivity as an Intent extra.
 */
public class GaeaGamePayInfo implements Serializable {

    private String serverId;
    private String roleId;
    private String gameOrderNo;
    private String productId;
    private String payExt;
    private String payChannel;
    /**
     * The numeric channel id sits next to the payChannel name. It can be set but has no getter
     * here, and it stays 0 until set.
     */
    private int payChannelId;
    /**
     * Price, currency and name are kept as text exactly as given; nothing here parses or checks
     * them, so "0.99" and "USD" pass through unchanged.
     */
    private String productPrice;
    private String productCurrency;
    private String productName;

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getGameOrderNo() {
        return gameOrderNo;
    }

    public void setGameOrderNo(String gameOrderNo) {
        this.gameOrderNo = gameOrderNo;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getPayExt() {
        return payExt;
    }

    public void setPayExt(String payExt) {
        this.payExt = payExt;
    }

    public String getPayChannel() {
        return payChannel;
    }

    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }

    public void setPayChannelId(int payChannelId) {
        this.payChannelId = payChannelId;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public String getProductCurrency() {
        return productCurrency;
    }

    public void setProductCurrency(String productCurrency) {
        this.productCurrency = productCurrency;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }
}
