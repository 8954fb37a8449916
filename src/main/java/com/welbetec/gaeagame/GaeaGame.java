/*
 * Static entry point that hands each game-facing call to the SDK's base module or to its separate
 * login, pay and share modules, adding almost no logic of its own. Setup runs through init, which
 * starts the base module, then login, then pay, in that order. Activity results fan out to pay,
 * share and the base module in turn. Nothing here holds state: the only value returned without
 * delegating is the SKU list read straight from GaeaConfig.
 */
package com.welbetec.gaeagame;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Window;

import com.facebook.CallbackManager;
import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.GameUtils;
import com.welbetec.gaeagame.base.android.IGaeaCallbackListener;
import com.welbetec.gaeagame.base.android.IGaeaLoginCenterListener;
import com.welbetec.gaeagame.base.android.utils.GaeaGameRhelperUtil;
import com.welbetec.gaeagame.gaeapay.GaeaGamePay;
import com.welbetec.gaeagame.lib.log.GaeaLog;
import com.welbetec.gaeagame.login.GaeaGameLogin;
import com.welbetec.gaeagame.share.GaeaGameShare;

import java.util.ArrayList;

/**
 * 小盖海外SDK中转类
 */
public class GaeaGame {
    /**
     * Used only to tag the debug log in gaeaPay.
     */
    private static final String TAG = GaeaGame.class.getSimpleName();

    /**
     * The dialog comes back as GameUtils builds it; showing and dismissing it is left to the
     * caller.
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        return GameUtils.createLoadingDialog(context, msg);
    }

    /**
     * Server and role identifiers reach the base module unchanged and in the same order.
     */
    public static void createUserCenter(Context context, String serverId, String serverName,
                                        String roleId, String roleName) {
        com.welbetec.gaeagame.base.android.GaeaGame.createUserCenter(context, serverId, serverName, roleId, roleName);
    }

    /**
     * 设置SDK的log开关，true为开
     */
    public static void enableDebugLogging(boolean enabled) {
        com.welbetec.gaeagame.base.android.GaeaGame.enableDebugLogging(enabled);
    }

    /**
     * 独占广告游戏入口
     *  @param activity            上下文
     * @param eventName          事件名称
     * @param serverId           服务器ID
     * @param roleId             角色ID
     * @param level              等级
     */
    public static void gaeaAdPlayGame(Context activity, String eventName, String serverId,
                                      String roleId, String level) {
        // All five arguments are forwarded unchanged, in the order they arrive.
        com.welbetec.gaeagame.base.android.GaeaGame
                .gaeaAdPlayGame(activity, eventName, serverId, roleId, level);
    }

    /**
     * Gaea 填写的 活动功能，必须在activity的onActivityResult方法中调用
     */
    public static void gaeaOnActivityResult(Context mContext, int requestCode, int resultCode, Intent data) {
        // Passes null for the CallbackManager, so the base module receives no Facebook callback
        // manager through this overload.
        gaeaOnActivityResult(mContext, requestCode, resultCode, data, null);
    }

    /**
     * Gaea 填写的 活动功能，必须在activity的onActivityResult方法中调用
     */
    public static void gaeaOnActivityResult(Context mContext, int requestCode, int resultCode, Intent data,
                                            CallbackManager callbackManager) {
        // Every request code goes to all three handlers in the order pay, share, base. No
        // filtering happens here, so one result reaches every module.
        GaeaGamePay.onActivityResult(mContext, requestCode, resultCode, data);
        GaeaGameShare.gaeaOnActivityResult(mContext, requestCode, resultCode, data);
        com.welbetec.gaeagame.base.android.GaeaGame.gaeaOnActivityResult(mContext, requestCode, resultCode, data, callbackManager);
    }

    /**
     * 海外SDK支付接口
     *
     * @param activity
     * @param mCpOrderId     cp订单号
     * @param mBody          商品描述
     * @param mProductId     商品id
     * @param mGaeaYourExtra 透传参数
     * @param mTotalPrice    商品价格
     * @param cb             支付回调
     */
    public static void gaeaPay(Context activity, String mCpOrderId, String mBody, String mProductId,
                               String mGaeaYourExtra, String mTotalPrice, IGaeaCallbackListener cb) {
        GaeaLog.d(TAG, ">>>>>>>>>>>>, gaeaPay.productId: " + mGaeaYourExtra);
        // The seven arguments are forwarded unchanged; the outcome arrives through cb, since this
        // method returns nothing.
        GaeaGamePay.gaeaPay(activity, mCpOrderId, mBody, mProductId, mGaeaYourExtra, mTotalPrice, cb);
    }

    /**
     * 获取资源id
     *
     * @param context
     * @param str
     */
    public static int getDrawableResIDByName(Context context, String str) {
        // The name-to-id lookup is done entirely by GaeaGameRhelperUtil; str is the drawable's
        // resource name.
        return GaeaGameRhelperUtil.getDrawableResIDByName(context, str);
    }

    /**
     * 登陆成功后获取productId列表
     */
    public static ArrayList<String> getGAEASkuItems() {
        // Returns the static list object itself, not a copy, so any change the caller makes alters
        // GaeaConfig.GAEASkuItems for every later reader.
        return GaeaConfig.GAEASkuItems;
    }

    /**
     * 获取string资源id
     *
     * @param context
     * @param str
     */
    public static int getStringResIDByName(Context context, String str) {
        // Same delegation as getDrawableResIDByName, but for string resources.
        return GaeaGameRhelperUtil.getStringResIDByName(context, str);
    }

    /**
     * 海外SDK初始化
     *
     * @param activity
     * @param appID    应用id
     * @param token    Half token
     * @param listener
     */
    public static void init(Context activity, String appID, String token, IGaeaCallbackListener listener) {
        // The base module is initialised before login and pay. The pay step casts the context to
        // Activity, so a non-Activity context throws ClassCastException after base and login setup
        // have already run.
        com.welbetec.gaeagame.base.android.GaeaGame.init(activity, appID, token, listener);
        GaeaGameLogin.init();
        //调用中立支付sdk初始化方法
        GaeaGamePay.init((Activity) activity);
    }

    /**
     * Login state is held by the base module; this only reads it.
     */
    public static boolean isLogin() {
        return com.welbetec.gaeagame.base.android.GaeaGame.isLogin();
    }

    /**
     * 设置沉浸栏的内容背景是否包含状态栏和导航栏，true为不包含，false为包含，请在隐藏导航条功能之后调用该函数
     */
    public static void setAutoFullScreen(Window window) {
        // The window changes are made by GaeaGameUtil; this passes the window through.
        GaeaGameUtil.setAutoFullScreen(window);
    }

    /**
     * 接口名称：显示分享文字到fb，可全屏上下左右都允许
     *
     * @param context          上下文
     * @param FaceBookLinkText 设置链接文字到fb
     */
    public static void shareFBLink(Activity context, String FaceBookLinkText, IGaeaCallbackListener listener) {
        GaeaGameShare.shareFBLink(context, FaceBookLinkText, listener);
    }

    /**
     * 分享照片到fb
     *
     * @param context          上下文
     * @param bitmap           照片资源Bitmap
     */
    public static void shareFBPhoto(Activity context, Bitmap bitmap, IGaeaCallbackListener listener) {
        // This overload takes a Bitmap and a listener. The Uri overload below takes no listener,
        // so it reports no result through this facade.
        GaeaGameShare.shareFBPhoto(context, bitmap, listener);
    }

    /**
     * 显示具体图片到fb
     * 接口名称：显示具体图片到fb，可全屏上下左右都允许
     *
     * @param context          上下文
     * @param mFaceBookAlbumUrl 设置打开相册具体图片ui
     */
    public static void shareFBPhoto(Activity context, Uri mFaceBookAlbumUrl) {
        GaeaGameShare.shareFBPhoto(context, mFaceBookAlbumUrl);
    }

    /**
     * 显示fb视频,可全屏上下左右都允许
     *
     * @param context  上下文
     * @param videoUrl 文件资源地址
     */
    public static void shareFBVideo(Activity context, Uri videoUrl) {
        // All the share methods from here down pass their Activity and Uri straight to
        // GaeaGameShare with no checks.
        GaeaGameShare.shareFBVideo(context, videoUrl);
    }

    /**
     * 调用ins具体图片
     *
     * @param context      上下文
     * @param InsAlbumUrl 设置打开相册具体图片ui
     */
    public static void shareInsPhoto(Activity context, Uri InsAlbumUrl) {
        GaeaGameShare.shareInsPhoto(context, InsAlbumUrl);
    }

    /**
     * 调用ins ui
     *
     * @param context        上下文
     * @param InsVideoAlbumUrl 设置打开ins ui
     */
    public static void shareInsVideo(Activity context, Uri InsVideoAlbumUrl) {
        GaeaGameShare.shareInsVideo(context, InsVideoAlbumUrl);
    }


    /**
     * 图片分享入口
     *
     * @param context      上下文
     * @param AlbumImageUri 本地图片路径
     */
    public static void sharePhoto(Activity context, Uri AlbumImageUri) {
        GaeaGameShare.sharePhoto(context, AlbumImageUri);
    }

    /**
     * 视频分享入口
     *
     * @param context      上下文
     * @param mVideoUri 设置分享视频
     */
    public static void shareVideo(Activity context, Uri mVideoUri) {
        GaeaGameShare.shareVideo(context, mVideoUri);
    }

    /**
     * 显示登陆页面router
     *
     * @param mContext
     * @param cb
     */
    public static void showGaeaLoginCenter(Context mContext, IGaeaLoginCenterListener cb) {
        // The outcome of the login screen arrives through cb.
        GaeaGameLogin.showGaeaLoginCenter(mContext, cb);
    }

    /**
     * 校验语言设置
     */
    public static void verifyLanguage() {
        // The same base-module method is also called by ActivityLifecycleTracker each time the
        // tracked activity resumes.
        com.welbetec.gaeagame.base.android.GaeaGame.verifyLanguage();
    }
}
