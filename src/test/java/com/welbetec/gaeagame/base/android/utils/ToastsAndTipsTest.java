/*
 * Checks the SDK's toasts, tip dialogs, handler messages and image callbacks in a game started by
 * GameHost. Time is advanced with host.settle() or by idling Robolectric's main looper, so timed
 * toasts and posted work run inside the test. Dialogs are found as the latest one Robolectric saw
 * and are clicked through the click helper. That helper also settles, so any work a button posts
 * finishes before the next assertion. Several checks read static SDK state such as
 * GaeaZKToast.popToastView and isShowing.
 */
package com.welbetec.gaeagame.base.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.IGaeaDialogListener;
import com.welbetec.gaeagame.base.android.IGaeaLoginCenterListener;
import com.welbetec.gaeagame.base.gaeagameaccount.GaeaGameAccountManager;
import com.welbetec.gaeagame.login.GaeaGameLoginCenterFirst;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.GameHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The welcome toast, the tips dialogs and the pay-fail dialog's screenshot. */
@RunWith(RobolectricTestRunner.class)
public class ToastsAndTipsTest {

	@Test
	public void theWelcomeToastShowsAfterALoginAndGoesAfterItsTime() throws Exception {
		GameHost host = new GameHost(false);
		host.startGame();
		GaeaGameLoginCenterFirst.guestLogin(host.game, new IGaeaLoginCenterListener() {
			public void onSuccess(String type, String message, String data) {
			}

			public void onError(String type, String message, String data) {
			}
		});
		// Settling lets the login's server round trip and the toast it posts finish before the
		// toast view is read.
		host.settle();
		// The message view is resolved by its resource name in the game's package.
		TextView text = GaeaZKToast.popToastView.findViewById(
				host.game.getResources().getIdentifier("zktoast_tv_message", "id", host.game.getPackageName()));
		assertEquals("Welcome Guest " + GaeaGame.LOGIN_AUTH_USERID, text.getText().toString());
		assertTrue(GaeaZKToast.isShowing);
		assertTrue(GaeaZKToast.popToastView.isAttachedToWindow());
		// Five seconds of looper time let the toast's own timer remove it, so afterwards it is
		// neither flagged as showing nor attached.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertFalse(GaeaZKToast.isShowing);
		assertFalse(GaeaZKToast.popToastView.isAttachedToWindow());
	}

	@Test
	public void tipsDialogsCallTheirListenerAndThePayFailDialogSavesAScreenshot() throws Exception {
		GameHost host = new GameHost(false);
		host.startGame();
		GaeaGameUtil.getInstance().showTipsDialog(host.game, "One button");
		AlertDialog one = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("One button", shadowOf(one).getMessage());
		// The single-message variant hides the negative button, leaving only the positive one.
		assertEquals(View.GONE, one.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		click(host, DialogInterface.BUTTON_POSITIVE);
		assertFalse(one.isShowing());

		// Each click closes its dialog, so the two-button dialog is shown once per button. The
		// positive button must add "ok" and the negative one "cancel", in that order.
		final List<String> calls = new ArrayList<>();
		IGaeaDialogListener listener = new IGaeaDialogListener() {
			public void clickPositiveCallback() {
				calls.add("ok");
			}

			public void clickNegativeCallback() {
				calls.add("cancel");
			}
		};
		GaeaGameUtil.getInstance().showTipsDialog(host.game, "Two buttons", listener);
		click(host, DialogInterface.BUTTON_POSITIVE);
		GaeaGameUtil.getInstance().showTipsDialog(host.game, "Two buttons", listener);
		click(host, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(Arrays.asList("ok", "cancel"), calls);

		// The pay-fail dialog takes no activity argument. Its negative button writes exactly one
		// screenshot file under DCIM/Screenshots in external storage and confirms with a toast.
		GaeaGameUtil.showPayFailDialog("Payment declined");
		assertEquals("Payment declined", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		click(host, DialogInterface.BUTTON_NEGATIVE);
		String[] shots = new File(Environment.getExternalStorageDirectory(), "DCIM/Screenshots").list();
		assertEquals(1, shots.length);
		assertEquals("截图已保存到本地，请在相册中查看。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theSdksHandlerServesTheGameStartedLastAndShowsTheTextItIsGiven() throws Exception {
		GameHost host = new GameHost(false);
		host.startGame();
		// The game is started twice; the SDK's progress dialog and handler must act on the second,
		// most recent game.
		AppActivity game = host.startGame();
		GaeaGameUtil.showProgressDialog("Wait a moment");
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(game.getWindow().getAttributes().token, ShadowDialog.getLatestDialog().getWindow().getAttributes().token);

		// A handler message with what 13 and a string object shows that string as a toast once the
		// looper runs.
		Message.obtain(GaeaGame.GaeaGameHandler, 13, "Saved").sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theLoginToastShowsItsIconAfterAToastWithoutAndAQueuedToastEndsWithTheGame() throws Exception {
		AppActivity game = new GameHost(false).startGame();
		// A toast without an icon is shown first. The login toast that follows must make the start
		// icon visible again rather than keeping it hidden.
		GaeaZKToast.makeZKToast(game, "No icon", 0, 0, null).show(1000);
		GaeaGameAccountManager.showLoginToast(game, "Welcome", 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, GaeaZKToast.popToastView.findViewById(GaeaZKToast.ID_zktoast_iv_start).getVisibility());

		GaeaGameAccountManager.showLoginToast(game, "Welcome", 1000, 0);
		// The login toast is asked for with 1000 in its third argument, and onDestroy follows.
		// After two seconds of looper time no toast is showing.
		GaeaZKToast.onDestroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(GaeaZKToast.isShowing);
	}

	@Test
	public void eachImageRequestCallsBackItsOwnCallerWithItsUrl() throws Exception {
		GameHost host = new GameHost(false);
		host.startGame();
		final List<String> heard = new ArrayList<>();
		// Two images are requested from the test server, and each callback must receive its own
		// caller's URL. Callbacks may arrive in either order, so the list is sorted before the
		// comparison.
		for (final String name : new String[] {"first", "second"}) {
			GaeaGameImageUtil.getInstance().getLocalImage(GameHost.server.url() + "/" + name + ".png", new InterfaceBitmap() {
				public void getDataOfBitmap(String url, Bitmap bitmap) {
					heard.add(name + " " + url.substring(url.lastIndexOf('/') + 1));
				}
			});
		}
		host.settle();
		heard.sort(null);
		assertEquals("[first first.png, second second.png]", heard.toString());
	}

	/**
	 * Clicks a button on the latest AlertDialog, then settles so the click's posted work
	 * completes.
	 */
	private static void click(GameHost host, int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		host.settle();
	}
}
