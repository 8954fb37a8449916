/*
 * Wraps a Facebook SDK ShareDialog for an Activity context, so a caller can post a link or a
 * single bitmap and get the outcome through an IGaeaCallbackListener. The constructor creates a
 * CallbackManager and the dialog, then registers the relay callback, so it must run before
 * shareLink or sharePhoto. Dialog results only reach the listener if the host Activity forwards
 * its onActivityResult to this object's onActivityResult, which passes them to the
 * CallbackManager. That manager is static, so each new instance replaces the manager that every
 * instance's onActivityResult forwards to.
 */
package com.welbetec.gaeagame.share.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.welbetec.gaeagame.base.android.IGaeaCallbackListener;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;
import com.welbetec.gaeagame.lib.log.GaeaLog;
import com.welbetec.gaeagame.share.GaeaGameShareUtil;

import java.util.ArrayList;

public class GaeaGameFBShare {

	private static final String TAG = "GaeaGameFBShare";
	Context mContext;
	public static CallbackManager mCallbackManager;
	ShareDialog shareDialog;

	IGaeaCallbackListener mGaeaGameShareCallBack;

	String shareLinkUrl = "http://passport.sample-games.example/agreement/facebook";

	public GaeaGameFBShare(Context mContext,
			IGaeaCallbackListener mGaeaGameShareCallBack) {
		super();
		this.mContext = mContext;
		mCallbackManager = CallbackManager.Factory.create();
		// The context is cast to Activity, so passing a plain non-Activity Context throws
		// ClassCastException here and no dialog is created.
		shareDialog = new ShareDialog((Activity) mContext);
		this.mGaeaGameShareCallBack = mGaeaGameShareCallBack;
		initFBShareDialog();
	}

	/***
	 * 初始化FacebookDialog
	 */
	private void initFBShareDialog() {
		GaeaLog.i(TAG, "initFBShareDialog");
		// Relays the three dialog outcomes to the listener; SDK errors use code -1, unlike the
		// SHARE_FB_ERROR code that the share methods use for their own failures.
		shareDialog.registerCallback(mCallbackManager,
				new FacebookCallback<Sharer.Result>() {

					@Override
					public void onSuccess(Sharer.Result result) {
						GaeaLog.i(TAG, "onSuccess");
						mGaeaGameShareCallBack.onSuccess("onSuccess");
					}

					@Override
					public void onCancel() {
						GaeaLog.i(TAG, "onCancel");
						mGaeaGameShareCallBack.onCancel("onCancel");
					}

					@Override
					public void onError(FacebookException e) {
						GaeaLog.i(TAG, "onError");
						mGaeaGameShareCallBack.onError(-1, e.getMessage());
					}
				});
	}

	/*** FB 回调 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			GaeaLog.i(TAG, "requestCode = " + requestCode + "resultCode = "
					+ resultCode + "intent = " + data.toString());
		} else {
			GaeaLog.i(TAG, "requestCode = " + requestCode + "resultCode = "
					+ resultCode + "intent = null~!!");
		}
		// Must be called from the host Activity's onActivityResult; otherwise the dialog's result
		// never reaches the callback registered in initFBShareDialog.
		mCallbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/** 调起分享连接*/
	public void shareLink(String link) {

		try {
			GaeaLog.i(TAG, "GaeaGameShareActivity shareLink begin");
			GaeaLog.i(TAG, "GaeaGameShareActivity shareLink link :" + link);

			// A null or empty link falls back to the default shareLinkUrl field.
			if (GaeaGameStringUtil.isEmpty(link)) {
				link = shareLinkUrl;
			}
			// When link content can't be shown, nothing is displayed and the listener is not
			// called at all.
			if (ShareDialog.canShow(ShareLinkContent.class)) {
				GaeaLog.i(TAG, "show");
				ShareLinkContent linkContent = new ShareLinkContent.Builder()
						.setContentUrl(Uri.parse(link)).build();
				shareDialog.show(linkContent);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Exceptions raised while building or showing the content are reported with
			// SHARE_FB_ERROR and the exception message.
			mGaeaGameShareCallBack.onError(GaeaGameShareUtil.SHARE_FB_ERROR, e.getMessage());
		}
	}

	/** 调起分享图片*/
	public void sharePhoto(Bitmap bitmap) {
		try {
			GaeaLog.i(TAG, "GaeaGameShareActivity sharePhoto begin");
			GaeaLog.i(TAG, "GaeaGameShareActivity sharePhoto bitmap :"
					+ bitmap);
			// A null bitmap is reported as an error before any content is built.
			if (bitmap == null) {
				mGaeaGameShareCallBack.onError(GaeaGameShareUtil.SHARE_FB_ERROR,
						"Please put your photo!");
			} else if (ShareDialog.canShow(SharePhotoContent.class)) {
				GaeaLog.i(TAG, "sharePhoto show");
				SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap)
						.build();
				// The content holds exactly one photo built from the given bitmap.
				ArrayList<SharePhoto> photos = new ArrayList<SharePhoto>();
				photos.add(photo);
				SharePhotoContent sharePhotoContent = new SharePhotoContent.Builder()
						.addPhotos(photos).build();
				shareDialog.show(sharePhotoContent);
			} else {
				// Unlike shareLink, this path reports an error when the dialog can't show photo
				// content.
				mGaeaGameShareCallBack.onError(GaeaGameShareUtil.SHARE_FB_ERROR, "Please Install FaceBook App");
			}
		} catch (Exception e) {
			e.printStackTrace();
			mGaeaGameShareCallBack.onError(GaeaGameShareUtil.SHARE_FB_ERROR, e.getMessage());
		}
	}
}
