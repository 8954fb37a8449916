/*
 * Sends two signed asynchronous POST requests to the game server: one creates a pay order and one
 * looks up a product's price, currency and name. Each method builds its parameters in a TreeMap
 * and signs them with GaeaGameNetUtils.signParam. It hands the result to
 * GaeaGameNetUtils.asyncRequest with an IResultListener. That listener turns the GaeaResponse into
 * a call to the caller's own success or fail callback. A response code of 0 is the only success
 * case, and the needed fields are then read from the response's JSON data object.
 */
package com.welbetec.gaeagame.gaeapay;

import android.content.Context;
import android.os.Message;
import android.support.annotation.Nullable;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.constant.GameURL;
import com.welbetec.gaeagame.base.android.model.GaeaUser;
import com.welbetec.gaeagame.base.android.utils.GaeaGameNetUtils;
import com.welbetec.gaeagame.gaeapay.model.GaeaGamePayInfo;
import com.welbetec.gaeagame.lib.http.GaeaResponse;
import com.welbetec.gaeagame.lib.http.IResultListener;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class GaeaGamePayManager {
    protected static final String TAG = "GaeaGamePayManager";

    /**
     * Receives the outcome of gaeaCreateOrderRequest; onSuccess gets the server message and the
     * server-side order number.
     */
    public interface GaeaCreateOrderListioner {

        void onSuccess(String message, String payOrderNo);

        void onFail(String message);

    }

    /**
     * Sends a signed POST to create an order; the listener, if any, is called on the request
     * callback.
     */
    public static void gaeaCreateOrderRequest(Context context, final GaeaGamePayInfo payInfo,
                                              @Nullable final GaeaCreateOrderListioner listener) {

        // TreeMap iterates keys in ascending order, so signParam sees the parameters in the same
        // order whatever order they are put in.
        Map<String, String> param = new TreeMap<>();

		/* http必须参数 */
        param.put("loginToken", GaeaUser.getInstance().loginToken);
        // loginToken is read from the GaeaUser singleton at call time, so it holds whatever the
        // current user object stores when the order is created.
        param.put("gameId", GaeaConfig.getGameID());

        /* 允许参数 */
		param.put("goodId", payInfo.getProductId());
		param.put("serverId", payInfo.getServerId());
		param.put("roleId", payInfo.getRoleId());
        param.put("gameOrder", payInfo.getGameOrderNo());
        param.put("payExt", payInfo.getPayExt());
        param.put("payChannel", payInfo.getPayChannel());
        GaeaLog.e(TAG, "payInfo.getProductId(): " + payInfo.getProductId());

        // The callback holds the context only weakly, so a pending request does not keep it alive;
        // get() can return null once the context has been collected.
        final WeakReference<Context> contextWeakReference
                = new WeakReference<Context>(context);

        GaeaGameNetUtils.asyncRequest(GameURL.getCreateOrderURL(), GaeaGameNetUtils.signParam(param),
                "POST", new IResultListener() {

                    @Override
                    public void onComplete(GaeaResponse response) {

                        Message msg = new Message();
                        msg.what = 0x05;
                        HashMap<String, Object> temp = new HashMap<>();
                        temp.put("context", contextWeakReference.get());

                        int code = response.getCode();
                        GaeaLog.i(TAG, "codeStr=" + code);

                        String message = response.getMessageCN();
                        GaeaLog.e(TAG, response.getResponseString());
                        GaeaLog.e(TAG, response.getMessageCN());

                        // Without a listener the response is only logged and nothing else happens.
                        if (listener == null) {
                            return;
                        }
                        // Code 0 is success; the order number must be a string field "orderNo" in
                        // a JSON object data payload. A missing field, or data of another type,
                        // throws, and the catch reports the exception message through onFail.
                        if (code == 0) {
                            // onSuccess runs inside this try, so an exception thrown by the
                            // listener's own onSuccess also ends in a call to onFail.
                            try {
                                JSONObject data = (JSONObject) response.getData();
                                String payOrderNo = data.getString("orderNo");

                                listener.onSuccess(message, payOrderNo);
                            } catch (Exception e) {
                                e.printStackTrace();
                                GaeaLog.i(TAG, e.getMessage());

                                listener.onFail(e.getMessage());
                            }

                        } else {
                            GaeaLog.i(TAG, message);
                            listener.onFail(message);
                        }
                    }

                    @Override
                    public void onIOException(IOException e) {
                        if (listener != null) {
                            listener.onFail(e.getMessage());
                        }
                    }

                });
    }

    /**
     * Receives the outcome of gaeaGetGoodInfo; onSuccess gets the message plus the price, currency
     * code and product name as strings.
     */
    public interface GaeaGetGoodInfoListioner {

        void onSuccess(String message, String price, String currencyType, String productName);

        void onFail(String message);

    }

    /**
     * Looks up price, currency and name for one product; all three fields must be present in the
     * data object or onFail is called with the error.
     */
    public static void gaeaGetGoodInfo(String gameId, String goodId,
                                       final GaeaGetGoodInfoListioner listener) {

        // Only gameId and goodId are sent here, with no login token, unlike the order request.
        Map<String, String> param = new TreeMap<>();
		/* http必须参数 */
        param.put("gameId", gameId);
        param.put("goodId", goodId);

        GaeaGameNetUtils.asyncRequest(GameURL.geGoodInfoURL(), GaeaGameNetUtils.signParam(param),
                "POST", new IResultListener() {

                    @Override
                    public void onComplete(GaeaResponse response) {

                        int code = response.getCode();
                        GaeaLog.i(TAG, "codeStr=" + code);

                        String message = response.getMessageCN();
                        GaeaLog.e(TAG, response.getResponseString());
                        GaeaLog.e(TAG, response.getMessageCN());

                        // One try wraps both branches. A missing "price", "currency" or "name"
                        // key, a non-object data payload, or an exception from the listener's
                        // onSuccess is therefore reported through onFail.
                        try {
                            if (code == 0) {
                                JSONObject data = (JSONObject) response.getData();

                                GaeaLog.i(TAG, "data=" + data.toString());

                                listener.onSuccess(response.getMessageCN(), data.getString("price"),
                                        data.getString("currency"),data.getString("name"));
                            } else {
                                listener.onFail(response.getMessageCN());
                                GaeaLog.i(TAG, message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                            listener.onFail(e.getMessage());
                        }
                    }

                    @Override
                    public void onIOException(IOException e) {
                        // listener is called here without a null check, so callers must pass a
                        // non-null listener.
                        listener.onFail(e.getMessage());
                    }

                });
    }
}
