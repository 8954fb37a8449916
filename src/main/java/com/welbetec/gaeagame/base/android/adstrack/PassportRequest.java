/*
 * Runs SDK initialisation by sending a signed POST with the game ID, device ID and current
 * timestamp. The network callback applies the returned JSON as configuration and turns each
 * outcome into code 0 (success) or 1 (failure). It posts that code to a main-looper Handler, which
 * reports to the listener stored by init and then clears it. The static listener is the only state
 * the request and the Handler share.
 */
package com.welbetec.gaeagame.base.android.adstrack;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.IGaeaCallbackListener;
import com.welbetec.gaeagame.base.android.constant.GameURL;
import com.welbetec.gaeagame.base.android.utils.GaeaGameNetUtils;
import com.welbetec.gaeagame.base.android.utils.GaeaGameToastUtil;
import com.welbetec.gaeagame.lib.http.GaeaResponse;
import com.welbetec.gaeagame.lib.http.IResultListener;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.io.IOException;
import java.util.TreeMap;

import org.json.JSONObject;

public class PassportRequest {

    private static final String TAG = "PassportRequest";


    public static void init(final IGaeaCallbackListener iGaeaCallbackListener) {

        // A TreeMap keeps the keys sorted, so signParam always receives them in the order gameId,
        // timestamp, udid.
        TreeMap<String, String> map = new TreeMap<>();
        map.put("gameId", GaeaConfig.getGameID());
        String deviceId = GaeaGameUtil.getLocalDeviceId(GaeaConfig.getContext());
        // This throws before the listener is stored or any request is sent, so the caller gets the
        // exception and no callback runs.
        if (deviceId == null) {
            throw new NullPointerException("GataDeviceid is null");
        }
        map.put("udid", deviceId);
        map.put("timestamp", System.currentTimeMillis() + "");
        // Storing the listener in a static field means a second init call before the first
        // finishes replaces it, and only the newer listener hears any later result.
        PassportRequest.iGaeaCallbackListener = iGaeaCallbackListener;
        GaeaGameNetUtils.asyncRequest(GameURL.getInitURL(), GaeaGameNetUtils.signParam(map),
                "POST", new IResultListener() {
                    @Override
                    public void onComplete(GaeaResponse response) {
                        // A successful response still counts as a failure unless its data is a
                        // JSONObject; any other data goes to the else branch with the response
                        // message.
                        if (response.getSuccess()) {
                            Object obj = response.getData();
                            GaeaLog.i(TAG, response.getResponseString());
                            if (obj != null && obj instanceof JSONObject) {
                                GaeaLog.i(TAG, response.getData().toString());
                                // A false return means the configuration was not applied, which is
                                // reported as code 1 with a fixed message.
                                boolean ret_flag = GaeaConfig.setConfigurationParameters((JSONObject) response.getData());
                                Message msg = Message.obtain();
                                if (ret_flag) {
                                    msg.what = 0;
                                    msg.obj = "Init Success";
                                } else {
                                    msg.what = 1;
                                    msg.obj = "Init Failure";
                                }
                                mHandler.sendMessage(msg);
                            } else {
                                Message msg = Message.obtain();
                                msg.what = 1;
                                msg.obj = response.getMessage();
                                mHandler.sendMessage(msg);
                            }
                        } else {
                            // On server-side failure the Chinese message is shown as a short
                            // toast, while the listener receives the other message text.
                            GaeaGameToastUtil.ShowShortInfo(response.getMessageCN());
                            Message msg = Message.obtain();
                            msg.what = 1;
                            msg.obj = response.getMessage();
                            mHandler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onIOException(IOException e) {
                        Message msg = Message.obtain();
                        msg.what = 1;
                        // The exception message can be null, in which case onError receives a null
                        // string.
                        msg.obj = e.getMessage();
                        mHandler.sendMessage(msg);
                    }
                });
    }

    /**
     * Bound to the main Looper, so the listener is called on the UI thread.
     */
    static Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes other than 0 and 1 are ignored.
            switch (msg.what) {
                // 初始化成功
                case 0:
                    if (iGaeaCallbackListener != null) {
                        iGaeaCallbackListener.onSuccess((String) msg.obj);
                        // Clearing the field makes each init produce at most one callback, so any
                        // later message finds null and is dropped.
                        iGaeaCallbackListener = null;
                    }
                    break;
                // 初始化失败
                case 1: {
                    if (iGaeaCallbackListener != null) {
                        // Every failure reaches the listener with code -1, whatever its cause.
                        iGaeaCallbackListener.onError(-1, (String) msg.obj);
                        iGaeaCallbackListener = null;
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    static IGaeaCallbackListener iGaeaCallbackListener;
}
