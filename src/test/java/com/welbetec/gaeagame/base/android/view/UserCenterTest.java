/*
 * Opens the user center for a logged-in guest and plays both the page and the WebView's part
 * against it. openUserCenter logs in, creates the user center, and keeps the new activity, the
 * shadow of its web view and the WebViewClient the activity installed. The tests then call the
 * client and chrome client callbacks and the page's JavaScript interface directly. They check the
 * loading dialog, the toolbar, history navigation, logout, error dialogs and URL overrides.
 * History entries are pushed onto the shadow by hand so that back, forward and reload have pages
 * to move between.
 */
package com.welbetec.gaeagame.base.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebViewClient;

import com.welbetec.gaeagame.GaeaGame;
import com.welbetec.gaeagame.base.android.IGaeaLoginCenterListener;
import com.welbetec.gaeagame.login.GaeaGameLoginCenterFirst;

import org.cocos2dx.lua.GameHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The user center. The test plays the page's and the browser's part. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
	private GameHost host;
	private GaeaGameUserCenterActivity uc;
	private ShadowWebView web;
	/**
	 * These fields are filled only by openUserCenter, which each test calls first.
	 */
	private WebViewClient browser;

	/** Starts the game, logs a guest in, and opens the user center for a role. */
	private void openUserCenter() throws Exception {
		host = new GameHost(false);
		host.startGame();
		GaeaGameLoginCenterFirst.guestLogin(host.game, new IGaeaLoginCenterListener() {
			public void onSuccess(String type, String message, String data) {
			}

			public void onError(String type, String message, String data) {
			}
		});
		host.settle();
		// The arguments are the server id, server name, role id and role name. Settling lets the
		// activity start, and it is taken as the last one the host recorded.
		GaeaGame.createUserCenter(host.game, "s1", "North", "r1", "Hero");
		host.settle();
		uc = (GaeaGameUserCenterActivity) host.activities.get(host.activities.size() - 1);
		web = shadowOf(uc.wv_uc);
		browser = web.getWebViewClient();
	}

	@Test
	public void theUserCenterShowsTheSignedPageAndItsBarWorksOnTheHistory() throws Exception {
		openUserCenter();
		String url = web.getLastLoadedUrl();
		assertTrue(url, url.startsWith(GameHost.server.url() + "/sdk/usercenter?"));
		// The loaded URL is fetched from the test server, and the returned page must show the role
		// name and role id sent above.
		try (InputStream in = new URL(url).openStream()) {
			String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(page, page.contains("role: Hero (r1)"));
		}
		web.pushEntryToHistory(url);
		// onPageStarted shows the loading dialog, and a progress of 100 from the chrome client
		// hides it again.
		browser.onPageStarted(uc.wv_uc, url, null);
		host.settle();
		assertTrue(uc.loadingDialog.isShowing());
		web.getWebChromeClient().onProgressChanged(uc.wv_uc, 100);
		host.settle();
		assertFalse(uc.loadingDialog.isShowing());

		GaeaGameUserCenterActivity.JavaScriptInterface page =
				(GaeaGameUserCenterActivity.JavaScriptInterface) web.getJavascriptInterface("view_order_details");
		// The toolbar is the parent of the back button. The page's doClose makes it INVISIBLE and
		// doOpen makes it VISIBLE.
		View bar = (View) uc.tv_back.getParent();
		page.doClose();
		assertEquals(View.INVISIBLE, bar.getVisibility());
		page.doOpen();
		assertEquals(View.VISIBLE, bar.getVisibility());

		String orders = GameHost.server.url() + "/orders";
		web.pushEntryToHistory(orders);
		browser.onPageStarted(uc.wv_uc, orders, null);
		browser.onPageFinished(uc.wv_uc, orders);
		// With a page to go back to, the back button's rotation is zero after the page finishes
		// loading.
		assertEquals(0f, uc.tv_back.getRotation(), 0f);
		uc.tv_back.performClick();
		assertEquals(url, uc.wv_uc.getOriginalUrl());
		uc.tv_forward.performClick();
		assertEquals(orders, uc.wv_uc.getOriginalUrl());
		// After loading about:blank, reload must load the current history entry, the orders page,
		// not the URL loaded last.
		uc.wv_uc.loadUrl("about:blank");
		uc.tv_reload.performClick();
		assertEquals(orders, web.getLastLoadedUrl());

		page.GAEA_Logout();
		assertFalse(GaeaGame.isLogin());
		uc.findViewById(uc.getResources().getIdentifier("close_uc", "id", uc.getPackageName())).performClick();
		assertTrue(uc.isFinishing());
	}

	@Test
	public void emptyArgumentsAndPageErrors() throws Exception {
		openUserCenter();
		// An empty server name makes createUserCenter throw a NullPointerException.
		assertThrows(NullPointerException.class, () -> GaeaGame.createUserCenter(host.game, "s1", "", "r1", "Hero"));

		// A host-lookup error shows a dialog whose message is "Network error".
		browser.onReceivedError(uc.wv_uc, WebViewClient.ERROR_HOST_LOOKUP, "no host", web.getLastLoadedUrl());
		host.settle();
		assertEquals("Network error", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());

		browser.onPageStarted(uc.wv_uc, web.getLastLoadedUrl(), null);
		host.settle();
		final String[] answered = {null};
		browser.onReceivedSslError(uc.wv_uc, new SslErrorHandler() {
			@Override
			public void proceed() {
				answered[0] = "proceed";
			}

			@Override
			public void cancel() {
				answered[0] = "cancel";
			}
		}, null);
		host.settle();
		// The SSL error first hides the loading dialog that onPageStarted showed, and then shows a
		// dialog whose message begins "The security certificate".
		assertFalse(uc.loadingDialog.isShowing());
		AlertDialog ssl = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(String.valueOf(shadowOf(ssl).getMessage()).startsWith("The security certificate"));
		// An untrusted certificate does not load the page, whichever button is tapped.
		ssl.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		assertEquals("cancel", answered[0]);

		String apk = GameHost.server.url() + "/files/game.apk";
		// An .apk URL is claimed by the client rather than loaded. An ACTION_VIEW intent carrying
		// the same URL is started instead.
		assertTrue(browser.shouldOverrideUrlLoading(uc.wv_uc, apk));
		host.settle();
		Intent view = host.started.get(host.started.size() - 1);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(apk, view.getDataString());
	}
}
