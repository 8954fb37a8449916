/*
 * Runs a Facebook share as a short-lived Activity. onCreate reads an int "shareType" extra, then
 * either shares the link from the "link" extra or the bitmap held in the static
 * GaeaGameShare.sharePhotoBmp. The listener is read from the static
 * GaeaGameShare.mGaeaShareCallBack at creation, so the caller must set it, and the bitmap for
 * photo shares, before starting this Activity. Every call to the listener, whether from the dialog
 * callback or from a failure here, is followed by finish(). onDestroy clears the shared bitmap.
 */
package com.welbetec.gaeagame.share.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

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
import com.welbetec.gaeagame.share.GaeaGameShare;

import java.util.ArrayList;

/**
 * 通过 Activity 分享链接或图片到 FB
 */
public class GaeaGameFBShareActivity extends Activity {

	private static final String TAG = "GaeaGameFBShareActivity";
	CallbackManager mCallbackManager;
	ShareDialog shareDialog;
	String shareLinkUrl = "http://passport.sample-games.example/agreement/facebook";
	IGaeaCallbackListener mGaeaGameShareCallBack;

	/***
	 * 初始化FacebookDialog
	 */
	private void initFBShareDialog() {
		GaeaLog.i(TAG, "initFBShareDialog");
		// Each outcome notifies the listener and then closes the Activity, so the Activity lives
		// only as long as the dialog.
		shareDialog.registerCallback(mCallbackManager,
				new FacebookCallback<Sharer.Result>() {

					@Override
					public void onSuccess(Sharer.Result result) {
						GaeaLog.i(TAG, "onSuccess");
						mGaeaGameShareCallBack.onSuccess("onSuccess");
						finish();
					}

					@Override
					public void onCancel() {
						GaeaLog.i(TAG, "onCancel");
						mGaeaGameShareCallBack.onCancel("onCancel");
						finish();
					}

					@Override
					public void onError(FacebookException e) {
						GaeaLog.i(TAG, "onError");
						mGaeaGameShareCallBack.onError(-1, e.getMessage());
						finish();
					}
				});
	}

	/*** FB 回调 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			GaeaLog.i(TAG, "requestCode = " + requestCode + "resultCode = "
					+ resultCode + "intent = " + data.toString());
		} else {
			GaeaLog.i(TAG, "requestCode = " + requestCode + "resultCode = "
					+ resultCode + "intent = null~!!");
		}
		// Passes the result to the CallbackManager, which routes it to the callback registered in
		// initFBShareDialog and so ends in finish().
		mCallbackManager.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCallbackManager = CallbackManager.Factory.create();
		shareDialog = new ShareDialog(this);
		// Read once here, so a listener set on GaeaGameShare after this point is not seen by this
		// Activity.
		mGaeaGameShareCallBack = GaeaGameShare.mGaeaShareCallBack;
		// Registration must come before shareLink or sharePhoto so that results from the shown
		// dialog reach the callback.
		initFBShareDialog();
		/** 不通过传递共享类型*/
		if (getIntent() == null || !getIntent().hasExtra("shareType")) {
			// Without a "shareType" extra the Activity closes at once and the listener is not
			// told.
			GaeaLog.e(TAG, "GaeaGameFBShareActivity shareType is null");
			finish();
		} else {
			// A value that matches neither SHARE_LINK nor SHARE_PHOTO shows nothing and leaves the
			// Activity open.
			int shareType = getIntent().getIntExtra("shareType", 0);
			/*** 分享链接  */
			if (shareType == GaeaGameShare.SHARE_LINK) {
				shareLink();
			}
			/*** 分享图片  */
			if (shareType == GaeaGameShare.SHARE_PHOTO) {
				sharePhoto();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Clearing the static bitmap means a later photo share must supply a fresh one before
		// starting this Activity.
		GaeaGameShare.sharePhotoBmp = null;
		super.onDestroy();
	}

	/*** 调起分享连接  */
	public void shareLink() {
		try {
			GaeaLog.i(TAG, "GaeaGameShareActivity shareLink begin");
			String link = getIntent().getStringExtra("link");
			GaeaLog.i(TAG, "GaeaGameShareActivity shareLink link :" + link);
			// A null or empty "link" extra falls back to shareLinkUrl.
			if (GaeaGameStringUtil.isEmpty(link)) {
				link = shareLinkUrl;
			}
			// If link content can't be shown, there is no listener call and no finish(), so the
			// Activity stays open.
			if (ShareDialog.canShow(ShareLinkContent.class)) {
				GaeaLog.i(TAG, "show");
				ShareLinkContent linkContent = new ShareLinkContent.Builder()
						.setContentUrl(Uri.parse(link)).build();
				shareDialog.show(linkContent);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mGaeaGameShareCallBack.onError(-1, e.getMessage());
			finish();
		}
	}

	/***  专用于分享图片的方法 */
	public void sharePhoto() {
		try {
			GaeaLog.i(TAG, "GaeaGameShareActivity sharePhoto begin");
			GaeaLog.i(TAG, "GaeaGameShareActivity sharePhoto bitmap :"
					+ GaeaGameShare.sharePhotoBmp);
			// The bitmap comes from the static field on GaeaGameShare, not from the Intent.
			if (GaeaGameShare.sharePhotoBmp == null) {
				mGaeaGameShareCallBack.onError(-1, "Please put your photo!");
				finish();
			} else if (ShareDialog.canShow(SharePhotoContent.class)) {
				GaeaLog.i(TAG, "sharePhoto show");
				SharePhoto photo = new SharePhoto.Builder()
						.setBitmap(GaeaGameShare.sharePhotoBmp).build();
				ArrayList<SharePhoto> photos = new ArrayList<SharePhoto>();
				photos.add(photo);
				SharePhotoContent sharePhotoContent = new SharePhotoContent.Builder()
						.addPhotos(photos).build();
				shareDialog.show(sharePhotoContent);
			} else {
				mGaeaGameShareCallBack.onError(-1, "Please Install FaceBook App");
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
			mGaeaGameShareCallBack.onError(-1, e.getMessage());
			finish();
		}
	}

}
