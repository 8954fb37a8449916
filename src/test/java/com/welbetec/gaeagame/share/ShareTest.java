/*
 * Tests the SDK's share entry points by controlling which packages the package manager reports and
 * by replaying the Facebook app's activity result into the activity that showed the share dialog.
 * start() boots a GameHost and leaves installed only the listed packages, and installed() can
 * change that set partway through a test. A share ends in one of three ways: a content shown by
 * ShareDialog and read back from its static shown list, an ACTION_CHOOSER wrapping an ACTION_SEND
 * and read from the app's queue of started activities, or a toast when the target app is absent.
 * Heard records each listener callback as one string, so a whole sequence of answers is checked
 * with a single assertEquals.
 */
package com.welbetec.gaeagame.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.welbetec.gaeagame.GaeaGame;
import com.welbetec.gaeagame.base.android.IGaeaCallbackListener;
import com.welbetec.gaeagame.share.facebook.GaeaGameFBShare;
import com.welbetec.gaeagame.share.facebook.GaeaGameFBShareActivity;

import org.cocos2dx.lua.GameHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/** Sharing: the test plays the device, i.e. which apps are installed and what Facebook answers. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	/**
	 * installed() removes these two package names and re-adds only the ones asked for, so they are
	 * the only apps whose presence the tests control.
	 */
	static final String FACEBOOK = "com.facebook.katana";
	static final String INSTAGRAM = "com.instagram.android";
	/**
	 * assertSend compares the stream extra with this exact uri, so a share must pass the uri
	 * through unchanged.
	 */
	static final Uri MEDIA = Uri.parse("content://org.cocos2dx.lua.fileprovider/share/shot");

	/** What a share listener hears, one line a call. */
	static class Heard extends ArrayList<String> implements IGaeaCallbackListener {
		/**
		 * Each callback appends one "kind:message" line. onError puts the code in between, so
		 * onError(-1, "network down") appends "onError:-1:network down".
		 */
		public void onSuccess(String m) { add("onSuccess:" + m); }
		public void onCancel(String m) { add("onCancel:" + m); }
		public void onError(int code, String m) { add("onError:" + code + ":" + m); }
	}

	/** Starts the game on a device where only the given apps are installed. */
	static GameHost start(String... apps) throws Exception {
		// Per GameHost, false starts the server on a free port instead of the shipped one, and
		// startGame runs until the SDK's init has answered, so shares start from a ready SDK.
		GameHost host = new GameHost(false);
		host.startGame();
		// This runs after startGame, so the listed set is what every share in the test sees,
		// whatever state the start itself left.
		installed(host, apps);
		return host;
	}

	static void installed(GameHost host, String... apps) {
		ShadowPackageManager pm = shadowOf(host.app.getPackageManager());
		// Both packages are removed first, so each call replaces the earlier set instead of adding
		// to it. For example, installed(host) after start(INSTAGRAM) leaves neither app installed,
		// and the INSTAGRAM shares then toast.
		pm.removePackage(FACEBOOK);
		pm.removePackage(INSTAGRAM);
		for (String app : apps) {
			PackageInfo info = new PackageInfo();
			info.packageName = app;
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = app;
			pm.installPackage(info);
		}
	}

	/** The Facebook app, started for a result by the dialog, answers the activity that started it. */
	static void facebookAnswers(Activity caller, int requestCode, int resultCode, Intent data) {
		// Robolectric hands the result straight to the caller's onActivityResult. The tests pass
		// the dialog's own REQUEST_CODE constant, so the result reaches the callback registered
		// for that dialog.
		shadowOf(caller).callOnActivityResult(requestCode, resultCode, data);
	}

	static ShareContent lastShown() {
		// ShareDialog.shown is static and only grows across calls and tests, so results are read
		// from its end and counted relative to its current size.
		return ShareDialog.shown.get(ShareDialog.shown.size() - 1);
	}

	/** The intent the next chooser offers, after checking it is a chooser. */
	static Intent chosen(GameHost host) {
		// Reading the next started activity also removes it from the queue, so successive calls
		// see successive shares in order. If nothing started, this returns null and getAction
		// fails the test with a NullPointerException.
		Intent chooser = shadowOf(host.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share to", chooser.getStringExtra(Intent.EXTRA_TITLE));
		// The ACTION_SEND itself travels inside the chooser as its EXTRA_INTENT.
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	/** Shares MEDIA as a photo, then as a video, and checks what each chooser offers. */
	static void assertMediaSent(GameHost host, String pkg, Consumer<Uri> photo, Consumer<Uri> video) {
		// Order matters: the photo's chooser is taken off the queue before the video share starts,
		// so each chosen() call reads its own share.
		photo.accept(MEDIA);
		assertSend(chosen(host), "image/*", pkg);
		video.accept(MEDIA);
		assertSend(chosen(host), "video/*", pkg);
	}

	static void assertSend(Intent send, String type, String pkg) {
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(type, send.getType());
		assertEquals(MEDIA, send.getParcelableExtra(Intent.EXTRA_STREAM));
		// For the plain system share, pkg is null, so the SEND names no app and any app may take
		// it.
		assertEquals(pkg, send.getPackage());
	}

	@Test
	public void facebookLinkShowsTheLinkAndReportsTheAppsAnswer() throws Exception {
		GameHost host = start();
		Heard heard = new Heard();
		GaeaGame.shareFBLink(host.game, "https://game.example/event", heard);
		// With no Facebook app, the share only toasts and does not call the listener: heard stays
		// empty, as the final three-entry list shows.
		assertEquals("Facebook is not installed", ShadowToast.getTextOfLatestToast());

		installed(host, FACEBOOK);
		Intent error = new Intent().putExtra("error", "network down");
		// Three answers in turn: RESULT_OK with no data, RESULT_CANCELED, and RESULT_OK carrying
		// an "error" extra. Each maps to one callback.
		for (Object[] answer : new Object[][] {{Activity.RESULT_OK, null}, {Activity.RESULT_CANCELED, null},
				{Activity.RESULT_OK, error}}) {
			GaeaGame.shareFBLink(host.game, "https://game.example/event", heard);
			// settle runs the work posted to the main looper, so the dialog has shown its content
			// before lastShown reads it.
			host.settle();
			assertEquals("https://game.example/event", ((ShareLinkContent) lastShown()).contentUrl.toString());
			facebookAnswers(host.game, ShareDialog.REQUEST_CODE, (Integer) answer[0], (Intent) answer[1]);
		}
		// Success and cancel pass their own name as the message. An "error" extra turns even
		// RESULT_OK into onError, with code -1 and the extra's text.
		assertEquals(Arrays.asList("onSuccess:onSuccess", "onCancel:onCancel", "onError:-1:network down"), heard);
	}

	@Test
	public void facebookPhotoShowsThePhotoAndReportsTheAppsAnswer() throws Exception {
		GameHost host = start(FACEBOOK);
		Heard heard = new Heard();
		Bitmap photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		GaeaGame.shareFBPhoto(host.game, photo, heard);
		host.settle();
		// assertSame shows the very bitmap object given to the call ends up in the shown photo.
		assertSame(photo, ((SharePhotoContent) lastShown()).photos.get(0).bitmap);
		facebookAnswers(host.game, ShareDialog.REQUEST_CODE, Activity.RESULT_OK, null);
		assertEquals(Arrays.asList("onSuccess:onSuccess"), heard);
	}

	@Test
	public void facebookMediaGoesToTheFacebookAppThroughAChooser() throws Exception {
		GameHost host = start(FACEBOOK);
		// Media given by uri does not use the dialog. It goes through a chooser whose SEND is
		// aimed at the FACEBOOK package.
		assertMediaSent(host, FACEBOOK, uri -> GaeaGame.shareFBPhoto(host.game, uri), uri -> GaeaGame.shareFBVideo(host.game, uri));
	}

	@Test
	public void instagramMediaGoesToTheInstagramAppOrToasts() throws Exception {
		GameHost host = start(INSTAGRAM);
		assertMediaSent(host, INSTAGRAM, uri -> GaeaGame.shareInsPhoto(host.game, uri), uri -> GaeaGame.shareInsVideo(host.game, uri));

		// With no arguments, installed() removes both packages, so the next Instagram share finds
		// no app.
		installed(host);
		GaeaGame.shareInsPhoto(host.game, MEDIA);
		assertEquals("Instagram is not installed", ShadowToast.getTextOfLatestToast());
		// No chooser was queued alongside the toast.
		assertNull(shadowOf(host.app).getNextStartedActivity());
	}

	@Test
	public void systemShareOffersTheMediaToAnyApp() throws Exception {
		GameHost host = start();
		// Plain system shares pass null as the expected package, because their SEND names no
		// target app.
		assertMediaSent(host, null, uri -> GaeaGame.sharePhoto(host.game, uri), uri -> GaeaGame.shareVideo(host.game, uri));
	}

	@Test
	public void theShareKitReachesEachDialogAndIntent() throws Exception {
		GameHost host = start(FACEBOOK, INSTAGRAM);
		Heard heard = new Heard();
		// The platform is static and is set before the kit is built. Later it is switched to
		// INSTAGRAM for the static media shares.
		GaeaGameShareUtil.setPlat(GaeaGameShareUtil.SHARE_CHNNAL_FACEBOOK);
		GaeaGameShareUtil kit = new GaeaGameShareUtil(host.game);
		kit.setPlatformActionListener(heard);
		ShareParams params = new ShareParams();
		params.setTitle("A title");
		params.setContentUrl("https://game.example/news");
		InviteParams invite = new InviteParams();
		invite.setAppLinkUrl("https://game.example/applink");

		kit.shareLink("https://game.example/event");
		kit.shareLink(params);
		kit.sharePhoto(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		kit.shareGraph();
		// The four dialog shares run with no answer in between. They are read back from the end:
		// the link string at size minus 4, the params link at minus 3, the photo at minus 2, and
		// the graph last.
		int shown = ShareDialog.shown.size();
		assertEquals("https://game.example/event", ((ShareLinkContent) ShareDialog.shown.get(shown - 4)).contentUrl.toString());
		assertEquals("A title", ((ShareLinkContent) ShareDialog.shown.get(shown - 3)).contentTitle);
		assertTrue(ShareDialog.shown.get(shown - 2) instanceof SharePhotoContent);
		// shareGraph builds an Open Graph content whose action type is "books.reads".
		assertEquals("books.reads", ((ShareOpenGraphContent) lastShown()).action.actionType);
		facebookAnswers(host.game, ShareDialog.REQUEST_CODE, Activity.RESULT_OK, null);
		kit.invite(invite);
		assertEquals("https://game.example/applink", ((AppInviteContent) lastShown()).applinkUrl);
		facebookAnswers(host.game, AppInviteDialog.REQUEST_CODE, Activity.RESULT_CANCELED, null);
		// Only the last two entries are compared: the one answer given after the four shares, and
		// the cancelled invite answered under AppInviteDialog's REQUEST_CODE.
		assertEquals(Arrays.asList("onSuccess:onSuccess", "onCancel:onCancel"), heard.subList(heard.size() - 2, heard.size()));

		// GameHost.settle takes every queued start off the app's queue, so the next chosen() sees
		// only the Instagram choosers.
		host.settle();
		GaeaGameShareUtil.setPlat(GaeaGameShareUtil.SHARE_CHNNAL_INSTAGRAM);
		assertMediaSent(host, INSTAGRAM, uri -> GaeaGameShareUtil.sharePhoto(host.game, uri), uri -> GaeaGameShareUtil.shareVideo(host.game, uri));
	}

	@Test
	public void theShareActivitySharesByTypeAndFinishesOnTheAnswer() throws Exception {
		GameHost host = start(FACEBOOK);
		Heard heard = new Heard();
		// The share activity gets its listener and photo from these static fields, not from its
		// intent, so they are set before it starts.
		GaeaGameShare.mGaeaShareCallBack = heard;
		GaeaGameShare.sharePhotoBmp = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		host.game.startActivity(new Intent(host.game, GaeaGameFBShareActivity.class)
				.putExtra("shareType", GaeaGameShare.SHARE_LINK).putExtra("link", "https://game.example/event"));
		// startActivity only queues the intent. settle has GameHost start activities of this app
		// from that queue and append them to host.activities, so the share activity is the last
		// entry.
		host.settle();
		Activity share = host.activities.get(host.activities.size() - 1);
		assertEquals("https://game.example/event", ((ShareLinkContent) lastShown()).contentUrl.toString());
		// The answer goes to the share activity, which showed the dialog, not to the game.
		// isFinishing shows the activity closes itself once answered.
		facebookAnswers(share, ShareDialog.REQUEST_CODE, Activity.RESULT_OK, null);
		assertTrue(share.isFinishing());

		host.game.startActivity(new Intent(host.game, GaeaGameFBShareActivity.class)
				.putExtra("shareType", GaeaGameShare.SHARE_PHOTO));
		host.settle();
		share = host.activities.get(host.activities.size() - 1);
		assertTrue(lastShown() instanceof SharePhotoContent);
		facebookAnswers(share, ShareDialog.REQUEST_CODE, Activity.RESULT_CANCELED, null);
		assertTrue(share.isFinishing());
		// heard keeps entries from both activities: the link's success, then the photo's cancel.
		assertEquals(Arrays.asList("onSuccess:onSuccess", "onCancel:onCancel"), heard);
	}

	@Test
	public void missingAppsPhotosAndLinks() throws Exception {
		GameHost host = start();
		Heard heard = new Heard();
		// Facebook app absent: the facade's media shares toast, the kit tells its listener, or the user if it has none.
		GaeaGame.shareFBPhoto(host.game, MEDIA);
		assertEquals("Facebook is not installed", ShadowToast.getTextOfLatestToast());
		GaeaGame.shareFBVideo(host.game, MEDIA);
		// Two toasts in all, one for the photo and one for the video, and neither share queued a
		// chooser.
		assertEquals(2, ShadowToast.shownToastCount());
		assertNull(shadowOf(host.app).getNextStartedActivity());
		GaeaGameShareUtil.setPlat(GaeaGameShareUtil.SHARE_CHNNAL_FACEBOOK);
		GaeaGameShareUtil kit = new GaeaGameShareUtil(host.game);
		kit.setPlatformActionListener(heard);
		kit.shareLink("https://game.example/event");
		kit.invite(new InviteParams());
		// A kit with a listener reports the missing app to it as code -1, once for the link and
		// once for the invite, instead of toasting.
		assertEquals(Arrays.asList("onError:-1:Please Install Facebook", "onError:-1:Please Install Facebook"), heard);
		kit.setPlatformActionListener(null);
		kit.shareGraph();
		// With a null listener, the kit's shareGraph falls back to a toast, the third one.
		assertEquals(3, ShadowToast.shownToastCount());
		kit.setPlatformActionListener(heard);

		installed(host, FACEBOOK);
		// The list is cleared so only the two argument errors below are compared.
		heard.clear();
		// An invite needs an app link; a photo needs a bitmap.
		kit.invite(new InviteParams());
		new GaeaGameFBShare(host.game, heard).sharePhoto(null);
		// The two checks report different codes: a missing app link gives -1, and a null photo
		// gives 1004.
		assertEquals(Arrays.asList("onError:-1:AppLinkUrl is Empty", "onError:1004:Please put your photo!"), heard);
		// The facade refuses a null bitmap or uri outright, and does nothing without a listener.
		for (Runnable call : Arrays.<Runnable>asList(() -> GaeaGame.shareFBPhoto(host.game, null, heard),
				() -> GaeaGame.sharePhoto(host.game, null), () -> GaeaGame.shareInsVideo(host.game, null))) {
			try {
				call.run();
				// fail() throws an AssertionError, which the NullPointerException catch does not
				// take, so a call that does not throw fails the test.
				fail();
			} catch (NullPointerException expected) {
				assertEquals("parameters is null or empty", expected.getMessage());
			}
		}
		int shown = ShareDialog.shown.size();
		GaeaGame.shareFBLink(host.game, "https://game.example/event", null);
		// With a null listener the link share shows nothing, so the static list keeps its size.
		assertEquals(shown, ShareDialog.shown.size());
		// An empty link shares the SDK's own page.
		GaeaGame.shareFBLink(host.game, "", heard);
		// An empty link is replaced by the fixed address asserted here, not shared as an empty
		// uri.
		assertEquals("http://passport.sample-games.example/agreement/facebook",
				((ShareLinkContent) lastShown()).contentUrl.toString());

		// The share activity without a share type, or without the photo, ends at once.
		GaeaGameShare.mGaeaShareCallBack = heard;
		GaeaGameShare.sharePhotoBmp = null;
		heard.clear();
		// This is the same live list as host.activities, so after settle its last two entries are
		// the two share activities started below.
		List<Activity> started = host.activities;
		host.game.startActivity(new Intent(host.game, GaeaGameFBShareActivity.class));
		host.game.startActivity(new Intent(host.game, GaeaGameFBShareActivity.class)
				.putExtra("shareType", GaeaGameShare.SHARE_PHOTO));
		host.settle();
		assertTrue(started.get(started.size() - 2).isFinishing());
		assertTrue(started.get(started.size() - 1).isFinishing());
		// Only the photo activity reports an error. The one with no share type finishes without
		// calling the listener.
		assertEquals(Arrays.asList("onError:-1:Please put your photo!"), heard);
	}
}
