/*
 * Shows Facebook's AppInviteDialog built from an InviteParams and relays the outcome to an
 * IGaeaCallbackListener. The constructor creates the dialog and registers its callback on a
 * CallbackManager supplied by the caller, so the host Activity must forward onActivityResult to
 * that same manager for success, cancel or error to arrive. invite builds fresh content on each
 * call. The app link URL is required, the preview image is optional, and promotion details are
 * added only when both code and text are present.
 */
package com.welbetec.gaeagame.share.facebook;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.welbetec.gaeagame.base.android.IGaeaCallbackListener;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;
import com.welbetec.gaeagame.lib.log.GaeaLog;
import com.welbetec.gaeagame.share.InviteParams;

/**
 * FB 邀请
 *
 */
public class GaeaGameFaceBookInviteUtil {

	public static final String TAG = "GaeaGameFaceBookInviteUtil";

	CallbackManager mCallbackManager;

	AppInviteDialog appInviteDialog;
	IGaeaCallbackListener mGaeaGameShareCallBack;

	/** AppInviteContent 构建器 */
	private AppInviteContent.Builder appInviteContentBuilder;

	Activity mActivity;
	public static final int SHARE_REQUEST_CODE = 0x111;

	/**
	 * Registration happens inside the constructor, so an instance is ready for invite as soon as
	 * it is built.
	 */
	public GaeaGameFaceBookInviteUtil(Activity activity, CallbackManager mCallbackManager,
			IGaeaCallbackListener mGaeaGameShareCallBack) {
		super();
		this.mCallbackManager = mCallbackManager;
		this.mGaeaGameShareCallBack = mGaeaGameShareCallBack;
		this.mActivity = activity;
		facebookInvite();
	}


	private void facebookInvite() {
		GaeaLog.i(TAG, "facebookInvite");
		appInviteDialog = new AppInviteDialog(mActivity);
		// All three outcomes go to the listener; SDK errors are passed on with code -1 and the
		// exception message.
		appInviteDialog.registerCallback(mCallbackManager,
				new FacebookCallback<AppInviteDialog.Result>() {

					@Override
					public void onSuccess(AppInviteDialog.Result result) {
						GaeaLog.i(TAG, "onSuccess");
						mGaeaGameShareCallBack.onSuccess("onSuccess");
					}

					@Override
					public void onError(FacebookException e) {
						GaeaLog.i(TAG, "onError");
						mGaeaGameShareCallBack.onError(-1,e.getMessage());
					}

					@Override
					public void onCancel() {
						GaeaLog.i(TAG, "onCancel");
						mGaeaGameShareCallBack.onCancel("onCancel");
					}
				});
	}

	/** FaceBook 邀请玩家 */
	public void invite(InviteParams inviteParams) {
		try {
			GaeaLog.i(TAG, "inivite 1");
			// A new builder per call keeps values from an earlier invite from carrying over.
			appInviteContentBuilder = new AppInviteContent.Builder();
			if (!GaeaGameStringUtil.isEmpty(inviteParams.getAppLinkUrl())) {
				appInviteContentBuilder.setApplinkUrl(inviteParams
						.getAppLinkUrl());
				if (!GaeaGameStringUtil.isEmpty(inviteParams
						.getPreviewImageUrl())) {
					appInviteContentBuilder.setPreviewImageUrl(inviteParams
							.getPreviewImageUrl());
				}
				// setPromotionDetails takes the text first and the code second; if either is
				// empty, neither is set.
				if (!GaeaGameStringUtil.isEmpty(inviteParams.getPromotionCode())
						&& !GaeaGameStringUtil.isEmpty(inviteParams
								.getPromotionText())) {
					appInviteContentBuilder.setPromotionDetails(
							inviteParams.getPromotionText(),
							inviteParams.getPromotionCode());
				}
				GaeaLog.i(TAG, "inivite 2");
				// Both the static and the instance canShow checks must pass; if either fails, the
				// same install message is reported.
				if (AppInviteDialog.canShow()) {
					GaeaLog.i(TAG, "inivite 3");
					AppInviteContent inviteContent = appInviteContentBuilder
							.build();
					if (appInviteDialog.canShow()) {
						appInviteDialog.show(mActivity,inviteContent);
					} else {
						mGaeaGameShareCallBack.onError(-1,
								"Please Install FaceBook App");
					}
				} else {
					mGaeaGameShareCallBack.onError(-1,
							"Please Install FaceBook App");
				}
			} else {
				// An empty app link URL stops the call before any content is built or shown.
				mGaeaGameShareCallBack.onError(-1, "AppLinkUrl is Empty");
			}
		} catch (Exception e) {
			// Exceptions are reported with "Error:" prefixed to the message; a null inviteParams
			// also ends up here.
			mGaeaGameShareCallBack.onError(-1, "Error:"
					+ e.getMessage());
		}
	}

}
