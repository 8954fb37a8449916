/*
 * Runs Facebook, Google and Twitter sign-in from the login center, and Twitter sharing, against
 * GameHost.server. It checks the login result sent to Lua and the server account each flow
 * creates. openLoginCenter starts a host, runs init and login, and answers the agreement dialog
 * when there is one; tapIcon, shown, browse and answerTips then drive the provider dialogs. browse
 * does a browser's work: it fetches the URL the dialog's web view loaded, expects a 302, and
 * passes the redirect target to the web view client. Several tests point static URL fields of
 * GaeaGameHttpConstant at failing server paths to reach the error paths.
 */
package com.welbetec.gaeagame.login.authorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.IGaeaCallbackListener;
import com.welbetec.gaeagame.base.android.apilogin.twitterhttp.GaeaGameTwitterHttpSharePicObject;
import com.welbetec.gaeagame.base.android.apilogin.twitterhttp.GaeaGameTwitterHttpShareStatusObject;
import com.welbetec.gaeagame.base.android.constant.GaeaGameHttpConstant;
import com.welbetec.gaeagame.base.android.model.GaeaLogoImage;
import com.welbetec.gaeagame.login.GaeaGameLogin;
import com.welbetec.gaeagame.login.GaeaGameLoginCenter;
import com.welbetec.gaeagame.login.GaeaGameUserAgreementPolicyDialog;
import com.welbetec.gaeagame.login.authorization.facebook.GaeaGameFaceBookHttpAuthorizationObject;
import com.welbetec.gaeagame.login.authorization.twitter.GaeaGameTwitterHttpAuthorizationObject;
import com.welbetec.gaeagame.login.authorization.twitter.GaeaGameTwitterHttpRequest;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.GameHost;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Facebook, Google and Twitter sign-in from the login center, and Twitter sharing. */
@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest {
	/**
	 * Set by each test. The helpers read its app to resolve resource ids and settle it after each
	 * action.
	 */
	private GameHost host;

	@Test
	public void facebookSignsInFromTheLoginCenter() throws Exception {
		openLoginCenter();
		tapIcon(GaeaGameLoginCenter.FACEBOOKLOGO);
		browse(shown(GaeaGameFaceBookHttpAuthorizationObject.class));
		assertSignedIn("facebook", "8001");
	}

	@Test
	public void googleSignsInFromTheLoginCenter() throws Exception {
		openLoginCenter();
		tapIcon(GaeaGameLoginCenter.GOOGLELOGO);
		// Google finishes on the tap alone, with no browse step.
		assertSignedIn("google", "9001");
	}

	@Test
	public void twitterSignsInFromTheLoginCenter() throws Exception {
		openLoginCenter();
		tapIcon(GaeaGameLoginCenter.TWITTERLOGO);
		browse(shown(GaeaGameTwitterHttpAuthorizationObject.class));
		assertSignedIn("twitter", "7001");
	}

	@Test
	public void twitterShareDialogsSignInAndPost() throws Exception {
		host = new GameHost(false);
		host.startGame();
		// The listener is installed before sharing, so both results are recorded in order.
		List<String> heard = listenToTwitterShares();
		// The text includes marks, and the next checks require the server to receive it unchanged.
		share("Level 3 cleared with 5 stars *~", null, GaeaGameTwitterHttpRequest.TWITTERSHARESTATUS);
		browse(shown(GaeaGameTwitterHttpShareStatusObject.class));
		assertEquals("Level 3 cleared with 5 stars *~", last(GameHost.server.tweets));

		share("My castle", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), GaeaGameTwitterHttpRequest.TWITTERSHAREPIC);
		browse(shown(GaeaGameTwitterHttpSharePicObject.class));
		// A picture share posts the text followed by the server's media marker. The listener must
		// have heard exactly two successes, one per share.
		assertTrue(last(GameHost.server.tweets), last(GameHost.server.tweets).startsWith("My castle [media "));
		assertEquals(heard.toString(), 2, heard.size());
		assertTrue(heard.toString(), heard.get(0).startsWith("success {") && heard.get(1).startsWith("success {"));
	}

	@Test
	public void backInTheWebSignInDialogsAsksThenCancels() throws Exception {
		openLoginCenter();
		tapIcon(GaeaGameLoginCenter.TWITTERLOGO);
		Dialog twitter = shown(GaeaGameTwitterHttpAuthorizationObject.class);
		// Back asks first. Declining keeps the Twitter dialog open; confirming ends the login with
		// code -1 and a message naming the back press.
		twitter.onBackPressed();
		answerTips(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(twitter.isShowing());
		twitter.onBackPressed();
		answerTips(DialogInterface.BUTTON_POSITIVE);
		assertLogin(-1, "twitter: cmd_OnBackPressed");

		tapIcon(GaeaGameLoginCenter.FACEBOOKLOGO);
		shown(GaeaGameFaceBookHttpAuthorizationObject.class).onBackPressed();
		answerTips(DialogInterface.BUTTON_POSITIVE);
		assertLogin(-1, "facebook: cmd_OnBackPressed");
	}

	@Test
	public void signInFailuresReachTheGame() throws Exception {
		openLoginCenter();
		// A provider page that is not a request-token reply.
		GaeaGameHttpConstant.twitterRequestForTokenUrl = GameHost.server.serveFile("busy.html",
				"<html>Over capacity</html>".getBytes("UTF-8"));
		tapIcon(GaeaGameLoginCenter.TWITTERLOGO);
		// The Twitter login ends with a network error, with no trailing period.
		assertLogin(-1, "twitter: Network error");

		// The Facebook page does not load.
		tapIcon(GaeaGameLoginCenter.FACEBOOKLOGO);
		WebView web = find(shown(GaeaGameFaceBookHttpAuthorizationObject.class).getWindow().getDecorView());
		// Reports a load failure through the web view's client, and the Facebook login then fails
		// with its network error.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", shadowOf(web).getLastLoadedUrl());
		host.settle();
		assertLogin(-1, "facebook: Network error.");

		// The authorize endpoint refuses an unknown client.
		GameHost.server.setGoogleClientId("another-client");
		try {
			tapIcon(GaeaGameLoginCenter.GOOGLELOGO);
		} finally {
			GameHost.server.setGoogleClientId("test-google-client-id");
		}
		assertLogin(-1, "google: authorization failed");
	}

	private void openLoginCenter() throws Exception {
		host = new GameHost(false);
		host.startGame();
		host.lua("{\"action\":\"PlatformToolInit\",\"game_id\":\"10001\",\"channel_id\":\"googleplay\"}");
		host.lua("{\"action\":\"PlatformToolLogin\"}");
		// Answers the agreement only when the SDK holds a dialog for it. An earlier test in this
		// process may already have confirmed it.
		Dialog agreement = GaeaGameUserAgreementPolicyDialog.getInstance().userAgreementDialog;
		if (agreement != null) {
			click(agreement, "rl_myagreet1");
			click(agreement, "rl_myagreet2");
			click(agreement, "btn_xieyi_commit");
		}
	}

	private static List<String> listenToTwitterShares() {
		final List<String> heard = new ArrayList<>();
		// The listener is a static field on GaeaGame, so it replaces any listener set by an
		// earlier test.
		GaeaGame.iTwitterShareListener = new IGaeaCallbackListener() {
			public void onSuccess(String response) {
				heard.add("success " + response);
			}

			public void onError(int code, String message) {
				heard.add("error " + code + " " + message);
			}

			public void onCancel(String message) {
				heard.add("cancel " + message);
			}
		};
		return heard;
	}

	/** The game hands its share text and picture to the SDK, then starts the Twitter share. */
	private void share(String text, Bitmap picture, int shareType) {
		// The share text and picture are handed over first; the token request then starts the
		// share of the given type.
		GaeaGameLogin.gaeaHandleTwitterHandler(host.game, text, picture);
		GaeaGameTwitterHttpRequest.twitterRequestForToken(host.game, shareType, null);
		host.settle();
	}

	private void click(Dialog dialog, String id) {
		dialog.findViewById(host.app.getResources().getIdentifier(id, "id", host.app.getPackageName())).performClick();
		host.settle();
	}

	private void tapIcon(int type) {
		GridView grid = GaeaGameLoginCenter.gv_logincenter;
		// Walks the visible children and taps each one whose item matches the type. Unlike the
		// tapIcon in the login tests, an icon that is not on screen is passed over without error.
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (((GaeaLogoImage) grid.getAdapter().getItem(i)).getLogoName() == type) {
				grid.getChildAt(i).findViewById(host.app.getResources().getIdentifier("iv_icon", "id",
						host.app.getPackageName())).performClick();
			}
		}
		host.settle();
	}

	private void answerTips(int button) {
		// Uses the latest AlertDialog. isInstance also matches subclasses of AlertDialog.
		shown(AlertDialog.class).getButton(button).performClick();
		host.settle();
	}

	/**
	 * Plays the browser: fetches the page that the dialog's web view loads from the server stand-in
	 * and hands the page it redirects to to the web view's client, as a browser starting it would.
	 */
	private void browse(Dialog dialog) throws Exception {
		WebView web = find(dialog.getWindow().getDecorView());
		// Turns redirects off so the 302 and its Location header can be read instead of followed.
		HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		String location = c.getHeaderField("Location");
		c.disconnect();
		// Only onPageStarted is called, with no favicon, so the dialog must act on the callback
		// URL at page start.
		shadowOf(web).getWebViewClient().onPageStarted(web, location, null);
		host.settle();
	}

	/** The dialog of this type shown last. */
	private static <T extends Dialog> T shown(Class<T> type) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (type.isInstance(dialogs.get(i))) return type.cast(dialogs.get(i));
		}
		return null;
	}

	private static WebView find(View v) {
		if (v instanceof WebView) return (WebView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView w = find(((ViewGroup) v).getChildAt(i));
			if (w != null) return w;
		}
		return null;
	}

	/** The last result that reached Lua is a login with this code and message. */
	private static JSONObject assertLogin(int code, String msg) throws Exception {
		// Reads the latest Lua call. Each assertion prints the whole result when it fails.
		JSONObject result = new JSONObject(last(Cocos2dxLuaJavaBridge.calls)[1]);
		assertEquals(result.toString(), "login", result.getString("action"));
		assertEquals(result.toString(), code, result.getInt("code"));
		assertEquals(result.toString(), msg, result.getString("msg"));
		return result;
	}

	/** The game heard the provider's login, for the server account of that provider's user. */
	private static void assertSignedIn(String provider, String providerUserId) throws Exception {
		// The server account for the returned user id must carry the provider as joint and the
		// provider's user id as username.
		String guid = new JSONObject(assertLogin(0, provider).getString("data")).getString("user_id");
		assertEquals(provider, GameHost.server.accounts.get(guid).joint);
		assertEquals(providerUserId, GameHost.server.accounts.get(guid).username);
	}

	private static <T> T last(List<T> list) {
		return list.get(list.size() - 1);
	}

	/** The base request class posts a status with spaces and marks, then a picture; the caller hears each success. */
	@Test
	public void baseTwitterRequestsPostAndTellTheCaller() throws Exception {
		host = new GameHost(false);
		host.startGame();
		// Copies the update URLs from GaeaGameHttpConstant into the base request class's static
		// fields so that it posts to the same server.
		com.welbetec.gaeagame.base.android.apilogin.twitterhttp.GaeaGameTwitterHttpRequest.twitterUpdateUrl = GaeaGameHttpConstant.twitterUpdateUrl;
		com.welbetec.gaeagame.base.android.apilogin.twitterhttp.GaeaGameTwitterHttpRequest.twitterUpdateWithMediaUrl = GaeaGameHttpConstant.twitterUpdateWithMediaUrl;
		// Takes an access token and secret straight from the server, with no sign-in dialog.
		String[] access = GameHost.server.twitterAccessToken();
		List<String> heard = listenToTwitterShares();
		com.welbetec.gaeagame.base.android.apilogin.twitterhttp.GaeaGameTwitterHttpRequest.updateStatus(access[0], access[1],
				"Level 4 cleared, 3 stars * ~", GaeaGame.iTwitterShareListener);
		// These calls report back asynchronously, so the test polls up to 100 times at 100 ms
		// each, about ten seconds, for each callback.
		for (int i = 0; i < 100 && heard.size() < 1; i++) Thread.sleep(100);
		assertEquals("Level 4 cleared, 3 stars * ~", last(GameHost.server.tweets));
		com.welbetec.gaeagame.base.android.apilogin.twitterhttp.GaeaGameTwitterHttpRequest.updateStatusWithMedia(access[0], access[1],
				"My tower", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), GaeaGame.iTwitterShareListener);
		for (int i = 0; i < 100 && heard.size() < 2; i++) Thread.sleep(100);
		assertTrue(last(GameHost.server.tweets), last(GameHost.server.tweets).startsWith("My tower [media "));
		assertTrue(heard.toString(), heard.size() == 2 && heard.get(0).startsWith("success {") && heard.get(1).startsWith("success {"));
	}

	@Test
	public void signInDenialsAndNetworkFailuresReachTheGame() throws Exception {
		openLoginCenter();
		// Keeps the working token URL so it can be put back for the denial step.
		String tokenUrl = GaeaGameHttpConstant.twitterRequestForTokenUrl;
		GaeaGameHttpConstant.twitterRequestForTokenUrl = GameHost.server.url() + "/twitter/gone";
		tapIcon(GaeaGameLoginCenter.TWITTERLOGO);
		assertLogin(-1, "twitter: Network error");

		// The player denies the app on the Twitter page.
		GaeaGameHttpConstant.twitterRequestForTokenUrl = tokenUrl;
		tapIcon(GaeaGameLoginCenter.TWITTERLOGO);
		WebView web = find(shown(GaeaGameTwitterHttpAuthorizationObject.class).getWindow().getDecorView());
		// A callback URL carrying denied ends the login as authorization denied.
		shadowOf(web).getWebViewClient().onPageStarted(web, GaeaConfig.oauthCallback_twitter + "?denied=x", null);
		host.settle();
		assertLogin(-1, "twitter: authorization denied");

		// When the token exchange after a successful browse fails, the error is reported with a
		// trailing period, unlike the request-token error.
		GaeaGameHttpConstant.twitterAccessTokenUrl = GameHost.server.url() + "/twitter/gone";
		tapIcon(GaeaGameLoginCenter.TWITTERLOGO);
		browse(shown(GaeaGameTwitterHttpAuthorizationObject.class));
		assertLogin(-1, "twitter: Network error.");

		// A user-info reply without a name fails with the JSON exception's message. An unreachable
		// user-info URL fails with the network error.
		GaeaGameHttpConstant.fb_USER_INFO = GameHost.server.serveFile("me.json", "{\"id\":\"8001\"}".getBytes("UTF-8"));
		tapIcon(GaeaGameLoginCenter.FACEBOOKLOGO);
		browse(shown(GaeaGameFaceBookHttpAuthorizationObject.class));
		assertLogin(-1, "facebook: No value for name");

		GaeaGameHttpConstant.fb_USER_INFO = GameHost.server.url() + "/facebook/gone";
		tapIcon(GaeaGameLoginCenter.FACEBOOKLOGO);
		browse(shown(GaeaGameFaceBookHttpAuthorizationObject.class));
		assertLogin(-1, "facebook: Network error.");
	}
}
