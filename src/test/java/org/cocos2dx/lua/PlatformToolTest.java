/*
 * Drives the game's Lua actions by handing JSON lines to the static AppActivity.doAction, mostly
 * through GameHost.lua, which settles afterwards. It then checks what reached Lua
 * (Cocos2dxLuaJavaBridge.calls), the server's request log and account store, the tracker
 * libraries' recorded events, started intents, dialogs and toasts. Before each test, the SDK's
 * static preference, database and bridge state is reset and a fresh game is started, so every test
 * begins as a new install. Helpers build action JSON and expected Lua answers, and find dialog
 * views by resource id name to click them.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.FacebookDialogBase;
import com.facebook.share.widget.ShareDialog;
import com.gata.android.gatasdkbase.GATAAgent;
import com.welbetec.gaeagame.base.android.dao.GaeaGameDBDao;
import com.welbetec.gaeagame.base.android.model.GaeaLogoImage;
import com.welbetec.gaeagame.base.android.view.GaeaGameUserCenterActivity;
import com.welbetec.gaeagame.base.sqlite.GaeaGameDBHelper;
import com.welbetec.gaeagame.base.sqlite.GaeaGameSharedPreferencesUtil;
import com.welbetec.gaeagame.login.GaeaGameLoginCenter;

import io.branch.referral.Branch;
import io.branch.referral.util.BranchEvent;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/** The game's Lua actions through the static Lua entry, each to what reaches Lua, the stand-ins or the screen. */
@RunWith(RobolectricTestRunner.class)
public class PlatformToolTest {
	private GameHost host;

	@Before
	public void startGame() throws Exception {
		// The SDK keeps its preferences and account store in statics that outlive a test's app: start as a fresh install.
		ReflectionHelpers.setStaticField(GaeaGameSharedPreferencesUtil.class, "spInstance", null);
		GaeaGameDBDao.dbDao = null;
		GaeaGameDBHelper.dbHelper = null;
		// The Lua call list is cleared so lastLua and isEmpty see only this test's calls.
		Cocos2dxLuaJavaBridge.calls.clear();
		host = new GameHost(false);
		host.startGame();
	}

	@Test
	public void initReachesLuaBeforeAndAfterTheSdkInitAndLoginBeforeInitStartsIt() throws Exception {
		host.lua("{\"action\":\"PlatformToolInit\",\"game_id\":\"10001\",\"channel_id\":\"googleplay\"}");
		assertEquals(lua("init", 0, "Init Success", ""), lastLua());

		Cocos2dxLuaJavaBridge.calls.clear();
		host.game.bInitSuccess = false; // as before the SDK's init has answered
		host.lua("{\"action\":\"PlatformToolInit\",\"game_id\":\"10001\",\"channel_id\":\"googleplay\"}");
		// With init marked as not done, a second init stays silent toward Lua.
		assertTrue(Cocos2dxLuaJavaBridge.calls.isEmpty());
		int inits = count("POST /sdk/init");
		host.lua("{\"action\":\"PlatformToolLogin\"}");
		// A login before init has succeeded sends exactly one more POST /sdk/init. Its answer
		// reaches Lua and marks the game initialised again.
		assertEquals(inits + 1, count("POST /sdk/init"));
		assertEquals(lua("init", 0, "Init Success", ""), lastLua());
		assertTrue(host.game.bInitSuccess);
	}

	@Test
	public void aRegisterAndAReLoginReachLuaAndTheTrackers() throws Exception {
		// The first guest login on a fresh install registers an account, so each tracker records
		// its registration event for the new guid.
		String guid = new JSONObject(guestLogin()).getString("user_id"); // this device's first login: a register
		assertEquals("imei", GameHost.server.accounts.get(guid).joint);
		assertTracked("af_complete_registration", "fb_mobile_complete_registration", "COMPLETE_REGISTRATION", guid);

		host.lua("{\"action\":\"PlatformToolReLogin\"}");
		// Choosing the kept account logs in the same user_id, and the trackers now record login
		// events instead.
		click(ShadowDialog.getLatestDialog(), "btn_login_commit"); // the kept account
		JSONObject data = new JSONObject(new JSONObject(lastLua()).getString("data"));
		// The data is parsed and re-serialized, so the expected message is built from what Lua
		// actually got. The check covers the action, the code and the "guest" message.
		assertEquals(lua("login", 0, "guest", data.toString()), lastLua());
		assertEquals(guid, data.getString("user_id"));
		assertTracked("af_login", "fb_mobile_complete_login", "COMPLETE_LOGIN", guid);
	}

	@Test
	public void theStartSetsTheTrackersGoingWithTheConfigKeys() {
		// The ids compared here are those the game's start reads from its config. Both AppsFlyer
		// and the Facebook event logger are bound to this test's Application.
		assertEquals("test-appsflyer-dev-key", AppsFlyerLib.getInstance().devKey);
		assertEquals(host.app, AppsFlyerLib.getInstance().trackingApplication);
		assertEquals("test-facebook-app-id", FacebookSdk.getApplicationId());
		assertEquals(host.app, AppEventsLogger.activatedApplication);
		assertEquals("fb_mobile_activate_app", last(AppEventsLogger.events).getKey());
		assertNotNull(Branch.getInstance());
	}

	@Test
	public void updateKeepsTheRoleAndReportsItToGata() {
		host.lua(update("enter", "5"));
		assertEquals("s1 North r7 Ann", host.game.serverId + " " + host.game.serverName + " " + host.game.roleId + " "
				+ host.game.roleName);
		List<String> gata = GATAAgent.calls;
		// Entering with level "5" records a role creation and then a login with that level. Only
		// the last two entries are compared.
		assertEquals(List.of("roleCreate(r7,s1)", "roleLogin(r7,s1,5)"), gata.subList(gata.size() - 2, gata.size()));
		host.lua(update("upgrade", "6"));
		// "upgrade" reports only the new level, here 6. "logout" reports a bare roleLogout.
		assertEquals("setLevel(6)", last(gata));
		host.lua(update("logout", "6"));
		assertEquals("roleLogout()", last(gata));
	}

	@Test
	public void openShowsTheUserCenterWithTheKeptRoleAndCopiesTheGuid() {
		host.lua(update("enter", "5"));
		for (String event : new String[] {"openGmPage", "showPersonView"}) {
			host.lua("{\"action\":\"PlatformToolOpen\",\"event\":\"" + event + "\",\"value\":\"\"}");
			Activity center = last(host.activities);
			assertTrue(center instanceof GaeaGameUserCenterActivity);
			Uri url = Uri.parse(center.getIntent().getStringExtra("url"));
			// Both events open the user center at the server's /sdk/usercenter. clearQuery strips
			// the role parameters so the base address can be compared alone.
			assertEquals(GameHost.server.url() + "/sdk/usercenter", url.buildUpon().clearQuery().toString());
			// The query carries the role kept by the "enter" update above.
			assertEquals("s1 North r7 Ann", url.getQueryParameter("serverId") + " " + url.getQueryParameter("serverName")
					+ " " + url.getQueryParameter("roleId") + " " + url.getQueryParameter("roleName"));
		}
		host.lua("{\"action\":\"PlatformToolOpen\",\"event\":\"CopyGuid\",\"value\":\"100042\"}");
		ClipboardManager clipboard = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("100042", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void exitAsksAndFinishesTheGame() {
		host.lua("{\"action\":\"PlatformToolExit\"}");
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.settle();
		assertTrue(host.game.isFinishing());
	}

	@Test
	public void joinGroupOpensQqsGroupLinkOrToasts() {
		// With activity checks on, starting an intent that no installed activity handles fails,
		// and the action turns that failure into the toast. Turning the checks off lets the link
		// start.
		shadowOf(host.app).checkActivities(true); // QQ is not installed
		host.lua("{\"action\":\"PlatformToolJoinGroup\",\"event\":\"\",\"value\":\"k42\"}");
		assertEquals("QQ is not installed", ShadowToast.getTextOfLatestToast());
		shadowOf(host.app).checkActivities(false);
		host.lua("{\"action\":\"PlatformToolJoinGroup\",\"event\":\"\",\"value\":\"k42\"}");
		// host.started records every start the app asked for, so its last entry is the group link.
		// The value "k42" ends the url parameter as "&k=k42".
		Uri link = last(host.started).getData();
		assertEquals("mqqopensdkapi", link.getScheme());
		assertTrue(link.getQueryParameter("url").endsWith("&k=k42"));
	}

	@Test
	public void shareSendsImageAndVideoByStypeAndTheLinkWithItsResultToasted() throws Exception {
		for (String app : new String[] {"com.facebook.katana", "com.instagram.android"}) {
			PackageInfo info = new PackageInfo();
			info.packageName = app;
			shadowOf(host.app.getPackageManager()).installPackage(info);
		}
		File image = File.createTempFile("shot", ".png");
		Files.write(image.toPath(), new byte[] {1, 2, 3});
		// The image is shared once its copy is written, not while the copy may still be under way.
		AppActivity.doAction(share("", image.getPath(), "", "fb"));
		assertNull(shadowOf(host.app).peekNextStartedActivity());
		host.settle();
		// The chooser's SEND carries a copy of the image under external storage with the same
		// three bytes, aimed at the FACEBOOK package.
		Intent photo = last(host.started).getParcelableExtra(Intent.EXTRA_INTENT);
		File copy = new File(((Uri) photo.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals("com.facebook.katana image/*", photo.getPackage() + " " + photo.getType());
		assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(copy.toPath()));
		assertTrue(copy.getPath().startsWith(android.os.Environment.getExternalStorageDirectory().getPath()));

		host.lua(share("", "", "/sdcard/clip.mp4", "ins"));
		Intent video = last(host.started).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.instagram.android video/*", video.getPackage() + " " + video.getType());
		// A video given by path is not copied: its stream is Uri.fromFile of that same path, aimed
		// at the INSTAGRAM package with "ins".
		assertEquals(Uri.fromFile(new File("/sdcard/clip.mp4")), video.getParcelableExtra(Intent.EXTRA_STREAM));

		host.lua(share("https://example.com/invite", "", "", "fb"));
		assertEquals(Uri.parse("https://example.com/invite"),
				((ShareLinkContent) last(FacebookDialogBase.shown)).contentUrl);
		shadowOf(host.game).callOnActivityResult(ShareDialog.REQUEST_CODE, Activity.RESULT_OK, null);
		host.settle();
		// With a url the share goes through the Facebook link dialog, and a RESULT_OK answer ends
		// in a toast naming the share and its outcome.
		assertEquals("shareLink onSuccess", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eventSendsTheCustomEventToAppsFlyerAndBranch() {
		host.lua("{\"action\":\"PlatformToolEvent\",\"eventName\":\"gaeaAdPlayGame\",\"eventType\":\"event\","
				+ "\"param1\":\"s1\",\"param2\":\"r7\",\"param3\":\"12\",\"param4\":\"\"}");
		Map.Entry<String, Map<String, Object>> tracked = last(AppsFlyerLib.getInstance().events);
		assertEquals("gaeaAdPlayGame", tracked.getKey());
		// Each non-empty parameter maps to a prefixed AppsFlyer key. The empty param4 appears in
		// neither map, so each holds three entries.
		assertEquals(Map.of("af_ServerID", "s1", "af_RoleID", "r7", "af_Level", "12"), tracked.getValue());
		BranchEvent branch = last(Branch.getInstance().events);
		assertEquals("gaeaAdPlayGame", branch.eventName);
		// Branch gets the same values under unprefixed keys.
		assertEquals(Map.of("ServerID", "s1", "RoleID", "r7", "Level", "12"), branch.customData);
	}

	@Test
	public void aMissingKeyANonObjectOrAnUnknownActionDoesNothing() {
		int tracked = AppsFlyerLib.getInstance().events.size();
		assertEquals("", AppActivity.doAction("{\"action\":\"PlatformToolEvent\",\"eventName\":\"gaeaAdPlayGame\","
				+ "\"eventType\":\"event\",\"param1\":\"s1\",\"param2\":\"r7\",\"param3\":\"12\"}"));
		assertEquals("", AppActivity.doAction("{\"action\":\"PlatformToolTeleport\"}"));
		assertEquals("", AppActivity.doAction("{\"eventName\":\"gaeaAdPlayGame\"}"));
		// A JSON array is not taken as an object, so doAction throws ClassCastException instead of
		// returning "".
		assertThrows(ClassCastException.class, () -> AppActivity.doAction("[\"PlatformToolExit\"]"));
		host.settle();
		// Nothing tracked, called back or shown after settling confirms none of the four lines had
		// any effect.
		assertEquals(tracked, AppsFlyerLib.getInstance().events.size());
		assertTrue(Cocos2dxLuaJavaBridge.calls.isEmpty());
		assertNull(ShadowDialog.getLatestDialog());
	}

	/** Lua asks for the login; the player agrees to the terms and plays as a guest. Returns the login data. */
	private String guestLogin() throws Exception {
		// The terms dialog comes first. Both agreement rows and the commit button are clicked
		// before the login center appears.
		host.lua("{\"action\":\"PlatformToolLogin\"}");
		Dialog terms = ShadowDialog.getLatestDialog();
		for (String id : new String[] {"rl_myagreet1", "rl_myagreet2", "btn_xieyi_commit"}) {
			click(terms, id);
		}
		GridView icons = (GridView) view(ShadowDialog.getLatestDialog(), "gv_logincenter");
		for (int i = 0; i < icons.getCount(); i++) {
			// The guest item is matched by identity with the GUESTLOGO constant. Its iv_icon in
			// the child view at the same position is clicked.
			if (((GaeaLogoImage) icons.getItemAtPosition(i)).getLogoName() == GaeaGameLoginCenter.GUESTLOGO) {
				icons.getChildAt(i).findViewById(id("iv_icon")).performClick();
			}
		}
		host.settle();
		// The last Lua call's data is the login answer, as a JSON string holding user_id.
		return new JSONObject(lastLua()).getString("data");
	}

	/**
	 * Each tracker's latest event is checked. Fields are joined into one string so a single
	 * assertion reports all of them.
	 */
	private void assertTracked(String appsFlyer, String facebook, String branch, String guid) {
		Map.Entry<String, Map<String, Object>> af = last(AppsFlyerLib.getInstance().events);
		assertEquals(appsFlyer + " guest " + guid, af.getKey() + " " + af.getValue().get("af_content_type") + " "
				+ af.getValue().get("af_customer_user_id"));
		Map.Entry<String, Bundle> fb = last(AppEventsLogger.events);
		assertEquals(facebook + " guest", fb.getKey() + " " + fb.getValue().getString("fb_registration_method"));
		BranchEvent event = last(Branch.getInstance().events);
		assertEquals(branch + " guest " + guid, event.eventName + " " + event.customData.get("type") + " "
				+ Branch.getInstance().identity);
	}

	/**
	 * The role r7 "Ann" on server s1 "North" stays fixed; only the event and the level vary.
	 */
	private static String update(String event, String level) {
		return "{\"action\":\"PlatformToolUpdate\",\"event\":\"" + event + "\",\"roleId\":\"r7\",\"roleName\":\"Ann\","
				+ "\"serverId\":\"s1\",\"serverName\":\"North\",\"roleLevel\":\"" + level + "\",\"cash\":\"0\","
				+ "\"vipLevel\":\"0\",\"createTime\":\"0\",\"lid\":\"\",\"lname\":\"\",\"power\":\"0\","
				+ "\"partyRoleId\":\"\",\"first\":\"0\"}";
	}

	/**
	 * An empty string means no such media. stype picks the target app: "fb" or "ins" in the tests
	 * above.
	 */
	private static String share(String url, String imagePath, String videoPath, String stype) {
		return "{\"action\":\"PlatformToolShare\",\"url\":\"" + url + "\",\"title\":\"t\",\"desc\":\"d\",\"imagePath\":\""
				+ imagePath + "\",\"videoPath\":\"" + videoPath + "\",\"stype\":\"" + stype + "\"}";
	}

	/**
	 * The shape of a bridge answer to Lua. lua("init", 0, "Init Success", "") is the same message
	 * AppStartTest writes out literally.
	 */
	private static String lua(String action, int code, String msg, String data) throws Exception {
		return new JSONObject().put("action", action).put("code", code).put("msg", msg).put("data", data).toString();
	}

	private static String lastLua() {
		// Each bridge call is an array: index 0 is the Lua function name, index 1 its message.
		return last(Cocos2dxLuaJavaBridge.calls)[1];
	}

	private static <T> T last(List<T> list) {
		return list.get(list.size() - 1);
	}

	private int count(String request) {
		// Counts server log lines containing the text, e.g. each "POST /sdk/init".
		return (int) GameHost.server.log.stream().filter(line -> line.contains(request)).count();
	}

	private int id(String name) {
		// Looks up the resource id by name in the app's package. getIdentifier returns 0 for an
		// unknown name.
		return host.app.getResources().getIdentifier(name, "id", host.app.getPackageName());
	}

	private View view(Dialog dialog, String name) {
		return dialog.findViewById(id(name));
	}

	private void click(Dialog dialog, String name) {
		view(dialog, name).performClick();
		// settle runs the work the click set off before the next dialog or Lua call is read.
		host.settle();
	}
}
