/*
 * Robolectric tests for the update flow. The prompt comes from the init reply's update_<channel>
 * section. OK either opens the store or runs a resumable download whose package is checked before
 * it is installed, and cancel leads on to login. Most tests get their prompt from startWithUpdate,
 * which sets the channel in the meta-data and the matching section before starting the game.
 * noUpdateLeft runs after every test and clears those sections and the static update fields, so
 * nothing pending leaks into the next test.
 */
package com.welbetec.gaeagame.base.android.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.view.MainDialog;
import com.welbetec.gaeagame.lib.util.MD5Util;

import org.cocos2dx.lua.GameHost;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.Arrays;

/** The update prompt, the store, the download with its package check, the install. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final PackageManager pm = app.getPackageManager();
	/**
	 * Assigned by each test, directly or through startWithUpdate, and used by click to settle
	 * after a button press.
	 */
	private GameHost host;

	@After
	public void noUpdateLeft() {
		// Both channel sections used below are removed, and forced_update goes back to "0", so the
		// next test starts with no update pending.
		GameHost.server.initConfig().remove("update_googleplay");
		GameHost.server.initConfig().remove("update_gaea");
		GaeaConfig.latest_version = null;
		GaeaConfig.forced_update = "0";
		GaeaGameUpdateAPK.isNeedUpdate = false;
	}

	/** The init reply offers version 2 on this channel; the game starts and shows the prompt. */
	private AlertDialog startWithUpdate(String channel, String forced, String downUrl) throws Exception {
		host = new GameHost(false);
		// The channel read from meta-data picks which update_<channel> section of the init reply
		// applies.
		metaData().putString("gata_channel", channel);
		// latest_version 2 is above the app's version, so startGame raises the prompt;
		// forced_update and down_url come from the caller.
		GameHost.server.initConfig().put("update_" + channel, new JSONObject().put("useUnConfig", 1)
				.put("latest_version", "2").put("forced_update", forced).put("down_url", downUrl));
		host.startGame();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private Bundle metaData() {
		return shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
	}

	private static String message(Dialog dialog) {
		return String.valueOf(shadowOf((AlertDialog) dialog).getMessage());
	}

	private void click(AlertDialog dialog, int button) {
		// Clicks the real button, then settles the host so the work the click started is done
		// before the assertions.
		dialog.getButton(button).performClick();
		host.settle();
	}

	@Test
	public void okOnGooglePlayOpensTheStoreForTheAppsPackage() throws Exception {
		// Registering the store package makes it count as installed, so OK opens the store page
		// for this app's package name.
		shadowOf(pm).addPackage("com.android.vending");
		AlertDialog prompt = startWithUpdate("googleplay", "1", "");
		assertEquals("A new version is available. Update it from the app store now?", message(prompt));
		click(prompt, DialogInterface.BUTTON_POSITIVE);
		// host.started keeps the started intents in order, so the last one comes from the click.
		Intent store = host.started.get(host.started.size() - 1);
		assertEquals("market://details?id=org.cocos2dx.lua", store.getDataString());
		assertEquals("com.android.vending", store.getPackage());
	}

	/**
	 * The served file is a byte copy of this app's own package, and half of it is already on disk from
	 * an earlier try. The app is signed with one key; the package parser reads the copy as this app
	 * signed with that key (Robolectric parses no signatures, so the test tells it what a device reads).
	 */
	@Test
	public void okOnAnotherChannelResumesTheDownloadChecksTheApkAndInstallsIt() throws Exception {
		// External storage must be mounted for the download directory to be usable.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		byte[] own = Files.readAllBytes(Paths.get(app.getPackageCodePath()));
		host = new GameHost(false);
		String url = GameHost.server.serveFile("game-2.apk", own);
		File download = new File(Environment.getExternalStorageDirectory(), "download");
		download.mkdirs();
		// The partial file is named from the MD5 of the url with .apkpart and holds the first half
		// of the bytes, so with a 1000-byte package 500 are already on disk. The finished file
		// takes the same name with .apk.
		Files.write(new File(download, MD5Util.MD5(url) + ".apkpart").toPath(), Arrays.copyOf(own, own.length / 2));
		File apk = new File(download, MD5Util.MD5(url) + ".apk");
		// Gives the installed app a signature and makes the archive at the final apk path parse as
		// this app with that same signature, so the package check passes.
		shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[]{new Signature("app key".getBytes())};
		shadowOf(pm).setPackageArchiveInfo(apk.getPath(), pm.getPackageArchiveInfo(app.getPackageCodePath(), PackageManager.GET_SIGNATURES));

		AlertDialog prompt = startWithUpdate("gaea", "0", url);
		assertEquals("A new version is available. Download and install it now?", message(prompt));
		assertEquals(View.GONE, prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		// The install step exits the process. A security manager that allows every permission but
		// throws on exit turns System.exit into a catchable exception that carries the status.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			click(prompt, DialogInterface.BUTTON_POSITIVE);
			fail("the app should exit for the installer");
		} catch (SecurityException e) {
			// Only exit status 0 is accepted here.
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Removed in finally, so later tests run without it.
			System.setSecurityManager(null);
		}
		host.settle();
		// The HEAD request must appear, and the final file must equal the served bytes exactly, so
		// the resumed half was joined at the right offset. A progress dialog must also have
		// reached 100.
		assertTrue(GameHost.server.log.contains("[server] HEAD /files/game-2.apk ok"));
		assertArrayEquals(own, Files.readAllBytes(apk.toPath()));
		assertTrue(ShadowDialog.getShownDialogs().stream()
				.anyMatch(d -> d instanceof ProgressDialog && ((ProgressDialog) d).getProgress() == 100));
		Intent install = host.started.get(host.started.size() - 1);
		// The install intent uses a content URI from the app's file provider under download/, with
		// the package-archive MIME type.
		assertEquals("content://org.cocos2dx.lua.fileprovider/download/" + apk.getName(), install.getDataString());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void aDownloadThatFailsThePackageCheckIsAskedForAgain() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		host = new GameHost(false);
		// Serves bytes that are not a package, so the check after download fails.
		String url = GameHost.server.serveFile("broken.apk", "not a package".getBytes());
		AlertDialog prompt = startWithUpdate("gaea", "1", url);
		click(prompt, DialogInterface.BUTTON_POSITIVE);
		assertTrue(GameHost.server.log.contains("[server] GET /files/broken.apk ok"));
		assertEquals("The download failed. Try again?", message(ShadowDialog.getLatestDialog()));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The rejected download is not kept under its final .apk name, and the retry prompt stays
		// on screen.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "download/" + MD5Util.MD5(url) + ".apk").exists());
	}

	@Test
	public void cancelOpensTheLoginTheUpdateActivityFinishesOnItsResultAndVersionNamesArePrompted() throws Exception {
		AlertDialog prompt = startWithUpdate("googleplay", "1", "");
		// Showing the prompt sets isNeedUpdate; cancel clears it and opens a MainDialog.
		assertTrue(GaeaGameUpdateAPK.isNeedUpdate);
		click(prompt, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(GaeaGameUpdateAPK.isNeedUpdate);
		assertTrue(ShadowDialog.getLatestDialog() instanceof MainDialog);

		// With no store package installed, OK on the update activity's prompt only gives a toast,
		// and the activity finishes.
		Activity updater = Robolectric.buildActivity(GaeaGameUpdateVersionActivity.class).setup().get();
		click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("Please install GooglePlay", ShadowToast.getTextOfLatestToast());
		assertTrue(updater.isFinishing());

		Activity older = Robolectric.buildActivity(Activity.class).setup().get();
		// "1.0.0" finishes the activity without a prompt, while "2.0.0" shows the store prompt,
		// and its cancel then finishes the activity.
		GaeaGameGaeaVersionManage.gaeaGameVersionManage(older, "1.0.0");
		assertTrue(older.isFinishing());
		Activity newer = Robolectric.buildActivity(Activity.class).setup().get();
		GaeaGameGaeaVersionManage.gaeaGameVersionManage(newer, "2.0.0");
		AlertDialog manage = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("A new version is available. Update it from the app store now?", message(manage));
		click(manage, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(newer.isFinishing());
	}

	/** In both checks the first part that differs decides: 0.9 is older than 1, 1.0.1 newer than 1.0.0. */
	@Test
	public void theFirstPartThatDiffersDecidesWhichVersionIsNewer() throws Exception {
		host = new GameHost(false);
		metaData().putString("gata_channel", "googleplay");
		GameHost.server.initConfig().put("update_googleplay", new JSONObject().put("useUnConfig", 1)
				.put("latest_version", "0.9").put("forced_update", "1").put("down_url", ""));
		host.startGame();
		// latest_version "0.9" loses to the version code 1 on its first part, so no update is
		// flagged.
		assertFalse(GaeaGameUpdateAPK.isNeedUpdate);

		Activity patch = Robolectric.buildActivity(Activity.class).setup().get();
		GaeaGameGaeaVersionManage.gaeaGameVersionManage(patch, "1.0.1");
		// "1.0.1" differs from "1.0.0" only in its third part, and that is enough for a prompt, so
		// the activity stays open.
		assertFalse(patch.isFinishing());
		assertEquals("A new version is available. Update it from the app store now?", message(ShadowDialog.getLatestDialog()));
	}
}
