/*
 * Sends account login, registration, social or guest login and password-reset requests to the
 * server and turns each reply into callbacks for the caller. The login and registration methods
 * store the caller's listener and dialog in static fields, show a progress dialog, and post
 * sorted, signed parameters asynchronously. On success they copy the returned guid and loginToken
 * into static fields of GaeaGame, save the account locally and post follow-up messages to
 * GaeaGame.GaeaGameHandler. Outcomes reach the listener through mHandler: message 2 hands off the
 * stored dialog, then 0 or 1 calls onSuccess or onError once and clears the listener. Because
 * these fields are shared, a request started before an earlier one finishes replaces the listener
 * and dialog that the earlier reply will use.
 */
package com.welbetec.gaeagame.login;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.IGaeaLoginCenterListener;
import com.welbetec.gaeagame.base.android.constant.GameURL;
import com.welbetec.gaeagame.base.android.utils.GaeaGameADUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameNetUtils;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameToastUtil;
import com.welbetec.gaeagame.base.gaeagameaccount.GaeaGameAccountManager;
import com.welbetec.gaeagame.base.gaeagameaccount.dao.GaeaUserEntityRq;
import com.welbetec.gaeagame.base.sqlite.GaeaGameSharedPreferencesUtil;
import com.welbetec.gaeagame.lib.http.GaeaResponse;
import com.welbetec.gaeagame.lib.http.IResultListener;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: GaeaGameAccountLoginManager
 * @Description: 登录、注册的内部控制类
 */
public class GaeaGameAccountLoginManager {
    static final String TAG = GaeaGameAccountLoginManager.class.getSimpleName();
    /** 登录 */
    private static final String INTERFACE_LOGIN = "login";
    /** 注册 */
    private static final String INTERFACE_REGIST = "regist";
    /** 绑定 */
    private static final String INTERFACE_BIND = "bind";
    /** 游客注册 */
    private static final String INTERFACE_FASEREGIST = "faseRegist";
    /**
     * Listener for the request in flight, set by each login or registration call and cleared after
     * the first success or error is delivered, so later outcome messages for the same request
     * reach no one.
     */
    static IGaeaLoginCenterListener iGaeaLoginCenterListener;
    /**
     * Dialog to close after a successful reply; message 2 hands it on and clears it, while error
     * paths leave it set until the next request overwrites it.
     */
    static Dialog iNeedDismissDialog;
    /**
     * Login type of the latest gaeaFastRegist call; its callbacks read this field when the reply
     * arrives, so a newer call changes the type an older reply reports.
     */
    static String jointLoginType;

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * first loads this class, and outcomes are handled there in the order they were posted.
     */
    static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Codes 0 (success) and 1 (error) carry a Map with type, message and data strings;
            // code 2 carries no payload and only hands off the stored dialog.
            switch (msg.what) {
                case 0:
                    // The null check plus the reset below make delivery one-shot: a second 0 or 1
                    // for the same request finds no listener and does nothing.
                    if (null != iGaeaLoginCenterListener) {
                        Map result = (Map) (msg.obj);
                        // After onSuccess returns, additionalOrders runs with GaeaGame.CONTEXT,
                        // not the context of the request; nothing of the kind runs on error.
                        iGaeaLoginCenterListener.onSuccess((String) result.get("type"), (String) result.get("message"), (String) result.get("data"));
                        iGaeaLoginCenterListener = null;
                        /** 联运订单 */
                        additionalOrders (GaeaGame.CONTEXT);
                    }
                    break;
                case 1:
                    if (null != iGaeaLoginCenterListener) {
                        Map result = (Map) (msg.obj);
                        iGaeaLoginCenterListener.onError((String) result.get("type"), (String) result.get("message"), (String) result.get("data"));
                        iGaeaLoginCenterListener = null;
                    }
                    break;
                case 2:
                    // The dialog is passed to GaeaGame.GaeaGameHandler under its own code 2 rather
                    // than dismissed here, and GaeaGameLoginRegist.gaeaGameLoginRegist is cleared
                    // with it.
                    if (null != iNeedDismissDialog) {
                        Message dismissMsg = new Message();
                        dismissMsg.what = 2;
                        dismissMsg.obj = iNeedDismissDialog;
                        GaeaGame.GaeaGameHandler.sendMessage(dismissMsg);
                        GaeaGameLoginRegist.gaeaGameLoginRegist = null;
                        iNeedDismissDialog = null;
                    }
                    break;
            }
        }
    };

    /**
     * Looks up GaeaGamePay by name and calls its static additionalOrders(Context) by reflection,
     * so this class compiles without that one; if the class or method is absent, or the call
     * throws, the exception is only printed.
     */
    static void additionalOrders (Context context) {
        if (!TextUtils.isEmpty("com.welbetec.gaeagame.gaeapay.GaeaGamePay")) {
            try {
                Class<?> gamePay = Class.forName("com.welbetec.gaeagame.gaeapay.GaeaGamePay");
                Method checkOrderMethod = gamePay.getMethod("additionalOrders", Context.class);
                // A null target works only for a static method; otherwise invoke throws and the
                // catch below prints it.
                checkOrderMethod.invoke(null, context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * gaealogin request
     *
     * @param context
     * @param _userEntity
     * @param d
     */
    public static void gaeaLoginRequest(Context context, GaeaUserEntityRq _userEntity, final Dialog d, @Nullable IGaeaLoginCenterListener listener) {
        // Only a weak reference is kept for the callbacks, so reference.get() may return null once
        // the caller's context is collected, and each use below then passes null on.
        final WeakReference<Context> reference = new WeakReference<Context>(context);
        GaeaGameUtil.showProgressDialog(GaeaGameStringUtil.resIdtoString(reference.get(), "login_isloging"));
        // TreeMap keeps keys sorted, so signParam receives gameId, password and username in that
        // fixed alphabetical order.
        Map<String, String> params = new TreeMap<String, String>();
        params.put("username", _userEntity.getName());
        params.put("password", _userEntity.getPwd());
        params.put("gameId", GaeaConfig.getGameID());
        final GaeaUserEntityRq userEntity = _userEntity;
        // Stored before the request is sent, so the callbacks and mHandler use this call's
        // listener and dialog unless another request replaces them first.
        iGaeaLoginCenterListener = listener;
        iNeedDismissDialog = d;
        GaeaGameNetUtils.asyncRequest(GameURL.getLoginURL(), GaeaGameNetUtils.signParam(params), "POST",
                new IResultListener() {
                    // Text to toast once handling ends; success clears it and the catch replaces
                    // it, so the toast shows only failure text.
                    String message = "";

                    @Override
                    public void onComplete(GaeaResponse gaeaResponse) {
                        int code = gaeaResponse.getCode();
                        GaeaLog.i(TAG, "codeStr=" + code);
                        message = gaeaResponse.getMessageCN();
                        try {
                            // Code 0 is the only success; any other code sends error message 1
                            // with the server's text and empty data.
                            if (code == 0) {
                                // The cast and getString calls throw if data is not a JSONObject
                                // or lacks guid, loginToken or account_type; the catch then
                                // reports an error even though earlier steps such as dataToUser
                                // already ran.
                                JSONObject data = (JSONObject) (gaeaResponse.getData());
                                GaeaGameAccountManager.dataToUser(data);
                                GaeaGame.LOGIN_AUTH_USERID = data.getString("guid");
                                GaeaGame.LOGIN_AUTH_TOKEN = data.getString("loginToken");
                                // The data handed to the listener is a JSON object with user_id
                                // and sign, e.g. guid 123 and token abc become user_id "123" and
                                // sign "abc".
                                JSONObject loginData = new JSONObject();
                                loginData.put("user_id", GaeaGame.LOGIN_AUTH_USERID);
                                loginData.put("sign", GaeaGame.LOGIN_AUTH_TOKEN);
                                GaeaGame.LOGIN_AUTH_DATA = loginData.toString();
                                // Message 10 is posted only after LOGIN_AUTH_USERID,
                                // LOGIN_AUTH_TOKEN and LOGIN_AUTH_DATA are all set.
                                GaeaGame.GaeaGameHandler.sendEmptyMessage(10);
                                // Saves under type "gaea" with the entered name as both stored
                                // names and the entered password, tagged INTERFACE_LOGIN.
                                GaeaGameAccountManager.saveDataToSql("gaea", userEntity.getName(), userEntity.getName(),
                                        userEntity.getPwd(), data.getString("account_type"), INTERFACE_LOGIN);
                                // Posted to mHandler before the success message, so the dialog
                                // hand-off is queued ahead of onSuccess.
                                mHandler.sendEmptyMessage(2);
                                GaeaGameAccountManager.showLoginToast(reference.get(), GaeaGameStringUtil.resIdtoString(reference.get(), "welcome") + " " + userEntity.getName(), 0, 0);
                                // Message 7 carries the context, which is null if it has already
                                // been collected.
                                Message showDialogMsg = new Message();
                                showDialogMsg.obj = reference.get();
                                showDialogMsg.what = 7;
                                GaeaGame.GaeaGameHandler.sendMessage(showDialogMsg);
                                GaeaGameADUtil.setLoginEvent(reference.get(), "gaea");
                                Message msgData = Message.obtain();
                                msgData.what = 0;
                                Map result = new HashMap();
                                result.put("type", "gaea");
                                result.put("message", message);
                                result.put("data", GaeaGame.LOGIN_AUTH_DATA);
                                msgData.obj = result;
                                mHandler.sendMessage(msgData);
                                // Clearing the text keeps the toast below from showing on success.
                                message = "";
                            } else {
                                Message msgData = Message.obtain();
                                msgData.what = 1;
                                Map result = new HashMap();
                                result.put("type", "gaea");
                                result.put("message", message);
                                result.put("data", "");
                                msgData.obj = result;
                                mHandler.sendMessage(msgData);
                            }
                        } catch (Exception e) {
                            // Steps done before the throw, such as the saved account or posted
                            // messages, are not undone; only an error message 1 with the exception
                            // text follows.
                            e.printStackTrace();
                            message = e.getMessage();
                            Message msgData = Message.obtain();
                            msgData.what = 1;
                            Map result = new HashMap();
                            result.put("type", "gaea");
                            result.put("message", e.getMessage());
                            result.put("data", "");
                            msgData.obj = result;
                            mHandler.sendMessage(msgData);
                        }
                        // TextUtils.isEmpty is also true for null, so an exception without a
                        // message shows no toast.
                        if (!TextUtils.isEmpty(message)) {
                            GaeaGameToastUtil.ShowLongInfo(message);
                        }
                        // Reached on every onComplete path, so progress closes whether the reply
                        // succeeded, failed or threw.
                        GaeaGameUtil.dismissProgressDialog();
                    }

                    @Override
                    public void onIOException(IOException e) {
                        // A transport failure closes progress and reports an error, but shows no
                        // toast and leaves iNeedDismissDialog set.
                        GaeaGameUtil.dismissProgressDialog();
                        Message msgData = Message.obtain();
                        msgData.what = 1;
                        Map result = new HashMap();
                        result.put("type", "gaea");
                        result.put("message", e.getMessage());
                        result.put("data", "");
                        msgData.obj = result;
                        mHandler.sendMessage(msgData);
                    }
                });
    }

    /**
     * gaearegist request
     *
     * @param _userEntity
     * @param context
     * @param d
     * @param listener
     */
    public static void gaeaRegistRequest(Context context, GaeaUserEntityRq _userEntity, final Dialog d, IGaeaLoginCenterListener listener) {
        // Follows the flow of gaeaLoginRequest with the register URL, the result type "regist" and
        // the INTERFACE_REGIST tag.
        final WeakReference<Context> reference = new WeakReference<Context>(context);
        GaeaGameUtil.showProgressDialog(GaeaGameStringUtil.resIdtoString(reference.get(), "on_regist"));
        Map<String, String> params = new TreeMap<String, String>();
        params.put("username", _userEntity.getName());
        params.put("password", _userEntity.getPwd());
        params.put("gameId", GaeaConfig.getGameID());
        final GaeaUserEntityRq userEntity = _userEntity;
        iGaeaLoginCenterListener = listener;
        iNeedDismissDialog = d;
        GaeaGameNetUtils.asyncRequest(GameURL.getRegisterURL(), GaeaGameNetUtils.signParam(params), "POST", new IResultListener() {
            String message = "";

            @Override
            public void onComplete(GaeaResponse gaeaResponse) {
                // Here the code and message are read inside the try, so a failure while reading
                // them also reaches the catch.
                try {
                    int code = gaeaResponse.getCode();
                    GaeaLog.i(TAG, "codeStr=" + code);
                    message = gaeaResponse.getMessageCN();
                    GaeaLog.i(TAG, "code=" + code + ";message=" + message);
                    if (code == 0) {
                        JSONObject data = (JSONObject) (gaeaResponse.getData());
                        GaeaGameAccountManager.dataToUser(data);
                        GaeaGame.LOGIN_AUTH_USERID = data.getString("guid");
                        GaeaGame.LOGIN_AUTH_TOKEN = data.getString("loginToken");
                        JSONObject loginData = new JSONObject();
                        try {
                            loginData.put("user_id", GaeaGame.LOGIN_AUTH_USERID);
                            loginData.put("sign", GaeaGame.LOGIN_AUTH_TOKEN);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        GaeaGame.LOGIN_AUTH_DATA = loginData.toString();
                        // Saved before message 10 is posted, the reverse of the login order; both
                        // still precede the success message.
                        GaeaGameAccountManager.saveDataToSql("gaea", userEntity.getName(), userEntity.getName(),
                                userEntity.getPwd(), data.getString("account_type"), INTERFACE_REGIST);
                        GaeaGame.GaeaGameHandler.sendEmptyMessage(10);
                        mHandler.sendEmptyMessage(2);
                        Message msgLoad = new Message();
                        msgLoad.obj = reference.get();
                        msgLoad.what = 7;
                        GaeaGame.GaeaGameHandler.sendMessage(msgLoad);
                        // The welcome text uses loginAccount from the reply rather than the
                        // entered name; a missing loginAccount throws after the account was saved
                        // and the dialog message was posted.
                        GaeaGameAccountManager.showLoginToast(reference.get(), GaeaGameStringUtil.resIdtoString(reference.get(), "welcome") + " " + data.getString("loginAccount"), 0, 0);
                        GaeaGameADUtil.setRegistEvent(reference.get(), "gaea");
                        Message msgData = Message.obtain();
                        msgData.what = 0;
                        Map result = new HashMap();
                        // The listener sees type "regist" for success and for every failure, not
                        // "gaea".
                        result.put("type", "regist");
                        result.put("message", message);
                        result.put("data", GaeaGame.LOGIN_AUTH_DATA);
                        msgData.obj = result;
                        mHandler.sendMessage(msgData);
                        message = "";
                    } else {
                        Message msgData = Message.obtain();
                        msgData.what = 1;
                        Map result = new HashMap();
                        result.put("type", "regist");
                        result.put("message", message);
                        result.put("data", "");
                        msgData.obj = result;
                        mHandler.sendMessage(msgData);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    message = e.getMessage();
                    Message msgData = Message.obtain();
                    msgData.what = 1;
                    Map result = new HashMap();
                    result.put("type", "regist");
                    result.put("message", e.getMessage());
                    // Unlike the other error paths, data here is LOGIN_AUTH_DATA, which holds
                    // whatever this call or an earlier login last assigned.
                    result.put("data", GaeaGame.LOGIN_AUTH_DATA);
                    msgData.obj = result;
                    mHandler.sendMessage(msgData);
                }
                if (!TextUtils.isEmpty(message)) {
                    GaeaGameToastUtil.ShowLongInfo(message);
                }
                GaeaGameUtil.dismissProgressDialog();
            }

            @Override
            public void onIOException(IOException e) {
                GaeaGameUtil.dismissProgressDialog();
                Message msgData = Message.obtain();
                msgData.what = 1;
                Map result = new HashMap();
                result.put("type", "regist");
                result.put("message", e.getMessage());
                result.put("data", "");
                msgData.obj = result;
                mHandler.sendMessage(msgData);
            }
        });
    }

    /**
     * Signs in through the social login URL for the entity's joint type, sending the device id as
     * udid. The device id must not be null, since its equals check runs first.
     */
    public static void gaeaFastRegist(Context context, GaeaUserEntityRq _userEntity, Dialog d, final IGaeaLoginCenterListener listener) {
        final WeakReference<Context> reference = new WeakReference<Context>(context);
        GaeaGameUtil.showProgressDialog(GaeaGameStringUtil.resIdtoString(reference.get(), "login_isloging"));
        // Saved before the device check; a null type throws at the joint check below.
        jointLoginType = _userEntity.getType();
        /** 获取IMEI */
        String imeiID = GaeaGameUtil.getLocalDeviceId(reference.get());
        // known placeholder device ids are refused
        if (imeiID.equals("352005048247251") || imeiID.equals("000000000000000")) {
            // A refused id ends the call here: progress closes, the alert shows and no listener or
            // dialog is stored, so the caller gets no callback.
            GaeaGameUtil.dismissProgressDialog();
            GaeaGameAccountManager.accountShowAlert(reference.get());
        } else {
            Map<String, String> params = new TreeMap<String, String>();
            params.put("username", _userEntity.getName());

            // Type "guest" is sent as joint "imei"; any other type is sent unchanged.
            if (jointLoginType.equals("guest")) {
                params.put("joint", "imei");
            } else {
                params.put("joint", jointLoginType);
            }
            params.put("gameId", GaeaConfig.getGameID());

            params.put("udid", imeiID);

            // 判断绑定接口是否被调用
            if (_userEntity.getUser_id() != null && jointLoginType.equals("guest")) {
                // Only while the stored flag is false, the passed guid goes as ogid and both
                // username and entity name become the device id, e.g. user_id "42" and device id D
                // give ogid "42" and username D.
                if (!GaeaGameSharedPreferencesUtil.getBingoGid(context)) {
                    GaeaLog.i(TAG, "userId : " + _userEntity.getUser_id());
                    params.put("ogid", _userEntity.getUser_id());// 代表登录时传入的guid
                    _userEntity.setName(imeiID);
                    params.put("username", imeiID);
                }
            }
            // Stored only after the device check passed.
            iGaeaLoginCenterListener = listener;
            iNeedDismissDialog = d;
            final GaeaUserEntityRq userEntity = _userEntity;
            GaeaGameNetUtils.asyncRequest(GameURL.getSocialLoginURL(), GaeaGameNetUtils.signParam(params), "POST", new IResultListener() {
                String message = "";

                @Override
                public void onComplete(GaeaResponse gaeaResponse) {
                    int code = gaeaResponse.getCode();
                    GaeaLog.i(TAG, "codeStr=" + code);
                    message = gaeaResponse.getMessageCN();
                    try {
                        if (code == 0) {
                            JSONObject data = (JSONObject) (gaeaResponse.getData());
                            GaeaGameAccountManager.dataToUser(data);
                            GaeaGame.LOGIN_AUTH_USERID = data.getString("guid");
                            GaeaGame.LOGIN_AUTH_TOKEN = data.getString("loginToken");
                            // Set after every successful reply here, whatever the type, so no
                            // later guest call sends ogid.
                            GaeaGameSharedPreferencesUtil.setBingoGid(reference.get(), true);
                            // A firstLogin of 1 records a register event; any other value or a
                            // missing key records a login event, and a non-integer value throws
                            // into the catch.
                            if (data.has("firstLogin")) {
                                if (data.getInt("firstLogin") == 1) {
                                    GaeaGameADUtil.setRegistEvent(reference.get(), jointLoginType);
                                } else {
                                    GaeaGameADUtil.setLoginEvent(reference.get(), jointLoginType);
                                }
                            } else {
                                GaeaGameADUtil.setLoginEvent(reference.get(), jointLoginType);
                            }
                            // In this path the dialog message is posted before the auth data is
                            // built, still ahead of the success message.
                            mHandler.sendEmptyMessage(2);
                            JSONObject loginData = new JSONObject();
                            try {
                                loginData.put("user_id", GaeaGame.LOGIN_AUTH_USERID);
                                loginData.put("sign", GaeaGame.LOGIN_AUTH_TOKEN);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            GaeaGame.LOGIN_AUTH_DATA = loginData.toString();
                            GaeaGame.GaeaGameHandler.sendEmptyMessage(10);
                            String accountType = data.getString("account_type");
                            // account_type must be a decimal integer string; otherwise parseInt
                            // throws and the catch reports an error after the flag and dialog
                            // message were already set.
                            int accountTypeValue = Integer.parseInt(accountType);
                            String loginType = jointLoginType;
                            String name = userEntity.getName();
                            // Type 4 greets and saves with the reply's email, tagged
                            // INTERFACE_BIND; other types use guest text plus the guid for guests
                            // or the entity's nick name, tagged INTERFACE_FASEREGIST.
                            if (accountTypeValue == 4) {
                                GaeaGameAccountManager.showLoginToast(reference.get(), GaeaGameStringUtil.resIdtoString(reference.get(), "welcome") + " " + data.getString("email"), 0, 0);
                                // The login token goes where the other paths save the password.
                                GaeaGameAccountManager.saveDataToSql(loginType, data.getString("email"), name,
                                        GaeaGame.LOGIN_AUTH_TOKEN, accountType, INTERFACE_BIND);
                            } else {
                                StringBuilder builder = new StringBuilder();
                                if ("guest".equals(jointLoginType)) {
                                    // e.g. guid 42 yields the "guest" resource text, a space, then
                                    // 42.
                                    builder.append(GaeaGameStringUtil.resIdtoString(reference.get(), "guest") + " ").append(GaeaGame.LOGIN_AUTH_USERID);
                                } else {
                                    builder.append(userEntity.getNick_name());
                                }
                                GaeaGameAccountManager.showLoginToast(reference.get(), GaeaGameStringUtil.resIdtoString(reference.get(), "welcome") + builder, 0, 0);
                                GaeaGameAccountManager.saveDataToSql(loginType, builder.toString(), name,
                                        GaeaGame.LOGIN_AUTH_TOKEN, accountType, INTERFACE_FASEREGIST);
                            }

                            Message msgLoad = new Message();
                            msgLoad.obj = reference.get();
                            msgLoad.what = 7;
                            GaeaGame.GaeaGameHandler.sendMessage(msgLoad);
                            Message msgData = Message.obtain();
                            msgData.what = 0;
                            Map result = new HashMap();
                            // Reports jointLoginType, so guests see "guest" even though "imei" was
                            // sent.
                            result.put("type", jointLoginType);
                            result.put("message", message);
                            result.put("data", GaeaGame.LOGIN_AUTH_DATA);
                            msgData.obj = result;
                            mHandler.sendMessage(msgData);
                            message = "";
                        } else {
                            Message msgData = Message.obtain();
                            msgData.what = 1;
                            Map result = new HashMap();
                            result.put("type", jointLoginType);
                            result.put("message", message);
                            result.put("data", "");
                            msgData.obj = result;
                            mHandler.sendMessage(msgData);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        message = e.getMessage();
                        Message msgData = Message.obtain();
                        msgData.what = 1;
                        Map result = new HashMap();
                        result.put("type", jointLoginType);
                        result.put("message", e.getMessage());
                        result.put("data", "");
                        msgData.obj = result;
                        mHandler.sendMessage(msgData);
                    }

                    if (!TextUtils.isEmpty(message)) {
                        GaeaGameToastUtil.ShowLongInfo(message);
                    }
                    GaeaGameUtil.dismissProgressDialog();
                }

                @Override
                public void onIOException(IOException e) {
                    // Same handling as the login path: progress closes, an error is reported, no
                    // toast shows.
                    GaeaGameUtil.dismissProgressDialog();
                    Message msgData = Message.obtain();
                    msgData.what = 1;
                    Map result = new HashMap();
                    result.put("type", jointLoginType);
                    result.put("message", e.getMessage());
                    result.put("data", "");
                    msgData.obj = result;
                    mHandler.sendMessage(msgData);
                }
            });
        }
    }

    /**
     * Asks the server to reset the password for the given email and reports the outcome only
     * through a toast of the server's message.
     */
    public static void gaeaMissPwd(Context context, String email, final IGaeaLoginCenterListener listener) {
        final WeakReference<Context> reference = new WeakReference<Context>(context);
        GaeaGameUtil.showProgressDialog(GaeaGameStringUtil.resIdtoString(reference.get(), "on_send"));
        Map<String, String> params = new TreeMap<String, String>();
        // Only the email is signed and sent, with no gameId.
        params.put("email", email);
        GaeaGameNetUtils.asyncRequest(GameURL.getResetPasswordURL(), GaeaGameNetUtils.signParam(params), "POST", new IResultListener() {
            @Override
            public void onComplete(GaeaResponse gaeaResponse) {
                Message msg = new Message();
                msg.what = 5;
                Map theContext = new HashMap();
                theContext.put("context", reference.get());
                int code = gaeaResponse.getCode();
                GaeaLog.i(TAG, "codeStr=" + code);
                String message = gaeaResponse.getMessageCN();
                GaeaLog.i(TAG, "message=" + message);
                // The toast shows for any code, success or failure, whenever the server's message
                // is non-empty.
                if (!TextUtils.isEmpty(gaeaResponse.getMessageCN())) {
                    GaeaGameToastUtil.ShowLongInfo(gaeaResponse.getMessageCN());
                }
                GaeaGameUtil.dismissProgressDialog();
            }

            @Override
            public void onIOException(IOException e) {
                // A transport failure only closes progress, with no toast.
                GaeaGameUtil.dismissProgressDialog();
            }
        });
    }
}
