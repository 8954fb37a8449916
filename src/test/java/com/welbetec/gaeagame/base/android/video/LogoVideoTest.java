/*
 * Starts GaeaGameVideoViewActivity under Robolectric and inspects its VideoView through
 * ShadowVideoView. The helpers build the activity from an intent, find the VideoView nested in the
 * content view, and form the expected android.resource URI for a raw clip. The tests check the
 * requested orientation, which clip is set and started, and that the activity finishes when the
 * completion or error listener is invoked.
 */
package com.welbetec.gaeagame.base.android.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.ViewGroup;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

/** The logo video plays the clip for the screen and finishes when it ends or fails. */
@RunWith(RobolectricTestRunner.class)
public class LogoVideoTest {

	private static Activity start(Intent intent) {
		return Robolectric.buildActivity(GaeaGameVideoViewActivity.class, intent).setup().get();
	}

	private static ShadowVideoView video(Activity activity) {
		// The VideoView is taken as the first child of the first child of the content view, so a
		// change to the activity's layout nesting would break this lookup.
		ViewGroup content = activity.findViewById(android.R.id.content);
		return shadowOf((VideoView) ((ViewGroup) content.getChildAt(0)).getChildAt(0));
	}

	/**
	 * The expected URI joins the org.cocos2dx.lua package with the clip's raw resource id, looked
	 * up by name.
	 */
	private static String clip(Activity activity, String name) {
		return "android.resource://org.cocos2dx.lua/"
				+ activity.getResources().getIdentifier(name, "raw", activity.getPackageName());
	}

	@Test
	public void thePortraitClipPlaysAndTheActivityFinishesWhenItEnds() {
		Activity activity = start(new Intent(RuntimeEnvironment.getApplication(), GaeaGameVideoViewActivity.class));
		ShadowVideoView video = video(activity);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		assertEquals(clip(activity, "com_welbetec_logo_vertical"), video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		// Invoking the stored completion listener directly ends playback, and the activity must
		// then be finishing.
		video.getOnCompletionListener().onCompletion(null);
		assertTrue(activity.isFinishing());
	}

	/** The landscape extra asks for landscape; once the screen is wide the landscape clip plays. */
	@Test
	public void theLandscapeClipPlaysOnAWideScreenAndAFailingClipFinishes() {
		// The landscape qualifier is set before the activity starts, so the configuration is
		// already wide when the activity chooses its clip.
		RuntimeEnvironment.setQualifiers("+land");
		Activity activity = start(new Intent(RuntimeEnvironment.getApplication(), GaeaGameVideoViewActivity.class)
				.putExtra(GaeaGameVideoViewActivity.KEY_SCREEN_ORIENTATION, false));
		ShadowVideoView video = video(activity);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertEquals(clip(activity, "com_welbetec_logo_horizontal"), video.getVideoURIString());
		// An error callback with what 1 and extra 0 must also finish the activity.
		video.getOnErrorListener().onError(null, 1, 0);
		assertTrue(activity.isFinishing());
	}
}
