package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.welbetec.gaeagame.base.android.ActivityLifecycleTracker;

import gaeaserver.GaeaServerStub;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The host's part under Robolectric, and no more: it starts the SDK server stand-in, offers the
 * billing service stand-in for binding, starts the game's AppActivity as the engine does, runs the
 * main looper, starts the activities the app asks for and hands their results back, and prints
 * each toast, dialog and activity that appears.
 */
public final class GameHost {
	/**
	 * Static and started once per JVM. Each later host reuses it and points its new Application's
	 * setting at it.
	 */
	public static GaeaServerStub server;
	/**
	 * Static, so a later startGame can close the game that an earlier host left running.
	 */
	private static ActivityController<AppActivity> running;
	private static Application trackedApp;

	public final Application app = RuntimeEnvironment.getApplication();
	public final List<Activity> activities = new ArrayList<>();
	/** Each start of an activity that the app asked for, once, in order. */
	public final List<Intent> started = new ArrayList<>();
	public AppActivity game;
	private int toastsSeen;
	private int dialogsSeen;
	/**
	 * Each settle pass moves the looper clock on by the wall time since the previous pass.
	 */
	private long lastPass = System.currentTimeMillis();

	/**
	 * Starts the server stand-in. The launcher takes the port of the shipped setting; a test takes a
	 * free port and points the app's setting at it.
	 */
	public GameHost(boolean shippedPort) throws Exception {
		Bundle metaData = shadowOf(app.getPackageManager())
				.getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
		if (server == null) {
			int port = shippedPort ? Integer.parseInt(metaData.getString("gaea_server_url").replaceAll(".*:", "")) : 0;
			server = GaeaServerStub.start(port, metaData.getString("gaea_sign_key"));
			JSONObject config;
			try (InputStream in = app.getAssets().open("gaeaconfig.json")) {
				// "\\A" as the delimiter makes next() return the whole file. An empty file throws
				// NoSuchElementException.
				config = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			}
			JSONObject facebook = config.getJSONObject("facebook");
			JSONObject twitter = config.getJSONObject("twitter");
			server.setFacebookApp(facebook.getString("key"), facebook.getString("secret"));
			server.setTwitterApp(twitter.getString("key"), twitter.getString("secret"), twitter.getString("callback"));
			server.setGoogleClientId(config.getJSONObject("googlesignin").getString("clientid"));
		}
		// Set on every host, since each test's Application carries fresh metadata while the server
		// stays.
		metaData.putString("gaea_server_url", server.url());
		// Robolectric gives each test a new Application, as a new process has; the SDK registers its
		// lifecycle tracker once a process, so it is let register on this Application too.
		if (trackedApp != app) {
			trackedApp = app;
			ReflectionHelpers.<AtomicBoolean>getStaticField(ActivityLifecycleTracker.class, "tracking").set(false);
		}
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(InAppBillingService.BIND_ACTION).setPackage("com.android.vending"),
				new ComponentName("com.android.vending", InAppBillingService.class.getName()),
				new InAppBillingService(app));
		// Play knows the goods that the server sells, as the store's console holds them.
		for (Map.Entry<String, String[]> goods : server.products.entrySet()) {
			String[] g = goods.getValue();
			// The price string is built from the currency symbol and g[1], e.g. "USD" and "0.99"
			// give "$0.99" and 990000 micros.
			InAppBillingService.addProduct(goods.getKey(), Currency.getInstance(g[2]).getSymbol(Locale.US) + g[1],
					new BigDecimal(g[1]).movePointRight(6).longValue(), g[2], g[0], g[0]);
		}
	}

	/**
	 * Starts the game as the engine does, and runs until the SDK's init has answered. A game that an
	 * earlier start left running is closed first, as the system closes an Activity.
	 */
	public AppActivity startGame() {
		if (running != null) {
			// Torn down in the order the system uses: pause, stop, destroy.
			running.pause().stop().destroy();
		}
		running = Robolectric.buildActivity(AppActivity.class).setup();
		game = running.get();
		// The game is always activities.get(0), the default caller for results.
		activities.add(game);
		System.out.println("[host] activity " + AppActivity.class.getName());
		settle();
		return game;
	}

	/** Hands one line of the Lua side to the game, as the Lua bridge does, and runs until quiet. */
	public void lua(String json) {
		System.out.println("[doAction] " + json);
		AppActivity.doAction(json);
		settle();
	}

	/**
	 * Runs the main looper until it and the app's worker threads have been quiet for a while, its clock
	 * following the time that really passes, so that delayed messages run when due; starts what the
	 * app asked to start; prints what appeared.
	 */
	public void settle() {
		long quietSince = System.currentTimeMillis();
		// Quiet means 600 ms without work; 20 s caps a run that never goes quiet.
		long end = quietSince + 20000;
		while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 600) {
			boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
			long now = System.currentTimeMillis();
			// max(0, ...) keeps a clock that steps back from giving a negative duration.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - lastPass)));
			lastPass = now;
			busy |= report();
			if (busy) {
				quietSince = System.currentTimeMillis();
			}
			try {
				// Gives worker threads time to post before the next check.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Keeps the interrupt flag for the caller and stops settling.
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	private boolean report() {
		boolean any = false;
		// Toasts are only counted, so of several toasts in one pass only the latest text is
		// printed.
		if (toastsSeen < ShadowToast.shownToastCount()) {
			toastsSeen = ShadowToast.shownToastCount();
			any = true;
			System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
		}
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (; dialogsSeen < dialogs.size(); dialogsSeen++, any = true) {
			System.out.println("[dialog] " + describe(dialogs.get(dialogsSeen)));
		}
		// Robolectric logs each start twice (started, and started for result with its request code),
		// and an IntentSender is already sent when the activity starts it for a result.
		ShadowActivity.IntentForResult forResult;
		// Only the first activity's starts for result are read here. Starts by other activities
		// are taken below from the app's log, without a request code.
		while (!activities.isEmpty()
				&& (forResult = shadowOf(activities.get(0)).getNextStartedActivityForResult()) != null) {
			any = true;
			// Drops the same start's plain entry from the app's log.
			shadowOf(app).getNextStartedActivity();
			start(caller(forResult.requestCode), forResult.intent, forResult.requestCode);
		}
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			any = true;
			start(null, next, -1);
		}
		return any;
	}

	private final List<Object> handled = new ArrayList<>();

	/** The activity that started an IntentSender for this request code, else the first one. */
	private Activity caller(int requestCode) {
		// Each sender is matched once, so two requests with one request code go to different
		// activities in turn.
		for (Activity activity : activities) {
			ShadowActivity.IntentSenderRequest sender = shadowOf(activity).getLastIntentSenderRequest();
			if (sender != null && sender.requestCode == requestCode && !handled.contains(sender)) {
				handled.add(sender);
				return activity;
			}
		}
		return activities.get(0);
	}

	/** Starts an activity of this app, and hands its result to the one that asked for it. */
	private void start(Activity caller, Intent intent, int requestCode) {
		// Intent does not override equals, so this drops only the very same object seen again.
		if (intent == null || started.contains(intent)) {
			return;
		}
		started.add(intent);
		ComponentName component = intent.getComponent();
		System.out.println("[activity] " + (component != null ? component.getClassName() : intent.toString()));
		// Only this app's activities and the billing package's are built. Choosers and other apps'
		// intents are only recorded in started.
		if (component == null || !component.getPackageName().equals(app.getPackageName())
				&& !component.getClassName().startsWith("com.android.vending")) {
			return;
		}
		try {
			Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			activities.add(activity);
			// A result goes back only when the activity finished during setup and was started with
			// a request code.
			if (caller != null && requestCode >= 0 && activity.isFinishing()) {
				ShadowActivity shadow = shadowOf(activity);
				shadowOf(caller).callOnActivityResult(requestCode, shadow.getResultCode(), shadow.getResultIntent());
			}
		} catch (ClassNotFoundException e) {
			// A class missing from the classpath is printed and skipped. The start stays recorded.
			System.out.println("[host] no such activity: " + e.getMessage());
		}
	}

	private static String describe(Dialog dialog) {
		TextView message = dialog.findViewById(android.R.id.message);
		String text = message != null ? String.valueOf(message.getText()) : "";
		return dialog.getClass().getName() + (text.isEmpty() ? "" : ": " + text);
	}
}
