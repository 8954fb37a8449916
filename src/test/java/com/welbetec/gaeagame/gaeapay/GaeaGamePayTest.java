/*
 * Tests payments from the Lua charge request to the reply that reaches Lua, using a billing
 * service and a game server that the tests configure. A key pair generated once signs purchases,
 * and its public key is set as the Play key whenever a purchase must pass the signature check.
 * start resets the billing products and purchases, and startLoggedIn adds a guest login. charge
 * sends the Lua JSON, and payResults reads back only the pay replies. The tests change static
 * configuration such as GaeaConfig.google_play_key, pay_channel_id and
 * GaeaGamePayConstant.PAY_CHANNEL before charging. They then check the server's orders, the
 * purchases still owned, the activities started and the analytics events.
 */
package com.welbetec.gaeagame.gaeapay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.BillingPurchaseActivity;
import com.android.vending.billing.InAppBillingService;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.welbetec.gaeagame.GaeaGame;
import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.IGaeaLoginCenterListener;
import com.welbetec.gaeagame.base.android.model.GaeaUser;
import com.welbetec.gaeagame.login.GaeaGameLoginCenterFirst;

import gaeaserver.GaeaServerStub;

import io.branch.referral.Branch;
import io.branch.referral.util.BranchEvent;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.GameHost;
import org.cocos2dx.lua.R;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** Payment from the game's start: AppActivity.pay through the Lua entry, on the billing and server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class GaeaGamePayTest {
	private static final String SKU = "com.gaeagame.gems60";
	/**
	 * The key pair is cached in a static field and generated on first use, so every test in this
	 * class signs and verifies with the same 1024-bit RSA pair.
	 */
	private static KeyPair keys;

	private GameHost host;

	/** The test's own key pair: its private key signs a paid purchase, its public key is given to the SDK. */
	private static KeyPair keys() throws Exception {
		if (keys == null) {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			keys = generator.generateKeyPair();
		}
		return keys;
	}

	/**
	 * Returns a function that signs a purchase's data with SHA1withRSA over its UTF-8 bytes and
	 * gives the signature as unwrapped Base64. Checked exceptions are rethrown as
	 * IllegalStateException because a Function cannot declare them.
	 */
	private static Function<String, String> signer() throws Exception {
		final PrivateKey key = keys().getPrivate();
		return data -> {
			try {
				Signature s = Signature.getInstance("SHA1withRSA");
				s.initSign(key);
				s.update(data.getBytes("UTF-8"));
				return Base64.encodeToString(s.sign(), Base64.NO_WRAP);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		};
	}

	private static String testKey() throws Exception {
		// The encoded public key, in unwrapped Base64, is the form in which the SDK receives
		// google_play_key.
		return Base64.encodeToString(keys().getPublic().getEncoded(), Base64.NO_WRAP);
	}

	/** Starts the game with the product known on Play. */
	private void start() throws Exception {
		host = new GameHost(false);
		host.startGame();
		// The reset clears the billing products and purchases, so each test defines its own. The
		// product priced at 990000 micros in USD shows as 0.99 USD in orders and events.
		InAppBillingService.reset();
		InAppBillingService.addProduct(SKU, "US$0.99", 990000, "USD", "60 Gems", "A bag of gems");
	}

	/** Starts the game and logs in as a guest through the SDK's own guest login. */
	private void startLoggedIn() throws Exception {
		start();
		login();
		// The bridge's record of calls is cleared after login, so payResults sees only the replies
		// to the charge that follows.
		Cocos2dxLuaJavaBridge.calls.clear();
	}

	private void login() {
		GaeaGameLoginCenterFirst.gaeaFastRegist(host.game, new IGaeaLoginCenterListener() {
			@Override
			public void onSuccess(String type, String message, String data) {
			}

			@Override
			public void onError(String type, String message, String data) {
			}
		});
		host.settle();
	}

	/** The Lua side's charge, as PlatformTool reads it. */
	private void charge(String productId) throws Exception {
		// Only productId varies between charges. The role, server, order and extension values
		// reappear in the server's order, as the Google purchase test checks.
		host.lua(new JSONObject().put("action", "PlatformToolCharge").put("price", 99).put("roleLevel", "3")
				.put("roleId", "r1").put("roleName", "Hero").put("serverId", "s1").put("serverName", "One")
				.put("orderId", "cp-1").put("subject", "gems").put("extends_info_data", "ext-1").put("vipLevel", "0")
				.put("cash", "0").put("lname", "").put("getCash", 0).put("productId", productId)
				.put("callbackURL", "").toString());
	}

	/** What reached Lua for the pay action, as "code msg". */
	private static List<String> payResults() throws Exception {
		List<String> results = new ArrayList<>();
		// The recorded calls are copied before iteration. Each call's second element is parsed as
		// JSON, and only entries whose action is "pay" are kept.
		for (String[] call : new ArrayList<>(Cocos2dxLuaJavaBridge.calls)) {
			JSONObject o = new JSONObject(call[1]);
			if ("pay".equals(o.getString("action"))) {
				results.add(o.getInt("code") + " " + o.getString("msg"));
			}
		}
		return results;
	}

	/**
	 * Returns the last value the server's order map yields during iteration, which these tests
	 * read as the order just made, or null if there are none.
	 */
	private static GaeaServerStub.Order lastOrder() {
		GaeaServerStub.Order last = null;
		for (GaeaServerStub.Order o : GameHost.server.orders.values()) {
			last = o;
		}
		return last;
	}

	/** The latest activity of this type that the host started. */
	private <T extends Activity> T shown(Class<T> type) {
		T last = null;
		for (Activity a : host.activities) {
			if (type.isInstance(a)) {
				last = type.cast(a);
			}
		}
		return last;
	}

	private static List<String> owned() {
		// Asks the billing service for in-app purchases with API version 3, so a consumed purchase
		// no longer appears in the list.
		return new InAppBillingService(null).getPurchases(3, "", "inapp", null)
				.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
	}

	@Test
	public void notLoggedInAnswersMinusOneAndNothingElse() throws Exception {
		start();
		GaeaUser.gaeaUserInstance = null; // as at a fresh start: no one has logged in
		Cocos2dxLuaJavaBridge.calls.clear();
		// The server log's size is taken before the charge, so the test can show that a refused
		// charge makes no server request.
		int requests = GameHost.server.log.size();

		charge(SKU);

		assertEquals("[-1 未登录，初始化失败]", payResults().toString());
		assertEquals(requests, GameHost.server.log.size());
	}

	@Test
	public void googlePlayPurchaseIsCheckedConsumedAndReported() throws Exception {
		startLoggedIn();
		GaeaConfig.google_play_key = testKey();
		InAppBillingService.setPurchase(SKU, signer());

		charge(SKU);

		// A signed purchase is checked by the server, marked paid and consumed on Play. It is also
		// reported to Branch, Facebook and AppsFlyer with 0.99 and USD, and the Branch transaction
		// id is the server's order number.
		assertEquals("[0 Successful consume of sku " + SKU + "]", payResults().toString());
		GaeaServerStub.Order order = lastOrder();
		assertTrue(order.paid);
		assertEquals(SKU + " s1 r1 cp-1 ext-1 google 0.99 USD", order.goodId + " " + order.serverId + " "
				+ order.roleId + " " + order.gameOrder + " " + order.payExt + " " + order.payChannel + " "
				+ order.amount + " " + order.currency);
		assertTrue(owned().isEmpty());
		BranchEvent branch = Branch.getInstance().events.get(Branch.getInstance().events.size() - 1);
		assertEquals("PURCHASE " + order.orderNo + " 0.99", branch.eventName + " " + branch.transactionID + " " + branch.revenue);
		Object[] fb = AppEventsLogger.purchases.get(AppEventsLogger.purchases.size() - 1);
		assertEquals("0.99 USD", fb[0] + " " + fb[1]);
		assertTrue(AppsFlyerLib.getInstance().validatedPurchases.get(
				AppsFlyerLib.getInstance().validatedPurchases.size() - 1).getValue());
	}

	@Test
	public void theBuyScreensResultReachesGoogleThroughGaeaOnActivityResult() throws Exception {
		startLoggedIn();
		GaeaConfig.google_play_key = testKey();

		charge(SKU); // Play's default: not paid, the buy screen ends as the user's cancel

		assertEquals("[1 Payment cancelled]", payResults().toString());
		assertFalse(lastOrder().paid);
		// A later call with request code 1002 and a cancel result adds no second reply, so the
		// purchase is reported only once.
		GaeaGame.gaeaOnActivityResult(host.game, 1002, Activity.RESULT_CANCELED, null);
		host.settle();
		assertEquals(1, payResults().size());
	}

	@Test
	public void googlePlayRefusals() throws Exception {
		startLoggedIn();
		GaeaConfig.google_play_key = testKey();
		int orders = GameHost.server.orders.size();

		charge("com.gaeagame.gems330"); // not a product on Play: no order is made
		// The reply carries code 4002, and the count of orders on the server stays the same.
		assertEquals("[4002 pay fail, google product is not exists]", payResults().toString());
		assertEquals(orders, GameHost.server.orders.size());

		// the server's payment check refuses (Play gave no currency): not consumed
		InAppBillingService.addProduct(SKU, "US$0.99", 990000, "", "60 Gems", "A bag of gems");
		InAppBillingService.setPurchase(SKU, signer());
		Cocos2dxLuaJavaBridge.calls.clear();
		charge(SKU);
		// The server's refusal appears in the 4002 reply as its own code 1002 and message. The
		// order stays unpaid, and the purchase stays owned.
		assertEquals("[4002 code:1002,msg:missing currency]", payResults().toString());
		assertFalse(lastOrder().paid);
		assertEquals("[" + SKU + "]", owned().toString());
	}

	@Test
	public void purchaseScreenStartsTheChosenChannel() throws Exception {
		startLoggedIn();
		GaeaConfig.google_play_key = testKey();
		InAppBillingService.setPurchase(SKU, signer());
		GaeaGamePayConstant.PAY_CHANNEL = 3; // Google and MyCard

		charge(SKU);

		GaeaGamePurchaseActivity screen = shown(GaeaGamePurchaseActivity.class);
		assertEquals("60 Gems $ 0.99", text(screen, R.id.tv_pay_goodname) + " " + text(screen, R.id.tv_currency_symbo)
				+ " " + text(screen, R.id.tv_pay_amount));
		View google = screen.findViewById(R.id.btn_pay_google);
		View mycard = screen.findViewById(R.id.btn_pay_mycard);
		// In View constants, 0 is VISIBLE and 8 is GONE: Google and MyCard are offered, and the
		// other channel is hidden.
		assertEquals("0 0 8", google.getVisibility() + " " + mycard.getVisibility() + " "
				+ screen.findViewById(R.id.btn_pay_dgd).getVisibility());
		// Selecting MyCard deselects Google. Google is then chosen again before confirming, so the
		// purchase goes through Play as in the plain Google case and the screen finishes.
		mycard.performClick();
		assertTrue(mycard.isSelected() && !google.isSelected());
		google.performClick();
		screen.findViewById(R.id.pay_confirm).performClick();
		host.settle();

		assertEquals("[0 Successful consume of sku " + SKU + "]", payResults().toString());
		assertTrue(lastOrder().paid);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void purchaseScreenClosesSilentlyAndReportsWhatItCannotStart() throws Exception {
		startLoggedIn();
		GaeaGamePayConstant.PAY_CHANNEL = 3;
		// A server-side product priced in TWD is shown on the purchase screen with the NT$ symbol.
		GameHost.server.addProduct("tw.gems", "TW Gems", "30", "TWD");

		charge("tw.gems");
		GaeaGamePurchaseActivity screen = shown(GaeaGamePurchaseActivity.class);
		assertEquals("NT$", text(screen, R.id.tv_currency_symbo));
		// Closing the screen finishes it without any reply to Lua.
		screen.findViewById(R.id.pay_close).performClick();
		host.settle();
		assertTrue(screen.isFinishing());
		assertEquals("[]", payResults().toString());

		charge("tw.gems");
		screen = shown(GaeaGamePurchaseActivity.class);
		screen.findViewById(R.id.btn_pay_mycard).performClick();
		screen.findViewById(R.id.pay_confirm).performClick();
		host.settle();
		// Confirming MyCard replies -1 with the MyCard pay class name as the message.
		assertEquals("[-1 com.welbetec.gaeagame.mycard.GaeaMyCardPay]", payResults().toString());

		// An unknown product adds a second reply, -1 with "unknown product", after the MyCard one.
		charge("no.such.goods");
		assertEquals("-1 unknown product", payResults().get(1));
	}

	@Test
	public void developerTestChannelIsCheckedOnTheServerWithoutPlay() throws Exception {
		startLoggedIn();
		// Channel 15 pays without Play. The order is recorded with the configured developer
		// product and a fixed Google order id, and no billing purchase activity is started.
		GaeaConfig.pay_channel_id = 15;

		charge("anything");

		assertEquals("[0 支付成功]", payResults().toString());
		GaeaServerStub.Order order = lastOrder();
		assertTrue(order.paid);
		assertEquals(GaeaConfig.developer_product_id + " GPA.3391-4881-8201-59834", order.goodId + " " + order.googleOrderId);
		assertEquals(null, shown(BillingPurchaseActivity.class));
	}

	@Test
	public void anUndeliveredPurchaseIsRedeliveredAfterLogin() throws Exception {
		startLoggedIn();
		InAppBillingService.setPurchase(SKU, signer());
		charge(SKU); // paid on Play, but the shipped empty key cannot check it
		// With the default key, the reply is a 4002 signature failure and the order stays unpaid,
		// although the purchase stays owned on Play.
		assertTrue(payResults().get(0).startsWith("4002 IabResult: Signature verification failed"));
		GaeaServerStub.Order order = lastOrder();
		assertFalse(order.paid);

		// Once the real key is set, the next login finds the owned purchase, has the server mark
		// its order paid and consumes it.
		GaeaConfig.google_play_key = testKey();
		login();

		assertTrue(order.paid);
		assertTrue(owned().isEmpty());

		// With nothing owned, the login adds exactly one server request, and after three seconds
		// the latest dialog is no longer showing.
		int requests = GameHost.server.log.size();
		login(); // nothing owned: nothing is checked, and the progress dialog closes
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(requests + 1, GameHost.server.log.size());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	private static String text(Activity activity, int id) {
		return String.valueOf(((TextView) activity.findViewById(id)).getText());
	}
}
