/*
 * Drives the SDK's login screens under Robolectric to pin down their rules and error paths:
 * agreement ticks, empty or wrong credentials, a refused device ID, delete confirmations, when the
 * notice shows again, unreadable replies, back navigation and which Activity owns reopened
 * dialogs. Each test starts from LoginCenterTest.login or builds LoginCenterTest.host itself,
 * because every imported helper acts on that one static host. Tests that change the init config,
 * the device ID or the server's account type put the old value back in a finally block, since
 * GameHost.server and the SDK's preferences live on past a single test in this process.
 */
package com.welbetec.gaeagame.login;

import static com.welbetec.gaeagame.login.LoginCenterTest.account;
import static com.welbetec.gaeagame.login.LoginCenterTest.alert;
import static com.welbetec.gaeagame.login.LoginCenterTest.click;
import static com.welbetec.gaeagame.login.LoginCenterTest.host;
import static com.welbetec.gaeagame.login.LoginCenterTest.icons;
import static com.welbetec.gaeagame.login.LoginCenterTest.lastLogin;
import static com.welbetec.gaeagame.login.LoginCenterTest.login;
import static com.welbetec.gaeagame.login.LoginCenterTest.register;
import static com.welbetec.gaeagame.login.LoginCenterTest.stored;
import static com.welbetec.gaeagame.login.LoginCenterTest.tapIcon;
import static com.welbetec.gaeagame.login.LoginCenterTest.tapRow;
import static com.welbetec.gaeagame.login.LoginCenterTest.ticked;
import static com.welbetec.gaeagame.login.LoginCenterTest.type;
import static com.welbetec.gaeagame.login.LoginCenterTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.welbetec.gaeagame.GaeaGame;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.sqlite.GaeaGameSharedPreferencesUtil;

import org.cocos2dx.lua.GameHost;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

/** The rules and error paths that the login center's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class LoginCenterRulesTest {

	/**
	 * Counts the requests the server has logged so far. Tests compare the count before and after a
	 * click to show that a local check stopped the call before it was sent.
	 */
	private static int requests() {
		return GameHost.server.log.size();
	}

	/**
	 * Picks the button on the latest plain AlertDialog, as alert() finds it, then settles the host
	 * so the dialog's handlers have run before the next assertion.
	 */
	private static void confirm(boolean yes) {
		alert().getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		host.settle();
	}

	@Test
	public void acceptPrivacyStartsBothRowsTicked() throws Exception {
		// This is the live init config object, so the change is seen by the SDK. The finally block
		// puts the flag back to 0 for later tests.
		JSONObject other = GameHost.server.initConfig().getJSONObject("other");
		other.put("accept_privacy", 1);
		try {
			login(false);
			// With accept_privacy on, both agreement rows start ticked and the commit button is
			// enabled. Unticking row 2 disables the button again.
			assertTrue(ticked(1) && ticked(2));
			assertTrue(view("btn_xieyi_commit").isEnabled());
			click("rl_myagreet2");
			assertFalse(view("btn_xieyi_commit").isEnabled());
		} finally {
			other.put("accept_privacy", 0);
		}
	}

	@Test
	public void gaeaAccountErrorsToastAndCallBackOnError() throws Exception {
		login(true);
		account("taken@example.com", "right1");
		tapIcon(GaeaGameLoginCenter.GAEALOGO);
		// The count is taken after the account is added, so the equality below shows that neither
		// the empty form nor the form with no password sent a request.
		int before = requests();
		click("btn_zc_registorlogin");
		assertEquals("Account and password must not be empty", ShadowToast.getTextOfLatestToast());
		type("et_username", "taken@example.com");
		click("btn_zc_registorlogin");
		assertEquals(before, requests());

		// A wrong password does reach the server. Lua gets code -1 with the message prefixed by
		// the login type, the toast shows the bare message, and nothing is stored or logged in.
		type("et_userpsw", "wrong1");
		click("btn_zc_registorlogin");
		JSONObject result = lastLogin();
		assertEquals(-1, result.getInt("code"));
		assertEquals("gaea: wrong username or password", result.getString("msg"));
		assertEquals("wrong username or password", ShadowToast.getTextOfLatestToast());
		assertTrue(stored().isEmpty());
		assertFalse(GaeaGame.isLogin());

		// Register mode with the name already taken drives the duplicate-account path, which is
		// reported under the regist prefix.
		click("tv_zc_justregist");
		type("et_userpsw", "right1");
		click("btn_zc_registorlogin");
		assertEquals("regist: account already exists", lastLogin().getString("msg"));
		assertEquals("account already exists", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void forgotPasswordNeedsAKnownEmail() throws Exception {
		login(true);
		tapIcon(GaeaGameLoginCenter.GAEALOGO);
		click("tv_zc_forgotpsw");
		int before = requests();
		// An empty email is refused locally with a toast and no request. An address with no
		// account reaches the server, and the server's error is toasted.
		click("btn_fgpsw_commit");
		assertEquals("Please enter your email", ShadowToast.getTextOfLatestToast());
		assertEquals(before, requests());

		type("et_username", "nobody@example.com");
		click("btn_fgpsw_commit");
		assertEquals("no account with this email", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPlaceholderDeviceIdIsRefused() throws Exception {
		login(true);
		// Saves the real device ID so the finally block can restore it, because the preferences
		// persist across tests.
		String deviceId = GaeaGameUtil.getLocalDeviceId(host.game);
		GaeaGameSharedPreferencesUtil.setDeviceID(host.game, "000000000000000");
		try {
			int before = requests();
			// With the device ID set above, the guest icon makes no request and shows an alert
			// with the refusal text.
			tapIcon(GaeaGameLoginCenter.GUESTLOGO);
			assertEquals(before, requests());
			assertTrue(alert().isShowing());
			assertEquals("A guest account cannot be made on this device.",
					String.valueOf(((TextView) alert().findViewById(android.R.id.message)).getText()));
		} finally {
			GaeaGameSharedPreferencesUtil.setDeviceID(host.game, deviceId);
		}
	}

	@Test
	public void deletingAsksFirstAndTheLastOneLeadsToTheLoginCenter() throws Exception {
		login(true);
		register("only@example.com", "secret3");
		host.lua("{\"action\":\"PlatformToolLogin\"}");
		click("im_lg_xl");
		// The first delete is declined, so the one stored account stays. The second is confirmed,
		// and with no accounts left the re-login view is replaced by the login center grid.
		tapRow("lv_lg_xl", 0, "im_xlitem_delete");
		confirm(false);
		assertEquals(1, stored().size());

		tapRow("lv_lg_xl", 0, "im_xlitem_delete");
		confirm(true);
		assertTrue(stored().isEmpty());
		assertNull(view("et_lg_username"));
		assertNotNull(view("gv_logincenter"));
	}

	@Test
	public void theNoticeShowsAgainWhenClosedWithoutTheTick() throws Exception {
		JSONObject config = GameHost.server.initConfig();
		config.getJSONObject("gaea_notice").put("open", 1).put("useUnConfig", 1);
		config.put("notice_images", new JSONObject().put("1", GameHost.server.serveFile("n3.png", LoginCenterTest.PNG)));
		try {
			login(true);
			// Date(0) clears any earlier not-today choice, so the notice is due at this login.
			GaeaGameSharedPreferencesUtil.setNoticeDialogShow(host.game, new Date(0));
			tapIcon(GaeaGameLoginCenter.GUESTLOGO);
			// Closing without the not-today tick hides the banner for now, but the next login from
			// the re-login view shows it again.
			click("im_close_btn");
			assertNull(view("banner_notice"));
			host.lua("{\"action\":\"PlatformToolLogin\"}");
			click("btn_login_commit");
			assertNotNull(view("banner_notice"));
		} finally {
			config.getJSONObject("gaea_notice").put("open", 0).put("useUnConfig", 0);
			config.remove("notice_images");
		}
	}

	@Test
	public void aGuestLoginWhoseReplyCannotBeReadEndsTheWait() throws Exception {
		login(true);
		// Makes the server answer guest logins with a reply the SDK cannot read. The finally block
		// sets it back to null.
		GameHost.server.accountType = "guest";
		try {
			tapIcon(GaeaGameLoginCenter.GUESTLOGO);
			assertEquals(-1, lastLogin().getInt("code"));
			// The toast carries the exception's message. The loop checks that no progress dialog
			// is left showing, so the wait has ended.
			assertEquals("For input string: \"guest\"", ShadowToast.getTextOfLatestToast());
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				assertFalse(d instanceof ProgressDialog && d.isShowing());
			}
		} finally {
			GameHost.server.accountType = null;
		}
	}

	@Test
	public void theLoginCenterOpenedAgainShowsTheIconsOfNowAndItsBackButton() throws Exception {
		login(true);
		register("back@example.com", "secret5");
		host.lua("{\"action\":\"PlatformToolLogin\"}");
		// tv_lg_another opens the login center from the re-login view, and after a registration
		// the guest icon is not offered. im_lg_back then returns to the re-login view with the
		// registered name filled in.
		click("tv_lg_another");
		assertFalse(icons().contains(GaeaGameLoginCenter.GUESTLOGO));
		click("im_lg_back");
		assertEquals("back@example.com", String.valueOf(((TextView) view("et_lg_username")).getText()));
	}

	@Test
	public void backStepsFromForgotPasswordToTheLoginViewThenToTheLoginCenter() throws Exception {
		login(true);
		tapIcon(GaeaGameLoginCenter.GAEALOGO);
		click("tv_zc_forgotpsw");
		// Back on the forgot-password view returns to the login/register view, where the password
		// field shows and the grid does not. A second back reaches the login center.
		pressBack(GaeaGameLoginRegist.getInstance().dialogLoginCenter);
		assertNotNull(view("et_userpsw"));
		assertNull(view("gv_logincenter"));
		pressBack(GaeaGameLoginRegist.getInstance().dialogLoginCenter);
		assertNotNull(view("gv_logincenter"));
	}

	@Test
	public void theScreensOpenedFromAnotherActivityAfterTheFirstFinishedBelongToIt() throws Exception {
		// Skips login so that the login center can first be shown from a separate Activity, which
		// is then finished and destroyed before the login action.
		LoginCenterTest.host = new GameHost(false);
		host.startGame();
		host.lua("{\"action\":\"PlatformToolInit\",\"game_id\":\"10001\",\"channel_id\":\"googleplay\"}");
		GaeaGameSharedPreferencesUtil.setPolicyShow(host.game, false);
		ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
		GaeaGameLogin.showGaeaLoginCenter(first.get(), null);
		host.settle();
		tapIcon(GaeaGameLoginCenter.GAEALOGO);
		first.get().finish();
		// After that Activity is gone, both the reopened login center and the login view must be
		// attached to the game's Activity. owner finds that Activity by unwrapping contexts.
		first.pause().stop().destroy();

		host.lua("{\"action\":\"PlatformToolLogin\"}");
		assertSame(host.game, owner(view("gv_logincenter")));
		tapIcon(GaeaGameLoginCenter.GAEALOGO);
		assertSame(host.game, owner(view("et_userpsw")));
	}

	/**
	 * Sends a full down/up pair because a Dialog handles back on key up only after it has tracked
	 * the matching key down. A lone up event would be ignored.
	 */
	private static void pressBack(Dialog dialog) {
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		host.settle();
	}

	/** The Activity whose window shows this view. */
	private static Context owner(View view) {
		// Dialog views usually carry a theme wrapper around the Activity, so the loop unwraps base
		// contexts until it reaches one. It casts each step, so it assumes every context on the
		// way is a ContextWrapper.
		Context c = view.getContext();
		while (!(c instanceof Activity)) {
			c = ((ContextWrapper) c).getBaseContext();
		}
		return c;
	}
}
