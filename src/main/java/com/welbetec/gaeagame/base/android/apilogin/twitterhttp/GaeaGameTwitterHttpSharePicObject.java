/*
 * Extends the Twitter text-share dialog so the same authorize and access-token steps run, then
 * overrides only the final post so it sends the picture along with the text.
 */
package com.welbetec.gaeagame.base.android.apilogin.twitterhttp;

import android.app.Activity;
import android.graphics.Bitmap;

import com.welbetec.gaeagame.base.android.IGaeaCallbackListener;
import com.welbetec.gaeagame.login.authorization.twitter.GaeaGameTwitterHttpRequest;

/**
 * Twitter picture share: as the text share, posting the picture with the text.
 */
public class GaeaGameTwitterHttpSharePicObject extends GaeaGameTwitterHttpShareStatusObject {

	/**
	 * Held from construction until the access token arrives, because the post happens only after
	 * the user authorizes.
	 */
	private final Bitmap bitmap;

	public GaeaGameTwitterHttpSharePicObject(Activity context, String url, String shareText, Bitmap bitmap,
			IGaeaCallbackListener listener) {
		super(context, url, shareText, listener);
		this.bitmap = bitmap;
	}

	@Override
	protected void share(String oauthToken, String oauthTokenSecret) {
		GaeaGameTwitterHttpRequest.updateStatusWithMedia(oauthToken, oauthTokenSecret, shareText, bitmap, listener);
	}
}
