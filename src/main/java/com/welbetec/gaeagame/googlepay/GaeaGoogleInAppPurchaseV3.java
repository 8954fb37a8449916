/*
 * Runs a Google Play in-app purchase through IabHelper and has the game server confirm it.
 * startPurCharse stores the pay info and either sets up the helper or, when pay_channel_id is 15,
 * creates the server order at once; startReplacementOrders sets the helper up in replacement mode
 * to recover purchases left unconsumed. After setup, queryProductInfo reads prices and either
 * resubmits an owned purchase or creates a server order whose id becomes the developer payload;
 * launchPurchaseFlow opens Play, gaeaGooglePayment posts the purchase for verification and
 * consumeProduct consumes and reports it. Results go through finish as 4001 success, 4002 failure
 * or 4003 cancel, and finish also clears the shared static mHelper.
 */
package com.welbetec.gaeagame.googlepay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;
import com.appsflyer.AppsFlyerLib;
import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.constant.GameURL;
import com.welbetec.gaeagame.base.android.utils.GaeaGameExceptionUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameLogUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameNetUtils;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;
import com.welbetec.gaeagame.gaeapay.GaeaGameADUtil;
import com.welbetec.gaeagame.gaeapay.GaeaGamePayBase;
import com.welbetec.gaeagame.gaeapay.GaeaGamePayManager;
import com.welbetec.gaeagame.gaeapay.model.GaeaGameOrderInfo;
import com.welbetec.gaeagame.gaeapay.model.GaeaGamePayInfo;
import com.welbetec.gaeagame.googlepay.googleinapp.util.IabHelper;
import com.welbetec.gaeagame.googlepay.googleinapp.util.IabResult;
import com.welbetec.gaeagame.googlepay.googleinapp.util.Inventory;
import com.welbetec.gaeagame.googlepay.googleinapp.util.Purchase;
import com.welbetec.gaeagame.googlepay.googleinapp.util.SkuDetails;
import com.welbetec.gaeagame.lib.http.GaeaResponse;
import com.welbetec.gaeagame.lib.http.IResultListener;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import org.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class GaeaGoogleInAppPurchaseV3 extends GaeaGamePayBase {
	private static final String TAG = "GaeaGoogleInAppPurchaseV3";
	/**
	 * Static, so every instance shares it; finish sets it to null, so initIabHelper must build a
	 * new one before the next flow that uses it.
	 */
	static IabHelper mHelper;
	/**
	 * Public and static; startReplacementOrders sets it true and startPurCharse sets it false.
	 * While true, the product list comes from the helper and products without an owned purchase
	 * get no new server order.
	 */
	public static boolean isAdditionalOrder = false;
	public static final String GOOGLE_KEY_NULL = "google key is null.";
	public static final String GOOGLE_IabHelper_NULL = "pay fail, IabHelper is null";
	/**
	 * Ids to query: the single product id from the pay info in a normal purchase, or the helper's
	 * item list in replacement mode.
	 */
	ArrayList<String> mProductIdList;
	/**
	 * Set by startPurCharse; queryProductInfo writes each queried product id into it before
	 * createGaeaOrder sends it to the server.
	 */
	GaeaGamePayInfo mGaeaPayInfo;

	public GaeaGoogleInAppPurchaseV3(Activity activity, String payChannel) {
		super(activity, payChannel);

	}

	/**
	 * Called only after the server accepted the purchase. Consuming it through the helper lets the
	 * same product be bought again, and the listener then fills the order info from the purchase
	 * before reporting success.
	 */
	final void consumeProduct(final Purchase purchase, final GaeaGameOrderInfo gaeaGameOrderInfo) {
		GaeaLog.i(TAG, "consumeProduct 获取商品的详细信息并消耗掉");

		GaeaLog.i(TAG, " 后台商品信息校验成功=====");
		GaeaLog.i(TAG, "Purchase successful finish.");

		mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
			public void onConsumeFinished(Purchase purchase, IabResult result) {
				if (result.isSuccess()) {
					GaeaLog.i(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

					GaeaLog.i(TAG, "originalJson:" + purchase.getOriginalJson());
					GaeaLog.i(TAG, "sku:" + purchase.getSku());
					GaeaLog.i(TAG, "itemType:" + purchase.getItemType());
					GaeaLog.i(TAG, "token:" + purchase.getToken());
					GaeaLog.i(TAG, "orderId:" + purchase.getOrderId());
					GaeaLog.i(TAG, "developerPayload:" + purchase.getDeveloperPayload());
					GaeaLog.i(TAG, "purchaseState:" + purchase.getPurchaseState());
					GaeaLog.i(TAG, "purchaseTime:" + purchase.getPurchaseTime());
					GaeaLog.i(TAG, "signature:" + purchase.getSignature());
					GaeaLog.i(TAG, "packageName:" + purchase.getPackageName());
					// 获取订单号
					String gaeaOrderNo = purchase.getDeveloperPayload();
					GaeaLog.i(TAG, "gaeaOrderNo:" + gaeaOrderNo);

					// The developer payload holds the server order id passed in
					// launchPurchaseFlow, so it fills both the order number and payExt, while the
					// Google order id becomes transNo.
					gaeaGameOrderInfo.setGaeaOrderNo(gaeaOrderNo);
					gaeaGameOrderInfo.setProductId(purchase.getSku());
					gaeaGameOrderInfo.setPayExt(purchase.getDeveloperPayload());
					gaeaGameOrderInfo.setTransNo(purchase.getOrderId());
					gaeaGameOrderInfo.setPaySignData(purchase.getOriginalJson());
					gaeaGameOrderInfo.setPayChannel(mPayChannel);

					// Reporting runs before finish so both reporters see the filled-in order info;
					// appsFlyerPay catches its own exceptions, so a reporting error still reaches
					// the 4001 result.
					appsFlyerPay(gaeaGameOrderInfo, purchase);
					GaeaGameADUtil.GaeaAdPurcharse(mActivity.get(), gaeaGameOrderInfo);
					GaeaLog.i(TAG,
							"Consumption finished And result is Success. Purchase: " + purchase + ", result: " + result);
					finish(4001, result.getMessage());
				} else {
					GaeaLog.e(TAG, "Consumption error.");
					// The server has already accepted this purchase, but Play still holds it
					// unconsumed, so a later replacement pass finds it through hasPurchase and
					// sends it again.
					finish(4002, "GooglePay Consumption error." + result.getMessage());
				}
			}
		});

	}

	/**
	 * Asks the server for a new order id for the product in paramInfo; a failure ends with 4002, a
	 * success either launches Play or, for channel 15, goes straight to verification.
	 */
	final void createGaeaOrder(final GaeaGamePayInfo paramInfo, final GaeaGameOrderInfo gaeaGameOrderInfo) {
		GaeaLog.i(TAG, "createGaeaOrder 创建gaea订单");
		GaeaGamePayManager.gaeaCreateOrderRequest(mActivity.get(), paramInfo,
				new GaeaGamePayManager.GaeaCreateOrderListioner() {
					public void onFail(String errmsg) {
						GaeaLog.e(TAG, "createGaeaOrder " + errmsg);

						finish(4002, errmsg);

					}

					public void onSuccess(String response, String gaeaOrderId) {
						GaeaLog.e(TAG, "getProductId====>" + paramInfo.getProductId());
						GaeaLog.e(TAG, "gaeaOrderNo====>" + gaeaOrderId);
						// 提前下单测试环境
						if (GaeaConfig.pay_channel_id == 15) {
							Purchase purchase;
							try {
								purchase = new Purchase("", "{}", "");
								purchase.setDeveloperPayload(gaeaOrderId);
								purchase.setOrderId("GPA.3391-4881-8201-59834");
								purchase.setOriginalJson("{\"orderId\":\"" + "GPA.3391-4881-8201-59834"
										+ "\",\"packageName\":\"" + mActivity.get().getPackageName()
										+ "\",\"productId\":\"" + GaeaConfig.developer_product_id
										+ "\",\"purchaseTime\":1516347035562,\"purchaseState\":0,\"developerPayload\":\""
										+ gaeaOrderId + "\",\""
										+ "purchaseToken\":\"cpbelbegmfioifankjooboeh.AO-J1OxqTLv4uk-vWIcIiE8OXwwtoRtXJwVsvWnvXxuNM8MtRTGYnw62TC08XLfaUfe6XJJ1SRdJXmzMN48Nz3L9VF8XXQ5QfTA0bL5bSBrJ2_VHjr0LDeKqWQBvc02sWUPNalDL0eAnJa_zZaQPMJ4rG8kqOY6sOw\""
										+ "}");
								// A fresh order info is needed because startPurCharse passes null
								// for this channel.
								GaeaGameOrderInfo gaeaGameOrderInfo = new GaeaGameOrderInfo();
								gaeaGameOrderInfo.setPay_amount("1.0");
								gaeaGameOrderInfo.setPay_currency("USD");
								gaeaGooglePayment(purchase, gaeaGameOrderInfo);
							} catch (JSONException e) {
								e.printStackTrace();
							}

						} else {
							// Storing the order id lets launchPurchaseFlow send it as the
							// developer payload and compare it when Play returns.
							gaeaGameOrderInfo.setGaeaOrderNo(gaeaOrderId);
							launchPurchaseFlow(gaeaGameOrderInfo);
						}
					}
				});
	}

	/**
	 * Posts the purchase data, amount and currency to the payment URL and waits for the server's
	 * verdict. Both fresh purchases and owned purchases found by queryProductInfo come through
	 * here.
	 */
	final void gaeaGooglePayment(final Purchase purchase, final GaeaGameOrderInfo gaeaGameOrderInfo) {
		GaeaLog.i(TAG, "gaeaGooglePayment 校验商品信息");

		// A TreeMap keeps the keys sorted when the map is handed to signParam.
		Map<String, String> params = new TreeMap<String, String>();
		GaeaLog.i(TAG, "googleOrderId " + purchase.getOrderId());
		GaeaLog.i(TAG, "googleOriginalJson " + purchase.getOriginalJson());
		GaeaLog.i(TAG, "orderNo " + purchase.getDeveloperPayload());
		GaeaLog.i(TAG, "amount " + gaeaGameOrderInfo.getPay_amount());
		GaeaLog.i(TAG, "currency " + gaeaGameOrderInfo.getPay_currency());

		params.put("googleOrderId", purchase.getOrderId());

		params.put("orderNo", purchase.getDeveloperPayload());
		// 支付成功返回的数据
		params.put("responseData", purchase.getOriginalJson());
		params.put("amount", gaeaGameOrderInfo.getPay_amount());
		params.put("currency", gaeaGameOrderInfo.getPay_currency());
		GaeaGameNetUtils.asyncRequest(GameURL.getGooglePaymentURL(), GaeaGameNetUtils.signParam(params), "POST",
				new IResultListener() {
					public void onComplete(GaeaResponse response) {
						GaeaLog.i(TAG, "gaeaGooglePayment " + response.getResponseString());
						int code = response.getCode();
						String msg = "";
						try {
							// Code 0 means the server accepted the purchase; only then is it
							// consumed, and for channel 15 the flow ends at once with 4001.
							if (code == 0) {
								// 提前测试环境不需要销毁商品
								if (GaeaConfig.pay_channel_id == 15) {
									finish(4001, "支付成功");
									return;
								}
								consumeProduct(purchase, gaeaGameOrderInfo);
								return;
							}
							// If building msg throws, msg stays empty and the call below still
							// ends with 4002.
							msg = "code:" + code + ",msg:" + response.getMessageCN();
						} catch (Exception e) {
							e.printStackTrace();
							e.getMessage();
						}
						finish(4002, msg);
					}

					// A network failure ends the flow with 4002 and the exception message; the
					// purchase is not consumed.
					public void onIOException(IOException e) {
						GaeaLog.i(TAG, "发生未知错误 : " + e.getMessage());
						finish(4002, e.getMessage());
					}
				});
	}

	/**
	 * Builds the helper with the configured Play key and starts setup; a null key ends with 4002
	 * before any helper exists.
	 */
	private void initIabHelper() {
		GaeaLog.i(TAG, "Creating IAB helper.");
		if (GaeaConfig.google_play_key == null) {
			finish(4002, GOOGLE_KEY_NULL);
		} else {
			mHelper = new IabHelper(mActivity.get(), GaeaConfig.google_play_key);
			GaeaLog.i(TAG, "IabHelper init start :" + GaeaConfig.google_play_key);
			mHelper.enableDebugLogging(GaeaGame.isShowLog);

			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					GaeaLog.i(TAG, "IabSetup Finished.");
					// A setup failure ends the flow with 4002 and the helper's message.
					if (!result.isSuccess()) {
						GaeaLog.e(TAG, "Google 支付初始化失败");
						GaeaLog.e(TAG, "Problem setting up in-app billing:" + result);
						finish(4002, result.getMessage());
						return;
					}
					// Hooray, IAB is fully set up!
					if (isAdditionalOrder) {
						// In replacement mode the ids come from the helper itself; an empty or
						// null list returns here without calling finish.
						mProductIdList = (ArrayList<String>) mHelper.getItemsList();
						if (mProductIdList == null || mProductIdList.size() <= 0) {
							return;
						}
					}
					// In a normal purchase, mProductIdList was already filled by startPurCharse.
					queryProductInfo();

				}
			});
		}
	}

	/**
	 * Opens the Play purchase screen for the order's product, with the server order id as
	 * developer payload.
	 */
	final void launchPurchaseFlow(final GaeaGameOrderInfo orderInfo) {
		final String productId = orderInfo.getProductId();
		final String gaeaOrderId = orderInfo.getGaeaOrderNo();

		GaeaLog.i(TAG, "launchPurchaseFlow start : productId===>" + productId);

		// The loading dialog is closed before Play's own screen appears.
		GaeaGameUtil.dismissProgressDialog();

		// flagEndAsync clears any async operation the helper still counts as running, so the new
		// launch is not taken as an overlap.
		if (mHelper != null) {
			mHelper.flagEndAsync();
		}

		// Request code 1001 must match the check in onActivityResult, which hands the result back
		// to the helper and so triggers this listener.
		mHelper.launchPurchaseFlow(mActivity.get(), productId, 1001,
				new IabHelper.OnIabPurchaseFinishedListener() {
					public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
						GaeaLog.i(TAG, "launchPurchaseFlow Purchase finished: " + result + ", purchase: " + purchase);
						if (result.isFailure()) {
							// Response -1005 maps to 4003, the same code as a cancelled activity
							// result; any other failure gives 4002.
							if (result.getResponse() == -1005) {
								finish(4003, result.getMessage());
							} else {
								GaeaLog.i(TAG, "result.getMessage() " + result.getMessage());
								GaeaLog.i(TAG, "result.getResponse() " + result.getResponse());
								finish(4002, result.toString());
							}
						} else if (purchase == null) {
							finish(4002, "launchPurchaseFlow finish, purchase is null.");
							return;
						} else {
							GaeaLog.i(TAG, " Purchase.itemType():" + purchase.getItemType());
							GaeaLog.i(TAG, " Purchase.getOrderId():" + purchase.getOrderId());
							GaeaLog.i(TAG, " Purchase.getOriginalJson():" + purchase.getOriginalJson());
							GaeaLog.i(TAG, " Purchase.getPurchaseState():" + purchase.getPurchaseState());
							GaeaLog.i(TAG, " Purchase.getPurchaseTime():" + purchase.getPurchaseTime());
							GaeaLog.i(TAG, " Purchase.getSku():" + purchase.getSku());
							GaeaLog.i(TAG, " Purchase.getToken():" + purchase.getToken());
							GaeaLog.i(TAG, " Purchase.getSignature():" + purchase.getSignature());
							GaeaLog.i(TAG, " Purchase.getPackageName():" + purchase.getPackageName());
							GaeaLog.i(TAG, " Purchase.getDeveloperPayload():" + purchase.getDeveloperPayload());
							// The returned payload must equal the order id sent at launch; a
							// mismatch ends with 4002 and the purchase is not sent to the server.
							if (purchase.getDeveloperPayload().equals(gaeaOrderId)) {
								GaeaLog.e(TAG, "Gaea的订单号gaeaOrderId ====》" + gaeaOrderId);
								// Closes the hosting purchase activity, matched by class name,
								// before verification starts.
								if (mActivity.get() != null && mActivity.get().getClass().getName().contains(
										"GaeaGamePurchaseActivity")) {
									mActivity.get().finish();
								}

								GaeaGameUtil.showProgressDialog("");
								gaeaGooglePayment(purchase, orderInfo);
							} else {
								GaeaLog.i(TAG, "额外参数pay_ext校验失败，疑似被刷单，请注意");
								finish(4002, "pay_ext is not true.");
							}
						}
					}
				}, gaeaOrderId);
	}

	/**
	 * Queries Play for details and owned purchases of every id in mProductIdList, then decides for
	 * each id whether to resubmit or start a new order.
	 */
	final void queryProductInfo() {
		GaeaLog.i(TAG, "Setup successful. Querying inventory.");
		GaeaLog.e(TAG, "queryProductInfo mProductIdList.size():" + mProductIdList.size());
		mHelper.queryInventoryAsync(true, mProductIdList, new IabHelper.QueryInventoryFinishedListener() {
			public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
				GaeaLog.i(TAG, "Query inventory finished. inventory：" + inventory);
				GaeaLog.i(TAG, "Query inventory finished. result：" + result);
				if (result.isFailure()) {
					GaeaLog.e(TAG, "Query inventory failure.data：" + result);
					finish(4002, "pay fail, " + result.getMessage());
					return;
				}
				if (inventory != null) {
					for (final String productId : mProductIdList) {

						GaeaLog.i(TAG, "Query inventory finish, productId：" + productId);

						// 判断商品是否存在
						if (inventory.getSkuDetails(productId) == null || !inventory.hasDetails(productId)) {
							GaeaLog.e(TAG, "Query inventory was failure--. SkuDetails==null");
							finish(4002, "pay fail, google product is not exists");
							// 不继续执行
							return;
						}
						try {
							GaeaLog.i(TAG, "Query inventory was successful--. SkuDetails：" + inventory.getSkuDetails(productId));
							SkuDetails skuDetails = inventory.getSkuDetails(productId);
							GaeaLog.i(TAG, "skuDetails my:" + skuDetails);
							if (skuDetails != null) {
								GaeaLog.i(TAG, "Query inventory was successful skuDetails=====");
								GaeaLog.i(TAG, "skuDetails.getJson():" + skuDetails.getJson());
								GaeaLog.i(TAG, "skuDetails.getDescription():" + skuDetails.getDescription());
								GaeaLog.i(TAG, "skuDetails.getPrice():" + skuDetails.getPrice());
								GaeaLog.i(TAG, "skuDetails.getSku():" + skuDetails.getSku());
								GaeaLog.i(TAG, "skuDetails.getTitle():" + skuDetails.getTitle());
								GaeaLog.i(TAG, "skuDetails.getType():" + skuDetails.getType());
								GaeaLog.i(TAG, "skuDetails.getPriceAmount():" + skuDetails.getPriceAmount());
								GaeaLog.i(TAG, "skuDetails.getCurrency():" + skuDetails.getCurrency());
							}

							final GaeaGameOrderInfo gaeaGameOrderInfo = new GaeaGameOrderInfo();
							gaeaGameOrderInfo.setProductId(productId);

							// 商品的格式化价格,该价格不含税
							String price = skuDetails.getPrice();
							String priceAmount = price.substring(getNumeric(price));
							String priceCurrency = price.substring(0, getNumeric(price));
							GaeaLog.i(TAG, "商品的格式化价格,该价格不含税 货币类型：" + priceAmount);
							GaeaLog.i(TAG, "商品的格式化价格,该价格不含税 货币钱数：" + priceCurrency);
							gaeaGameOrderInfo.setAmount(priceAmount);
							gaeaGameOrderInfo.setCurrency(priceCurrency);

							// These separate values from the details are what the server and
							// AppsFlyer receive as pay_amount and pay_currency.
							String currency = skuDetails.getCurrency();
							String pay_amount = skuDetails.getPriceAmount();
							GaeaLog.i(TAG, "货币类型：" + currency);
							GaeaLog.i(TAG, "货币钱数：" + pay_amount);
							gaeaGameOrderInfo.setPay_amount(pay_amount);
							gaeaGameOrderInfo.setPay_currency(currency);

							// An owned purchase, left unconsumed by an earlier flow, goes straight
							// to server verification; otherwise a normal purchase creates a new
							// order.
							if (inventory.hasPurchase(productId)) {
								Purchase purchase = inventory.getPurchase(productId);
								GaeaLog.i(TAG, "上次掉单的，未消耗的商品的信息：" + purchase.toString());
								GaeaLog.e(TAG, "上次掉单的的 gaeaOrderId：" + purchase.getDeveloperPayload());

								gaeaGooglePayment(purchase, gaeaGameOrderInfo);
							} else {
								if (!isAdditionalOrder) {
									mGaeaPayInfo.setProductId(productId);
									createGaeaOrder(mGaeaPayInfo, gaeaGameOrderInfo);
								}
							}
						} catch (Exception e) {
							// An error for one product is reported with 4002 and passed to the
							// exception handler.
							finish(4002, e.getMessage());
							GaeaGameExceptionUtil.handle(e);

						}
					}

				} else {
					finish(4002, "pay fail, inventory is null");
				}
			}
		});
	}

	/**
	 * Registers a listener that only logs, then asks AppsFlyer to validate and track the purchase
	 * with the Play key, signature, purchase JSON, amount and currency; any exception is logged
	 * and swallowed.
	 */
	public void appsFlyerPay(GaeaGameOrderInfo info, Purchase purchase) {
		try {
			AppsFlyerLib.getInstance().registerValidatorListener(mActivity.get(),
					new AppsFlyerInAppPurchaseValidatorListener() {
						public void onValidateInApp() {
							GaeaGameLogUtil.i(TAG, "Purchase validated successfully");
						}

						public void onValidateInAppFailure(String error) {
							GaeaGameLogUtil.i(TAG, "onValidateInAppFailure called: " + error);
						}
					});

			GaeaLog.i(TAG, "GaeaAdPurcharse google_play_key====" + GaeaConfig.google_play_key);
			GaeaLog.i(TAG, "GaeaAdPurcharse signature====" + purchase.getSignature());
			GaeaLog.i(TAG, "GaeaAdPurcharse purchaseData====" + purchase.getOriginalJson());
			GaeaLog.i(TAG, "GaeaAdPurcharse pay_amount====" + info.getPay_amount());
			GaeaLog.i(TAG, "GaeaAdPurcharse pay_currency====" + info.getPay_currency());
			AppsFlyerLib.getInstance().validateAndTrackInAppPurchase(mActivity.get(), GaeaConfig.google_play_key,
					purchase.getSignature(), purchase.getOriginalJson(), // 支付成功返回的数据
					info.getPay_amount(), info.getPay_currency(), null);

		} catch (Exception e) {
			GaeaGameLogUtil.i(TAG, "appflyer submit purcharse error");
			e.printStackTrace();
		}

	}

	@Override
	public void finish(int code, String message) {
		super.finish(code, message);

		mHelper = null;
	}

	/**
	 * Returns the index of the first digit in str, or -1 if it has none; for "US$4.99" it returns
	 * 3.
	 */
	public int getNumeric(String str) {
		int i;
		for (i = 0; i < str.length(); i++) {
			if (Character.isDigit(str.charAt(i))) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onActivityResult(Context context, int resquestCode, int responseCode, Intent data) {
		super.onActivityResult(context, resquestCode, responseCode, data);

		if (resquestCode == 1001) {
			GaeaGameLogUtil.e("GaeaGoogleInAppPurchaseV3", "执行googlepay onActivityResult方法");
			GaeaGameLogUtil.d("GaeaGoogleInAppPurchaseV3", "onActivityResult(" + resquestCode + "," + responseCode + ")");
			String msg = "";
			try {

				// Any result other than RESULT_OK is treated as a cancel and ends with 4003 and
				// the localized pay_cancel text.
				if (responseCode == Activity.RESULT_OK) {
					if (mHelper != null) {

						// Pass on the activity result to the helper for
						// handling
						if (!mHelper.handleActivityResult(resquestCode, responseCode, data)) {
							GaeaGameLogUtil.e("GaeaGoogleInAppPurchaseV3", "onActivityResult handleActivityResult false ");
							msg = "onActivityResult handleActivityResult false ";
						} else {
							GaeaGameLogUtil.e("GaeaGoogleInAppPurchaseV3", "onActivityResult handleActivityResult true ");

							data.getStringExtra("INAPP_PURCHASE_DATA");
							data.getStringExtra("INAPP_DATA_SIGNATURE");
							return;
						}
					} else {
						// The helper may already be null if finish ran earlier, which leads to the
						// 4002 below.
						msg = GOOGLE_IabHelper_NULL;
					}
				} else {
					GaeaGameLogUtil.e("GaeaGoogleInAppPurchaseV3", "onActivityResult user cancelled");
					finish(4003, GaeaGameStringUtil.resIdtoString("pay_cancel"));
					return;
				}
			} catch (Exception e) {
				GaeaGameLogUtil.e("GaeaGoogleInAppPurchaseV3", "googlepay onActivityResult" + e.getStackTrace());
				msg = e.getMessage();
			}
			finish(4002, msg);
		}
	}

	@Override
	public void startPurCharse(GaeaGamePayInfo paramInfo) {
		super.startPurCharse(paramInfo);
		GaeaGameUtil.showProgressDialog(GaeaGameStringUtil.resIdtoString(mActivity.get(), "loading"));
		GaeaLog.i(TAG, ">>>>>>>>>>>>>>>, ProductId: " + (paramInfo != null ? paramInfo.getProductId() : null));
		GaeaLog.i(TAG, "开始调用googleInAppPurchasev3() 正常支付流程方法");
		if (paramInfo != null) {
			isAdditionalOrder = false;
			mGaeaPayInfo = paramInfo;

			// The product list holds only the requested id, so the inventory query covers just
			// this product.
			mProductIdList = new ArrayList<String>();
			mProductIdList.add(paramInfo.getProductId());

			// 提前下单测试环境
			if (GaeaConfig.pay_channel_id == 15) {
				// Null order info is passed because this path builds its own order info in
				// createGaeaOrder.
				createGaeaOrder(paramInfo, null);
			} else {
				initIabHelper();
			}
		} else {
			finish(4002, "gaeaPayInfo is bull.");
		}

	}

	@Override
	public void startReplacementOrders() {
		super.startReplacementOrders();
		GaeaLog.i(TAG, ">>>>>>>>>>>>>>>");
		GaeaLog.i(TAG, "开始调用google补单的方法");
		// 提前下单测试环境不需要补单
		if (GaeaConfig.pay_channel_id != 15) {
			isAdditionalOrder = true;

			GaeaGameUtil.showProgressDialog("");
			initIabHelper();
		}
	}
}
