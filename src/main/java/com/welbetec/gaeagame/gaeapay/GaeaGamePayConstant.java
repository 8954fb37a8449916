/*
 * Defines the payment-channel settings shared by the pay module. Each channel ID is a separate
 * bit, so IDs can be OR-ed into one mask. String names, region channel IDs and names, and activity
 * request codes sit beside them. PAY_CHANNEL is the one mutable value: the purchase screen tests
 * it bit by bit to decide which channel buttons to show.
 */
package com.welbetec.gaeagame.gaeapay;

public class GaeaGamePayConstant {

    /**
     * Each ID has exactly one bit set, so a mask can hold any mix; for example 0x01 | 0x04 = 0x05
     * enables CHANNEL_GOOGLEPAY_ID and CHANNEL_DGDPAY_ID but not CHANNEL_MYCARDPAY_ID.
     */
    public static final int CHANNEL_GOOGLEPAY_ID = 0x00000001;
    public static final int CHANNEL_MYCARDPAY_ID = 0x00000002;
    public static final int CHANNEL_DGDPAY_ID = 0x00000004;
    public static final int CHANNEL_ONESTOREPAY_ID = 0x00000008;
    public static final int CHANNEL_BLUEPAY_ID = 0x00000010;
    public static final int CHANNEL_DEVELOPER_ID = 0x00000020;

    public static final String CHANNEL_GOOGLEPAY_NAME = "google";
    public static final String CHANNEL_MYCARDPAY_NAME = "mycard";
    public static final String CHANNEL_DGDPAY_NAME = "dgd";
    public static final String CHANNEL_ONESTOREPAY_NAME = "onestore";
    public static final String CHANNEL_BLUEPAY_NAME = "bluepay";
    public static final String CHANNEL_DEVELOPER_NAME = "developer";

    public static final int ID_CHANNEL_ID = 12;
    public static final int TH_CHANNEL_ID = 11;
    public static final int VN_CHANNEL_ID = 13;
    public static final String CN_CHANNEL = "bluepay_china";
    public static final int CN_CHANNEL_ID = 14;
    public static final String DP_CHANNEL = "developer";
    public static final int DP_CHANNEL_ID = 15;
    public static final String ID_CHANNEL = "bluepay_indonesia";
    public static final String TH_CHANNEL = "bluepay_thailand";
    public static final String VN_CHANNEL = "bluepay_vietnam";

    public static final int GOOGLEPAY_REQUEST_CODE = 1001;
    public static final int MYCARDPAY_REQUEST_CODE = 9999;
    public static final int ONESTOREPAY_REQUEST_CODE = 2001;
    public static final int ONESTORELOGIN_REQUEST_CODE = 2002;

    /**
     * Mutable static mask that defaults to the Google bit alone; it must be set before the
     * purchase activity runs initView, which reads it once.
     */
    public static int PAY_CHANNEL = CHANNEL_GOOGLEPAY_ID;

}
