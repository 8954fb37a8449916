/*
 * Robolectric tests for the SDK's start. They cover the init round trip with the server and its
 * error paths, the locale each language tag selects and what puts the game's language back, the
 * update prompt driven by the server's config, a set of small utility calls, and ticket signing.
 * Each test builds a GameHost and starts its game. Anything a test changes in the shared
 * GameHost.server config, the manifest meta-data or static config is put back in a finally block,
 * so later tests see the defaults. Answer records the last listener call and its thread, and init
 * settles the host before returning so assertions see what arrived.
 */
package com.welbetec.gaeagame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.IGaeaCallbackListener;
import com.welbetec.gaeagame.base.android.update.GaeaGameUpdateAPK;
import com.welbetec.gaeagame.base.android.utils.GaeaGameLogUtil;
import com.welbetec.gaeagame.base.gaearsa.GaeaGameTicket;

import org.cocos2dx.lua.GameHost;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class GaeaGameInitTest {

	/** What reached an init listener, and whether on the UI thread. */
	static class Answer implements IGaeaCallbackListener {
		/**
		 * Overwritten by each call, so only the last listener call is kept; null means no call
		 * arrived.
		 */
		String got;
		boolean onUiThread;

		public void onSuccess(String message) {
			got("success " + message);
		}

		public void onError(int code, String message) {
			got("error " + code + " " + message);
		}

		public void onCancel(String message) {
			got("cancel " + message);
		}

		private void got(String what) {
			got = what;
			// Recorded inside the callback itself, so tests can assert that results are delivered
			// on the main looper.
			onUiThread = Looper.myLooper() == Looper.getMainLooper();
		}
	}

	private static Answer init(GameHost host, String language) {
		Answer answer = new Answer();
		GaeaGame.init(host.game, language, "10001", answer);
		// Settled before returning, so the caller's assertions see whatever reached the listener
		// after init.
		host.settle();
		return answer;
	}

	private static Bundle metaData(GameHost host) {
		// Returns the live meta-data Bundle of the installed package. Edits to it change what the
		// SDK reads from the manifest, which is why tests put every key they change back.
		return shadowOf(host.app.getPackageManager())
				.getInternalMutablePackageInfo(host.app.getPackageName()).applicationInfo.metaData;
	}

	private static Locale locale(GameHost host) {
		return host.game.getResources().getConfiguration().locale;
	}

	@Test
	public void initSendsASignedRequestAndTakesTheServersConfig() throws Exception {
		GameHost host = new GameHost(false);
		// The init config is shared through the static server, so the finally block sets
		// loginbtn_ext back to 31.
		JSONObject other = GameHost.server.initConfig().getJSONObject("other");
		// The value is the OR of the two login-type constants, which the assertion below expects
		// getLoginTypeOptions to report as 9.
		other.put("loginbtn_ext", GaeaConfig.GAEA_LOGIN_TYPE_GOOGLE | GaeaConfig.GAEA_LOGIN_TYPE_GUEST);
		try {
			host.startGame();
			// The log size is taken first, so only the requests made by this init are searched.
			int sent = GameHost.server.log.size();
			Answer answer = init(host, "en");

			assertEquals("success Init Success", answer.got);
			assertTrue(answer.onUiThread);
			// the stand-in answers ok only to a request signed with the key, holding gameId, udid, timestamp
			assertTrue(GameHost.server.log.subList(sent, GameHost.server.log.size()).contains("[server] POST /sdk/init ok"));
			List<String> listed = new ArrayList<>();
			// The SKU list must equal the keys of android_product_id in the server's config, in
			// the same order.
			GameHost.server.initConfig().getJSONObject("android_product_id").keys().forEachRemaining(listed::add);
			assertTrue(listed.contains("com.gaeagame.gems60"));
			assertEquals(listed, GaeaGame.getGAEASkuItems());
			assertEquals(9, GaeaConfig.getLoginTypeOptions());
		} finally {
			other.put("loginbtn_ext", 31);
		}
	}

	@Test
	public void initErrors() throws Exception {
		GameHost host = new GameHost(false);
		host.startGame();
		// Each of these three calls is expected to throw NullPointerException at once instead of
		// reaching a listener: an empty language, a null activity, and a null listener.
		assertThrows(NullPointerException.class, () -> GaeaGame.init(host.game, "", "10001", new Answer()));
		assertThrows(NullPointerException.class, () -> GaeaGame.init(null, "en", "10001", new Answer()));
		assertThrows(NullPointerException.class, () -> GaeaGame.init(host.game, "en", "10001", null));

		Bundle metaData = metaData(host);
		// Both values are saved, so the finally block can restore them whatever the assertions do.
		String key = metaData.getString("gaea_sign_key");
		String url = metaData.getString("gaea_server_url");
		try {
			// the server refuses a request signed with another key: its message, and a toast
			metaData.putString("gaea_sign_key", "another-key");
			Answer refused = init(host, "en");
			// The server's refusal reaches onError with code -1, and the same message is shown as
			// a toast.
			assertEquals("error -1 sign error", refused.got);
			assertEquals("sign error", ShadowToast.getTextOfLatestToast());
			// no server: the connection's message
			metaData.putString("gaea_sign_key", key);
			// Nothing answers on port 1, so the request fails. Only the "-1" prefix is fixed, and
			// even this failure must be delivered on the UI thread.
			metaData.putString("gaea_server_url", "http://localhost:1");
			Answer unreachable = init(host, "en");
			assertTrue(unreachable.got, unreachable.got.startsWith("error -1 "));
			assertTrue(unreachable.onUiThread);
		} finally {
			metaData.putString("gaea_sign_key", key);
			metaData.putString("gaea_server_url", url);
		}
	}

	@Test
	public void eachLanguageTagGivesItsLocaleAndVerifyLanguagePutsTheGamesBack() throws Exception {
		GameHost host = new GameHost(false);
		host.startGame();
		// Pairs each tag with the locale it must produce. Both en-US and the unknown "xx" fall
		// back to English, id-ID gives Java's "in" code, and zh-Hant-TW gives traditional Chinese.
		Object[][] tags = {{"en", Locale.ENGLISH}, {"de-DE", Locale.GERMAN}, {"es-ES", new Locale("es")},
				{"fr-FR", Locale.FRENCH}, {"id-ID", new Locale("in")}, {"it-IT", Locale.ITALIAN},
				{"ja-JP", Locale.JAPANESE}, {"ko-KR", Locale.KOREAN}, {"pt-BR", new Locale("pt", "BR")},
				{"ru-RU", new Locale("ru")}, {"th-TH", new Locale("th")}, {"tr-TR", new Locale("tr")},
				{"vi-VN", new Locale("vi")}, {"zh-CN", Locale.CHINA}, {"zh-Hant-TW", Locale.TRADITIONAL_CHINESE},
				{"en-US", Locale.ENGLISH}, {"xx", Locale.ENGLISH}};
		for (Object[] tag : tags) {
			com.welbetec.gaeagame.base.android.GaeaGame.setLanguage((String) tag[0], host.game, new Answer());
			// Both the activity's configuration and the JVM default locale must change; the tag
			// serves as the failure message.
			assertEquals((String) tag[0], tag[1], locale(host));
			assertEquals((String) tag[0], tag[1], Locale.getDefault());
		}
		com.welbetec.gaeagame.base.android.GaeaGame.setLanguage("ko-KR", host.game, new Answer());
		// verifyLanguage undoes setLanguage here: after ko-KR the activity's locale is English
		// again.
		GaeaGame.verifyLanguage();
		assertEquals(Locale.ENGLISH, locale(host));
	}

	@Test
	public void languageRules() throws Exception {
		GameHost host = new GameHost(false);
		host.startGame();
		// the lifecycle tracker puts the game's language back when the game comes back
		com.welbetec.gaeagame.base.android.GaeaGame.setLanguage("ja-JP", host.game, new Answer());
		// A pause followed by a resume is enough to replace the ja-JP set just before with
		// English.
		new Instrumentation().callActivityOnPause(host.game);
		new Instrumentation().callActivityOnResume(host.game);
		assertEquals(Locale.ENGLISH, locale(host));

		// a setting that fails reaches the listener
		Answer failed = new Answer();
		// A null activity makes setLanguage fail, and the failure reaches the listener as code -1
		// instead of throwing.
		com.welbetec.gaeagame.base.android.GaeaGame.setLanguage("ja-JP", null, failed);
		assertEquals("error -1 Set Language fail", failed.got);

		// the keys that raise a progress dialog at init keep the language given to init
		String gameId = GaeaConfig.game_id;
		try {
			// game_id is static and shared by all tests, so it is restored in finally. With this
			// value, init with ja-JP leaves the locale Japanese where other games return to
			// English.
			GaeaConfig.game_id = "1020006";
			assertEquals("success Init Success", init(host, "ja-JP").got);
			assertEquals(Locale.JAPANESE, locale(host));
		} finally {
			GaeaConfig.game_id = gameId;
		}
	}

	private static JSONObject version(String latest, String forced) throws Exception {
		// Builds one version section. latest_version is compared with the app's version,
		// forced_update "0" makes the prompt forced, and marketPkg names the store package.
		return new JSONObject().put("useUnConfig", 1).put("latest_version", latest).put("down_url", "")
				.put("marketPkg", "com.android.vending").put("forced_update", forced);
	}

	@Test
	public void aNewerVersionInTheServersConfigAsksForAForcedUpdate() throws Exception {
		GameHost host = new GameHost(false);
		// operationConfig is another shared section of the server's replies, so the finally block
		// removes gaea_version again.
		GameHost.server.operationConfig().put("gaea_version", version("2", "0"));
		try {
			host.startGame();
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertEquals("Update", shadowOf(dialog).getTitle());
			assertEquals("A new version is available. Update it from the app store now?", shadowOf(dialog).getMessage());
			// A forced update hides the negative button, so the user cannot decline it.
			assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		} finally {
			GameHost.server.operationConfig().remove("gaea_version");
			GaeaGameUpdateAPK.isNeedUpdate = false; // a pending update ends with the game
		}
	}

	@Test
	public void updateRules() throws Exception {
		GameHost host = new GameHost(false);
		JSONObject config = GameHost.server.operationConfig();
		try {
			// not forced ("0" is the forced one): the user may cancel
			config.put("gaea_version", version("2", "1"));
			host.startGame();
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
			// Dismissed so the next starts can be checked by counting shown dialogs alone.
			dialog.dismiss();

			// not newer than the version code 1: no dialog
			for (String latest : new String[]{"1", "0.9"}) {
				config.put("gaea_version", version(latest, "1"));
				int shown = ShadowDialog.getShownDialogs().size();
				host.startGame();
				// The number of shown dialogs must be the same before and after each start, with
				// latest as the failure message.
				assertEquals(latest, shown, ShadowDialog.getShownDialogs().size());
			}

			// the init config's section for this app's channel asks too
			config.remove("gaea_version");
			// With gaea_version removed, the init reply's section for the channel alone raises a
			// new prompt, a different dialog from the first.
			GameHost.server.initConfig().put("update_googleplay", version("3", "1"));
			host.startGame();
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			assertNotEquals(dialog, ShadowDialog.getLatestDialog());
		} finally {
			config.remove("gaea_version");
			GameHost.server.initConfig().remove("update_googleplay");
			GaeaGameUpdateAPK.isNeedUpdate = false; // a pending update ends with the game
		}
	}

	@Test
	public void theSmallCalls() throws Exception {
		GameHost host = new GameHost(false);
		host.startGame();
		// With debug logging off, verifyLanguage writes nothing under its tag; once it is switched
		// on, it does.
		GaeaGame.enableDebugLogging(false);
		// Clears earlier log lines, so only this call's output is checked.
		ShadowLog.clear();
		GaeaGame.verifyLanguage();
		assertTrue(ShadowLog.getLogsForTag("verifyLanguage").isEmpty());
		GaeaGame.enableDebugLogging(true);
		GaeaGame.verifyLanguage();
		assertFalse(ShadowLog.getLogsForTag("verifyLanguage").isEmpty());

		// No login has happened in this test, so isLogin must be false.
		assertFalse(GaeaGame.isLogin());

		ApplicationInfo app = shadowOf(host.app.getPackageManager()).getInternalMutablePackageInfo(host.app.getPackageName()).applicationInfo;
		Bundle metaData = app.metaData;
		// A manifest without meta-data must make getDebugFlag return false rather than throw; the
		// saved bundle is put back in finally.
		app.metaData = null; // a manifest without meta-data
		try {
			assertFalse(GaeaGameLogUtil.getDebugFlag(host.game));
		} finally {
			app.metaData = metaData;
		}

		Dialog loading = GaeaGame.createLoadingDialog(host.game, "Wait a moment");
		// createLoadingDialog only builds the dialog; the test shows it itself to read the message
		// view.
		assertFalse(loading.isShowing());
		loading.show();
		assertEquals("Wait a moment", ((TextView) loading.findViewById(android.R.id.message)).getText().toString());

		assertEquals("OK", host.game.getString(GaeaGame.getStringResIDByName(host.game, "dialog_button_ok")));
		assertNotEquals(0, GaeaGame.getDrawableResIDByName(host.game, "com_gaeagame_gaea_icon"));
		// Resource names that do not exist give 0 rather than throwing.
		assertEquals(0, GaeaGame.getStringResIDByName(host.game, "no_such_string"));
		assertEquals(0, GaeaGame.getDrawableResIDByName(host.game, "no_such_drawable"));

		// Both the hide-navigation bit and the immersive-sticky bit must be set, checked through a
		// mask so other UI flags do not matter, and the window must also have translucent
		// navigation.
		GaeaGame.setAutoFullScreen(host.game.getWindow());
		int ui = host.game.getWindow().getDecorView().getSystemUiVisibility();
		assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY,
				ui & (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));
		assertTrue((host.game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame lays the window out
	}

	@Test
	public void aTicketStaysSignedForItsOwnUidWhenAnotherTicketIsMade() throws Exception {
		new GameHost(false).startGame();
		// The first ticket's toJson must be identical before and after a second ticket is given
		// uid 1002, so no signing state may be shared between tickets.
		GaeaGameTicket ticket = new GaeaGameTicket();
		ticket.setUid("1001");
		String alone = ticket.toJson();
		new GaeaGameTicket().setUid("1002");
		assertEquals(alone, ticket.toJson());
	}
}
