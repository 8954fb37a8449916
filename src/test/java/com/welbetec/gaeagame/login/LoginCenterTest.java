/*
 * Plays the player's part on the login screens the game opens through its Lua bridge. It then
 * checks what reaches Lua, the server, the device's account database and the screen. login builds
 * a fresh GameHost, sends the init and login actions as Lua would, and sets the agreement flag.
 * The other helpers find views by resource name across all windows, click or type into them, and
 * settle the host so queued work runs. The static host field is shared with LoginCenterRulesTest,
 * which imports these helpers, so a test must call login or set host before using any of them.
 */
package com.welbetec.gaeagame.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.welbetec.gaeagame.GaeaGame;
import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.IGaeaCallbackListener;
import com.welbetec.gaeagame.base.android.bean.GaeaGameGaeaAccount;
import com.welbetec.gaeagame.base.android.dao.GaeaGameDBDao;
import com.welbetec.gaeagame.base.gaeagameaccount.notice.GaeaGameNoticeDialog;
import com.welbetec.gaeagame.base.sqlite.GaeaGameSharedPreferencesUtil;

import gaeaserver.GaeaServerStub;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.GameHost;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

/** The login center's jobs, played on the screens from the game's login. */
@RunWith(RobolectricTestRunner.class)
public class LoginCenterTest {
	/**
	 * Bytes that GameHost.server serves as the notice image files in the notice tests.
	 */
	static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");
	/**
	 * Set by login and read by every helper. It is static so that the rules test can use the same
	 * helpers.
	 */
	static GameHost host;

	/**
	 * Starts the game and asks for the login as Lua does; agreed: the agreement was confirmed before on
	 * this device (the SDK's preferences outlive a test in this process, as they outlive a game start).
	 */
	static void login(boolean agreed) throws Exception {
		// Clears the recorded Lua calls so that lastLua and lastLogin see only this test's
		// results.
		Cocos2dxLuaJavaBridge.calls.clear();
		host = new GameHost(false);
		host.startGame();
		host.lua("{\"action\":\"PlatformToolInit\",\"game_id\":\"10001\",\"channel_id\":\"googleplay\"}");
		// The flag is the inverse of agreed. True makes the agreement dialog show on the login
		// action; false goes straight to the login center.
		GaeaGameSharedPreferencesUtil.setPolicyShow(host.game, !agreed);
		host.lua("{\"action\":\"PlatformToolLogin\"}");
	}

	/** The view with this id that the player sees, in the topmost window that shows one. */
	static View view(String id) {
		// Resolves the name to an id on each call, then searches windows from the last added,
		// taken as topmost. It returns null when no shown view has the id, which tests use to
		// check that a screen is closed.
		int res = host.app.getResources().getIdentifier(id, "id", host.app.getPackageName());
		List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
		for (int i = windows.size() - 1; i >= 0; i--) {
			View found = shown(windows.get(i), res);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static View shown(View view, int id) {
		// A view that is not shown cuts off its whole subtree, so nothing under a hidden parent
		// ever matches.
		if (!view.isShown()) {
			return null;
		}
		if (view.getId() == id) {
			return view;
		}
		// The search is depth-first and the first match wins. If one window has duplicate ids, the
		// earliest in child order is returned.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = shown(((ViewGroup) view).getChildAt(i), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static boolean ticked(int row) {
		// The tick image for a row is found only while it is shown, so a null lookup means the row
		// is unticked.
		return view("im_agree_kuang" + row) != null;
	}

	static String text(String id) {
		return String.valueOf(((TextView) view(id)).getText());
	}

	static void click(String id) {
		// Fails with the id as its message when no click listener ran. A view that is missing
		// fails with a NullPointerException instead.
		assertTrue(id, view(id).performClick());
		// Settling runs the posted work, so any screen the click opens is in place before the next
		// lookup.
		host.settle();
	}

	static void type(String id, String text) {
		((TextView) view(id)).setText(text);
	}

	/** Taps row i of the list or grid that shows the id, on the view that has the name. */
	static void tapRow(String list, int i, String target) {
		// getChildAt counts visible child views, so i is counted from the first row on screen, not
		// from the adapter's start. A target id missing from the row throws a
		// NullPointerException.
		View row = ((AdapterView<?>) view(list)).getChildAt(i);
		row.findViewById(host.app.getResources().getIdentifier(target, "id", host.app.getPackageName())).performClick();
		host.settle();
	}

	/** Logo types (GaeaGameLoginCenter.*LOGO) of the login center's icons, in their order. */
	static List<Integer> icons() {
		// Reads the adapter's items rather than the child views, so icons laid out off screen are
		// still listed.
		AdapterView<?> grid = (AdapterView<?>) view("gv_logincenter");
		List<Integer> types = new ArrayList<>();
		for (int i = 0; i < grid.getCount(); i++) {
			types.add(((com.welbetec.gaeagame.base.android.model.GaeaLogoImage) grid.getItemAtPosition(i)).getLogoName());
		}
		return types;
	}

	/** The latest alert shown (not a progress dialog, which is an AlertDialog too). */
	static AlertDialog alert() {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			// Compares the exact class rather than using instanceof, so subclasses of AlertDialog
			// are skipped. The scan runs newest first.
			if (dialogs.get(i).getClass() == AlertDialog.class) {
				return (AlertDialog) dialogs.get(i);
			}
		}
		return null;
	}

	static String lastLua() {
		// Each recorded call is an array whose second element is the JSON string sent to Lua. This
		// throws when no call has been recorded.
		return Cocos2dxLuaJavaBridge.calls.get(Cocos2dxLuaJavaBridge.calls.size() - 1)[1];
	}

	static JSONObject lastLogin() throws Exception {
		JSONObject result = new JSONObject(lastLua());
		// Fails at once if the last message to Lua was not a login result.
		assertEquals("login", result.getString("action"));
		return result;
	}

	static List<GaeaGameGaeaAccount> stored() {
		// Reads the accounts the SDK has saved on the device. Tests use it to check saving,
		// deleting and logout.
		return GaeaGameDBDao.getInstance(host.game).selectGaeaAccounts();
	}

	/** A password account on the server stand-in, as an earlier registration leaves it. */
	static GaeaServerStub.Account account(String name, String password) {
		GaeaServerStub.Account a = new GaeaServerStub.Account();
		// The guid grows with the map's size: 700000 when the map is empty, 700001 after one
		// account. joint gaea is the same value the login result's msg reports for password
		// logins.
		a.guid = String.valueOf(700000 + GameHost.server.accounts.size());
		a.joint = "gaea";
		a.username = name;
		a.password = password;
		// A name containing @ also serves as the account's email; any other name gets an empty
		// email.
		a.email = name.contains("@") ? name : "";
		GameHost.server.accounts.put(a.guid, a);
		return a;
	}

	/** Registers on the login/register dialog from the login center. */
	static void register(String name, String password) {
		// Assumes the login center grid is showing. tv_zc_justregist switches the dialog to
		// register mode before the fields are filled.
		tapIcon(GaeaGameLoginCenter.GAEALOGO);
		click("tv_zc_justregist");
		type("et_username", name);
		type("et_userpsw", password);
		click("btn_zc_registorlogin");
	}

	static void tapIcon(int type) {
		// indexOf gives -1 for an icon the grid does not offer. getChildAt(-1) then returns null,
		// so the tap fails with a NullPointerException.
		tapRow("gv_logincenter", icons().indexOf(type), "iv_icon");
	}

	@Test
	public void theAgreementComesFirstAndOnce() throws Exception {
		login(false);

		assertTrue(text("tv_registagreement").startsWith("User Agreement"));
		assertTrue(text("tv_registpolicy").startsWith("Privacy Policy"));
		if (ticked(1)) {
			click("rl_myagreet1"); // the dialog keeps its ticks from an earlier showing in this process
		}
		if (ticked(2)) {
			click("rl_myagreet2");
		}
		// The commit button stays disabled until both rows are ticked, as the next steps show one
		// tick at a time.
		assertFalse(view("btn_xieyi_commit").isEnabled());
		click("rl_myagreet1");
		assertTrue(ticked(1));
		assertFalse(view("btn_xieyi_commit").isEnabled());
		click("rl_myagreet2");
		assertTrue(view("btn_xieyi_commit").isEnabled());
		click("btn_xieyi_commit");

		// Committing closes the agreement and opens the login center. A second login action goes
		// straight to the grid, so the agreement is asked for only once.
		assertNull(view("btn_xieyi_commit"));
		assertNotNull(view("gv_logincenter"));
		host.lua("{\"action\":\"PlatformToolLogin\"}");
		assertNull(view("btn_xieyi_commit"));
		assertNotNull(view("gv_logincenter"));
	}

	@Test
	public void theIconsFollowTheMaskOfTheInitConfig() throws Exception {
		JSONObject other = GameHost.server.initConfig().getJSONObject("other");
		// loginbtn_ext is read as a mask. Clearing loginTypeOptions makes it be taken from this
		// config, and with this value the grid offers only the guest icon and then the Gaea icon.
		other.put("loginbtn_ext", 0x18);
		GaeaConfig.loginTypeOptions = 0; // a new process: the mask is not set yet
		try {
			login(true);
			assertEquals(List.of(GaeaGameLoginCenter.GUESTLOGO, GaeaGameLoginCenter.GAEALOGO), icons());
			tapIcon(GaeaGameLoginCenter.GAEALOGO);
			assertNotNull(view("et_userpsw"));
			// im_zc_fh leaves the login/register dialog and returns to the grid, so the guest icon
			// can be tapped next.
			click("im_zc_fh");
			tapIcon(GaeaGameLoginCenter.GUESTLOGO);
			assertEquals("guest", lastLogin().getString("msg"));
		} finally {
			// Restores the config value and clears the cached mask so later tests start from the
			// default.
			other.put("loginbtn_ext", 31);
			GaeaConfig.loginTypeOptions = 0;
		}
	}

	@Test
	public void registerKeepsTheAccountAndLogsIn() throws Exception {
		login(true);
		register("reg@example.com", "secret1");

		// A registration succeeds with code 0, and its data carries user_id and sign. The server
		// kept the password as typed, the device stored the account, a toast names it, and the SDK
		// reports being logged in.
		JSONObject result = lastLogin();
		assertEquals(0, result.getInt("code"));
		JSONObject data = new JSONObject(result.getString("data"));
		GaeaServerStub.Account kept = GameHost.server.accounts.get(data.getString("user_id"));
		assertEquals("reg@example.com", kept.username);
		assertEquals("secret1", kept.password);
		assertFalse(data.getString("sign").isEmpty());
		assertEquals("reg@example.com", stored().get(0).getAccount());
		assertTrue(text("zktoast_tv_message").contains("reg@example.com"));
		assertTrue(GaeaGame.isLogin());
	}

	@Test
	public void theRightPasswordLogsIn() throws Exception {
		login(true);
		GaeaServerStub.Account a = account("known@example.com", "right1");
		tapIcon(GaeaGameLoginCenter.GAEALOGO);
		type("et_username", "known@example.com");
		type("et_userpsw", "right1");
		click("btn_zc_registorlogin");

		JSONObject result = lastLogin();
		assertEquals("gaea", result.getString("msg"));
		assertEquals(a.guid, new JSONObject(result.getString("data")).getString("user_id"));
		assertEquals(a.guid, stored().get(0).getUserId());
		assertTrue(GaeaGame.isLogin());
	}

	@Test
	public void forgotPasswordSendsTheReset() throws Exception {
		login(true);
		account("lost@example.com", "old1");
		tapIcon(GaeaGameLoginCenter.GAEALOGO);
		click("tv_zc_forgotpsw");
		type("et_username", "lost@example.com");
		click("btn_fgpsw_commit");

		assertEquals("A new password was sent to lost@example.com", ShadowToast.getTextOfLatestToast());
		assertTrue(GameHost.server.mailbox.containsKey("lost@example.com"));
	}

	@Test
	public void aGuestLogsInWithOneTap() throws Exception {
		login(true);
		tapIcon(GaeaGameLoginCenter.GUESTLOGO);

		JSONObject result = lastLogin();
		assertEquals("guest", result.getString("msg"));
		GaeaServerStub.Account guest = GameHost.server.accounts.get(new JSONObject(result.getString("data")).getString("user_id"));
		// The guest account is made with joint imei and bound to the local device ID, and the
		// device stores it with type guest.
		assertEquals("imei", guest.joint);
		assertEquals(com.welbetec.gaeagame.base.android.GaeaGameUtil.getLocalDeviceId(host.game), guest.udid);
		assertEquals("guest", stored().get(0).getType());
	}

	@Test
	public void theReLoginViewListsSelectsDeletesAndLogsIn() throws Exception {
		login(true);
		tapIcon(GaeaGameLoginCenter.GUESTLOGO);
		// Keeps the guest's id to check its row label, which is Guest followed by the id.
		String guestId = new JSONObject(lastLogin().getString("data")).getString("user_id");
		host.lua("{\"action\":\"PlatformToolLogin\"}");
		click("tv_lg_another");
		register("two@example.com", "secret2");
		String twoId = new JSONObject(lastLogin().getString("data")).getString("user_id");
		host.lua("{\"action\":\"PlatformToolLogin\"}");

		// The re-login view preselects the account registered last. The drop-down lists both
		// accounts with the guest first, and choosing a row fills the name field.
		assertEquals("two@example.com", text("et_lg_username"));
		click("im_lg_xl");
		assertEquals(2, ((AdapterView<?>) view("lv_lg_xl")).getChildCount());
		tapRow("lv_lg_xl", 0, "et_xlitem_username");
		assertEquals("Guest " + guestId, text("et_lg_username"));
		click("im_lg_xl");
		tapRow("lv_lg_xl", 1, "et_xlitem_username");
		assertEquals("two@example.com", text("et_lg_username"));
		click("im_lg_xl");
		// Confirming the delete on row 0, the guest, leaves one stored account and one list row.
		// Logging in then uses the password account that remains.
		tapRow("lv_lg_xl", 0, "im_xlitem_delete");
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.settle();
		assertEquals(1, stored().size());
		assertEquals(1, ((AdapterView<?>) view("lv_lg_xl")).getCount());
		click("btn_login_commit");

		assertEquals("gaea", lastLogin().getString("msg"));
		assertEquals(twoId, new JSONObject(lastLogin().getString("data")).getString("user_id"));
	}

	@Test
	public void logoutEmptiesTheAccountTables() throws Exception {
		login(true);
		tapIcon(GaeaGameLoginCenter.GUESTLOGO);
		final String[] answer = new String[1];
		// The result arrives before the call returns, since nothing is settled before the check.
		// onError writes a marked string so that a failure shows up in the assertion.
		GaeaGameLogin.gaeaLoginCenterLogout(host.game, new IGaeaCallbackListener() {
			public void onSuccess(String message) {
				answer[0] = message;
			}

			public void onError(int code, String message) {
				answer[0] = "error " + message;
			}

			public void onCancel(String message) {
			}
		});

		assertEquals("注销成功", answer[0]);
		assertTrue(stored().isEmpty());
		// Both account tables are emptied, and the next login action shows the login center
		// instead of the re-login view.
		assertTrue(GaeaGameDBDao.getInstance(host.game).selectGaeaAccountTwices().isEmpty());
		host.lua("{\"action\":\"PlatformToolLogin\"}");
		assertNotNull(view("gv_logincenter"));
	}

	@Test
	public void theNoticeShowsAfterLoginUntilNotToday() throws Exception {
		JSONObject config = GameHost.server.initConfig();
		// With these settings the first banner image opens its link in the notice web view, and
		// the second hands its link to an external VIEW intent.
		config.getJSONObject("gaea_notice").put("open", 1).put("useUnConfig", 1).put("browser_open", "2");
		config.put("notice_images", new JSONObject().put("1", GameHost.server.serveFile("n1.png", PNG))
				.put("2", GameHost.server.serveFile("n2.png", PNG)));
		config.put("notice_image_links", new JSONObject().put("1", GameHost.server.url() + "/text/user_agreement")
				.put("2", "https://example.com/event"));
		try {
			login(true);
			GaeaGameSharedPreferencesUtil.setNoticeDialogShow(host.game, new Date(0)); // not shut today
			tapIcon(GaeaGameLoginCenter.GUESTLOGO);

			ViewGroup banner = (ViewGroup) view("banner_notice");
			assertEquals(2, banner.getChildCount());
			banner.getChildAt(0).performClick();
			host.settle();
			assertEquals(GameHost.server.url() + "/text/user_agreement", shadowOf((WebView) view("wv_notice")).getLastLoadedUrl());
			click("iv_notice_close");
			banner.getChildAt(1).performClick();
			Intent browser = shadowOf(host.app).peekNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals("https://example.com/event", browser.getDataString());
			host.settle();
			// Ticking not today before closing keeps the banner away at the next login, which
			// still succeeds.
			click("rl_isNoToday");
			click("im_close_btn");
			assertNull(view("banner_notice"));

			host.lua("{\"action\":\"PlatformToolLogin\"}");
			click("btn_login_commit");
			assertEquals(0, lastLogin().getInt("code"));
			assertNull(view("banner_notice"));
		} finally {
			config.getJSONObject("gaea_notice").put("open", 0).put("useUnConfig", 0).put("browser_open", "0");
			config.remove("notice_images");
			config.remove("notice_image_links");
			// Resets the shown date so the not-today choice does not carry into later tests.
			GaeaGameSharedPreferencesUtil.setNoticeDialogShow(host.game, new Date(0));
		}
	}

	@Test
	public void theNoticeDialogShowsAPageAndCallsBackOnClose() throws Exception {
		login(true);
		final View[] closed = new View[1];
		// Opens the notice dialog directly, without a login. The listener records the view whose
		// click closed it.
		GaeaGameNoticeDialog.showNoticeDialog(host.game, GameHost.server.url() + "/text/privacy_policy", new View.OnClickListener() {
			public void onClick(View v) {
				closed[0] = v;
			}
		});
		host.settle();

		assertEquals(GameHost.server.url() + "/text/privacy_policy", shadowOf((WebView) view("wv_notice")).getLastLoadedUrl());
		click("iv_notice_close");
		assertNotNull(closed[0]);
		// noticeDialog is a static field, so its state can still be read after the dialog is
		// closed.
		assertFalse(GaeaGameNoticeDialog.noticeDialog.isShowing());
	}
}
