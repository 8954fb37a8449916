/*
 * Offers several ways to share to Facebook from a given Activity: a link built from ShareParams, a
 * single bitmap, a fixed open graph action, and a bare URL. Static helpers hand an image or video
 * URI to the Facebook app through an ACTION_SEND chooser. Each dialog-based method first calls
 * facebookShare, which builds a new ShareDialog and registers a relay callback on the caller's
 * CallbackManager, so the host Activity must forward onActivityResult to that manager. Outcomes
 * and most failures go to mPlatformActionListener. The two-argument constructor leaves that
 * listener unset, so setPlatformActionListener must be called before any share method that reports
 * through it.
 */
package com.welbetec.gaeagame.share.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.IGaeaCallbackListener;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;
import com.welbetec.gaeagame.lib.log.GaeaLog;
import com.welbetec.gaeagame.share.ShareParams;

import java.util.ArrayList;

/**
 * FB 分享
 *
 */
public class GaeaGameFaceBookShareUtil {

	public static final String TAG = "GaeaGameFaceBookShareUtil";

	/**
	 * Supplied by the caller and shared by every dialog this object creates.
	 */
	CallbackManager mCallbackManager;

	/**
	 * Replaced by facebookShare on each share call, so only the latest dialog is referenced.
	 */
	ShareDialog shareDialog;
	IGaeaCallbackListener mPlatformActionListener;

	/** ShareLinkContent 构建器 */
	private ShareLinkContent.Builder shareLinkContentBuilder;

	/** 未注册到任何对话框的分享回调 */
	private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
		@Override
		public void onSuccess(Sharer.Result result) {
			GaeaLog.i(TAG, "onSuccess");
			mPlatformActionListener.onSuccess("onSuccess");
		}

		@Override
		public void onError(FacebookException e) {
			GaeaLog.i(TAG, "onError");
			mPlatformActionListener.onError(-1, e.getMessage());
		}

		@Override
		public void onCancel() {
			GaeaLog.i(TAG, "onCancel");
			mPlatformActionListener.onCancel("onCancel");
		}
	};

	Activity mActivity;
	public static final int SHARE_REQUEST_CODE = 0x111;

	public GaeaGameFaceBookShareUtil(Activity activity,
			CallbackManager mCallbackManager,
			IGaeaCallbackListener mPlatformActionListener) {
		super();
		this.mCallbackManager = mCallbackManager;
		this.mPlatformActionListener = mPlatformActionListener;
		this.mActivity = activity;
		// Builds and registers a dialog right away; each share method still builds its own before
		// showing.
		facebookShare();
	}

	/**
	 * Leaves the listener and the dialog unset until setPlatformActionListener and a share method
	 * run.
	 */
	public GaeaGameFaceBookShareUtil(Activity activity, CallbackManager mCallbackManager) {
		this.mCallbackManager = mCallbackManager;
		this.mActivity = activity;
	}

	private void facebookShare() {
		GaeaLog.i(TAG, "facebookShare");
		// Each call creates a new dialog bound to mActivity and registers a fresh relay callback
		// for it on mCallbackManager.
		shareDialog = new ShareDialog(mActivity);

		shareDialog.registerCallback(mCallbackManager,new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {
				GaeaLog.i(TAG, "onSuccess");
				mPlatformActionListener.onSuccess("onSuccess");
			}

			@Override
			public void onError(FacebookException e) {
				GaeaLog.i(TAG, "onError");
				mPlatformActionListener.onError(-1, e.getMessage());
			}

			@Override
			public void onCancel() {
				GaeaLog.i(TAG, "onCancel");
				mPlatformActionListener.onCancel("onCancel");
			}
		});
	}


	/** 設置分享分享平台回調 */
	public void setPlatformActionListener(
			IGaeaCallbackListener mPlatformActionListener) {
		this.mPlatformActionListener = mPlatformActionListener;
	}

	/***
	 * Facebook Graph Api 用户写自己的分享
	 */
	public void shareGraph() {
		// Uses fixed book object values rather than caller input, and shows them in the dialog's
		// default mode; exceptions from building or showing reach the caller, since this method
		// has no catch.
		GaeaLog.i("GaeaGameFaceBookShare", "graphShare show");
		facebookShare();
		GaeaLog.i("GaeaGameFaceBookShare", " AccessToken.getCurrentAccessToken() :" + AccessToken.getCurrentAccessToken());
		ShareOpenGraphObject graphObject = new ShareOpenGraphObject.Builder()
				.putString("og:type", "books.book")
				.putString("og:title", "A Game of Thrones")
				.putString(
						"og:description",
						"In the frozen wastes to the north of Winterfell, sinister and supernatural forces are mustering.")
				.putString("books:isbn", "0-553-57340-3").build();
		ShareOpenGraphAction graphAction = new ShareOpenGraphAction.Builder()
				.setActionType("books.reads").putObject("book", graphObject).build();
		ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
				.setPreviewPropertyName("book").setAction(graphAction).build();
		shareDialog.show(content);
	}

	/** 分享連接 */
	public void shareLink(ShareParams params) {
		try {
			GaeaLog.i(TAG, "show");
			// A fresh builder per call keeps fields from an earlier link share from carrying over.
			shareLinkContentBuilder = new ShareLinkContent.Builder();
			facebookShare();

			// Title, image URL and description are each set only when non-empty.
			if (!GaeaGameStringUtil.isEmpty(params.getTitle())) {
				shareLinkContentBuilder.setContentTitle(params.getTitle());
			}
			if (!GaeaGameStringUtil.isEmpty(params.getImageUrl())) {
				shareLinkContentBuilder.setImageUrl(Uri.parse(params.getImageUrl()));
			}
			if (!GaeaGameStringUtil.isEmpty(params.getDescription())) {
				shareLinkContentBuilder.setContentDescription(params.getDescription());
			}
			if (!GaeaGameStringUtil.isEmpty(params.getContentUrl())) {
				shareLinkContentBuilder.setContentUrl(Uri.parse(params.getContentUrl()));
			} else {
				// Without a content URL a fixed Facebook apps URL is used, so the built content
				// always has one.
				shareLinkContentBuilder.setContentUrl(Uri.parse("https://APPS.FACEBOOK.COM"));
			}
			ShareLinkContent content = shareLinkContentBuilder.build();
			// When link content can't be shown, nothing is displayed and the listener is not
			// called.
			if (shareDialog.canShow(ShareLinkContent.class)) {
				shareDialog.show(mActivity, content);
			}
		} catch (Exception e) {
			mPlatformActionListener.onError(-1, e.getMessage());
		}
	}



	/** 分享單張圖片 */
	public void sharePhoto(Bitmap photoBmp) {
		try {
			// A null bitmap is reported, and the method returns before any dialog is created.
			if (photoBmp == null) {
				mPlatformActionListener.onError(-1, "Please put your photo!");
				return;
			}
			facebookShare();

			GaeaGameUtil.checkApkExist(mActivity,
					"com.facebook.katana");

			if (ShareDialog.canShow(ShareLinkContent.class)) {
				GaeaLog.i(TAG, "sharePhoto show");
				SharePhoto photo = new SharePhoto.Builder().setBitmap(photoBmp)
						.build();
				ArrayList<SharePhoto> photos = new ArrayList<SharePhoto>();
				photos.add(photo);
				SharePhotoContent sharePhotoContent = new SharePhotoContent.Builder()
						.addPhotos(photos).build();
				// Requires native-mode support for this photo content, then shows it in automatic
				// mode; without native support the listener gets an error asking the user to open
				// Facebook.
				if (shareDialog.canShow(sharePhotoContent,ShareDialog.Mode.NATIVE)) {
					GaeaLog.i(TAG, "show sharePhoto");
					shareDialog.show(sharePhotoContent,ShareDialog.Mode.AUTOMATIC);
				} else {
					mPlatformActionListener.onError(-1, "Please Open your Facebook, First");
				}
			}
		} catch (Exception e) {
			mPlatformActionListener.onError(-1, e.getMessage());
		}
	}

	/** 專門於分享網頁鏈接*/
	public void show(String url) {
		try {
			// A null or empty url falls back to GaeaConfig.shareLinkUrl.
			if (GaeaGameStringUtil.isEmpty(url)) {
				url = GaeaConfig.shareLinkUrl;
			}
			facebookShare();

			if (ShareDialog.canShow(ShareLinkContent.class)) {
				GaeaLog.i(TAG, "show");
				ShareLinkContent linkContent = new ShareLinkContent.Builder()
						.setContentUrl(Uri.parse(url)).build();
				// Link content is shown only in native mode; if native can't show it, an error is
				// reported and nothing is displayed.
				if (shareDialog.canShow(linkContent,ShareDialog.Mode.NATIVE)) {
					GaeaLog.i(TAG, "show NATIVE");
					shareDialog.show(linkContent, ShareDialog.Mode.NATIVE);
				} else {
					mPlatformActionListener.onError(-1,
							"Please Open your Facebook, First");
				}
			}
		} catch (Exception e) {
			mPlatformActionListener.onError(-1,
					e.getMessage());
		}
	}

	/*** Facebook 分享圖片  */
	public static void sharePhoto(Context context,Uri photoUri) {
		try {
			// Builds an ACTION_SEND intent limited to the Facebook app package, with the image URI
			// in EXTRA_STREAM, and wraps it in a chooser titled "Share to".
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_STREAM, photoUri);
			intent.setType("image/*");
			intent.setPackage("com.facebook.katana");
			context.startActivity(Intent.createChooser(intent, "Share to"));
		} catch (Exception e) {
			// Failures are only logged, since these static helpers have no listener to report to.
			GaeaLog.e(TAG, e.getMessage());
		}
	}

	/*** Facebook 分享視頻  */
	public static void shareVideo(Context context,Uri videoUri) {
		try {
			// Same as sharePhoto(Context, Uri), but with a video MIME type and the video URI as
			// the stream.
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_STREAM, videoUri);
			intent.setType("video/*");
			intent.setPackage("com.facebook.katana");
			context.startActivity(Intent.createChooser(intent, "Share to"));
		} catch (Exception e) {
			GaeaLog.e(TAG, e.getMessage());
		}
	}

}
