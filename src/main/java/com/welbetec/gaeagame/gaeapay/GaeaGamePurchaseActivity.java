/*
 * Shows a purchase dialog that lets the player pick one payment channel and confirm. onCreate
 * reads the GaeaGamePayInfo extra, and initView builds a one-page ViewPager. initView shows one
 * button per channel bit set in GaeaGamePayConstant.PAY_CHANNEL and fills in the product name,
 * currency symbol and price. The click listeners keep at most one button selected and record the
 * choice in the static payType. On confirm, payType is mapped to a channel bit ID and handed to
 * GaeaGamePay.gaea_initUserInfo. Activity results are forwarded to GaeaGamePay.onActivityResult.
 */
package com.welbetec.gaeagame.gaeapay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameRhelperUtil;
import com.welbetec.gaeagame.gaeapay.model.GaeaGamePayInfo;

import java.util.ArrayList;
import java.util.List;

public class GaeaGamePurchaseActivity extends Activity {

    private static final String TAG = "GaeaGamePurchaseActivity";

    /**
     * Local selection codes held in payType; they differ from the channel bit IDs and are mapped
     * to those only on confirm.
     */
    static final int GOOGLEPAY_TYPE = 2001;
    static final int MYCARDPAY_TYPE = 2002;
    static final int TWDGD_TYPE = 2003;
    /**
     * Static, so the current selection is shared by every instance of this activity; 0 means
     * nothing is selected.
     */
    static int payType = 0x00;

    ViewPager viewPager;

    FrameLayout pay_viewpager_container;

    Button pay_confirm;
    ImageView pay_close;

    ImageView btn_pay_dgd;
    ImageView btn_pay_google;
    ImageView btn_pay_mycard;

    TextView tv_pay_goodname, tv_currency_symbo, tv_pay_amount;

    GaeaGamePayInfo gaeaPayInfo;

    /**
     * Serves the views in pageviewList. instantiateItem adds a page and returns the view itself as
     * the page key, which is why isViewFromObject compares by identity.
     */
    class GaeaPayPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageviewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {// 判断一个顶级视图是否和一个特定的位置关联起来，这个方法是必须实现的
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pageviewList.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pageviewList.get(position));
            return pageviewList.get(position);
        }
    }

    List<View> pageviewList = new ArrayList<>();

    /**
     * Formats a numeric string without a needless ".0": "12.0" gives "12", "12.5" gives "12.5",
     * and an empty or null string gives "0". Text that is not a number makes Double.valueOf throw
     * NumberFormatException.
     */
    String getIntOrDouble(String s) {

        double num = 0;
        if (TextUtils.isEmpty(s) == false) {
            num = Double.valueOf(s);
        }
        return num == (int) num ? "" + (int) num : "" + num;

    }

    /**
     * Clears the selected state on whichever channel buttons exist and resets payType to 0. The
     * null checks are needed because a button is only bound when its channel bit is set.
     */
    void initBtn() {
        if (btn_pay_google != null) {
            btn_pay_google.setSelected(false);
        }
        if (btn_pay_mycard != null) {
            btn_pay_mycard.setSelected(false);
        }
        if(btn_pay_dgd != null) {
            btn_pay_dgd.setSelected(false);
        }

        payType = 0x00;
    }

    /**
     * Must run after setContentView and after gaeaPayInfo is set, because it looks up views in the
     * content layout and reads the product fields.
     */
    void initView() {

        tv_pay_goodname = (TextView) findViewById(GaeaGameRhelperUtil.getIdResIDByName(GaeaGamePurchaseActivity.this
                , "tv_pay_goodname"));
        tv_currency_symbo = (TextView) findViewById(GaeaGameRhelperUtil.getIdResIDByName(GaeaGamePurchaseActivity.this
                , "tv_currency_symbo"));

        tv_pay_amount = (TextView) findViewById(GaeaGameRhelperUtil.getIdResIDByName(GaeaGamePurchaseActivity.this
                , "tv_pay_amount"));


        pay_confirm = (Button) findViewById(GaeaGameRhelperUtil.getIdResIDByName(GaeaGamePurchaseActivity.this,
                "pay_confirm"));
        pay_close = (ImageView) findViewById(GaeaGameRhelperUtil.getIdResIDByName(GaeaGamePurchaseActivity.this,
                "pay_close"));

        pay_viewpager_container = (FrameLayout) findViewById(GaeaGameRhelperUtil.getIdResIDByName(this,
                "pay_viewpager_container"));

        // The ViewPager is built in code and placed in the container frame. It gets its id from
        // the resource named "myViewPager_storebuy".
        viewPager = new ViewPager(this);

        viewPager.setId(GaeaGameRhelperUtil.getIdResIDByName(GaeaGamePurchaseActivity.this, "myViewPager_storebuy"));

        pay_viewpager_container.addView(viewPager);
        // A single page layout holds all channel buttons; only those whose channel is enabled are
        // bound and made visible below.
        View layGoogleView = this.getLayoutInflater()
                .inflate(GaeaGameRhelperUtil.getLayoutResIDByName(GaeaGamePurchaseActivity.this,
                        "com_gaeagame_paydialog_vpitem"), null);

        // Bit test against the mask. With PAY_CHANNEL = 0x05, the Google and DGD buttons are bound
        // and shown, and btn_pay_mycard stays null.
        if((GaeaGamePayConstant.PAY_CHANNEL & GaeaGamePayConstant.CHANNEL_GOOGLEPAY_ID) > 0) {
            btn_pay_google = (ImageView) layGoogleView.findViewById(GaeaGameRhelperUtil.getIdResIDByName(GaeaGamePurchaseActivity.this
                    , "btn_pay_google"));
            btn_pay_google.setVisibility(View.VISIBLE);
        }
        if((GaeaGamePayConstant.PAY_CHANNEL & GaeaGamePayConstant.CHANNEL_MYCARDPAY_ID) > 0) {
            btn_pay_mycard = (ImageView) layGoogleView.findViewById(GaeaGameRhelperUtil.getIdResIDByName(GaeaGamePurchaseActivity.this
                    , "btn_pay_mycard"));
            btn_pay_mycard.setVisibility(View.VISIBLE);
        }
        if((GaeaGamePayConstant.PAY_CHANNEL & GaeaGamePayConstant.CHANNEL_DGDPAY_ID) > 0) {
            btn_pay_dgd = (ImageView) layGoogleView.findViewById(GaeaGameRhelperUtil.getIdResIDByName(GaeaGamePurchaseActivity.this
                    , "btn_pay_dgd"));
            btn_pay_dgd.setVisibility(View.VISIBLE);
        }
        // Exactly one page is added, so the pager always has a count of 1.
        pageviewList.add(layGoogleView);

        viewPager.setAdapter(new GaeaPayPagerAdapter());

        viewPager.setCurrentItem(0);

        // When the Google button exists it starts selected, so confirming right away pays through
        // that channel.
        if (btn_pay_google != null) {
            btn_pay_google.setSelected(true);
            payType = GOOGLEPAY_TYPE;
        }

        tv_pay_goodname.setText(gaeaPayInfo.getProductName());

        // Maps the currency code to a display symbol. CNY, TWD and HKD get their own symbols,
        // while USD and any other code keep "$". A null currency would make the String switch
        // throw NullPointerException.
        String strCurrencySymbo = "$";
        switch (gaeaPayInfo.getProductCurrency()) {
            case "CNY":
                strCurrencySymbo = "¥";
                break;
            case "TWD":
                strCurrencySymbo = "NT$";
                break;
            case "HKD":
                strCurrencySymbo = "HK$";
                break;
            case "USD":
            default:
                break;
        }

        tv_currency_symbo.setText(strCurrencySymbo);
        tv_pay_amount.setText(gaeaPayInfo.getProductPrice());
    }

    /**
     * Results from activities started for payment come back here and are passed on unchanged to
     * GaeaGamePay along with this activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GaeaGamePay.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GaeaGameUtil.setAutoFullScreen(getWindow());
        setContentView(GaeaGameRhelperUtil.getLayoutResIDByName(this,
                "com_gaeagame_paydialog"));

        Intent intent = getIntent();
        // The pay info travels as a Serializable extra named "gaeaPayInfo"; it must be read before
        // initView, which dereferences it.
        gaeaPayInfo = (GaeaGamePayInfo) (intent.getSerializableExtra("gaeaPayInfo"));
        initView();
        setClickListener();
        // 点击外围不关闭
        setFinishOnTouchOutside(false);
    }

    /**
     * Back closes the dialog; the event is still passed to the superclass afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Full-screen mode is applied again whenever the window regains focus, not only once in
     * onCreate.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            GaeaGameUtil.setAutoFullScreen(getWindow());
        }
        super.onWindowFocusChanged(hasFocus);
    }

    void setClickListener() {

        if (btn_pay_google != null) {
            btn_pay_google.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // Clicking the button that is already selected does nothing. Otherwise every
                    // button is cleared first, so only one stays selected.
                    if (payType == GOOGLEPAY_TYPE) {

                        return;
                    }
                    initBtn();
                    btn_pay_google.setSelected(true);
                    payType = GOOGLEPAY_TYPE;
                }
            });
        }

        if (btn_pay_mycard != null) {
            btn_pay_mycard.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    if (payType == MYCARDPAY_TYPE) {
                        return;
                    }
                    initBtn();
                    btn_pay_mycard.setSelected(true);
                    payType = MYCARDPAY_TYPE;
                }
            });
        }

        if (btn_pay_dgd != null) {
            btn_pay_dgd.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    if (payType == TWDGD_TYPE) {
                        return;
                    }
                    initBtn();
                    btn_pay_dgd.setSelected(true);
                    payType = TWDGD_TYPE;
                }
            });
        }

        // With nothing selected, confirm simply closes the dialog. Otherwise the activity stays
        // open and gaea_initUserInfo gets this activity, the pay info and the chosen channel bit.
        pay_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (payType == 0) {
                    finish();
                    return;
                }
                // payType codes map to channel bits as GOOGLEPAY_TYPE to 0x01, MYCARDPAY_TYPE to
                // 0x02 and TWDGD_TYPE to 0x04. Any other nonzero value leaves payChannel at 0.
                int payChannel = 0;
                if (payType == GOOGLEPAY_TYPE) {
                    payChannel = GaeaGamePayConstant.CHANNEL_GOOGLEPAY_ID;
                } else if (payType == MYCARDPAY_TYPE) {
                    payChannel = GaeaGamePayConstant.CHANNEL_MYCARDPAY_ID;
                }else if (payType == TWDGD_TYPE) {
                    payChannel = GaeaGamePayConstant.CHANNEL_DGDPAY_ID;
                }
                GaeaGamePay.gaea_initUserInfo(GaeaGamePurchaseActivity.this, gaeaPayInfo, payChannel);
            }
        });

        // Close always finishes the dialog whatever is selected, like the back key.
        pay_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                finish();

            }
        });

    }

}
