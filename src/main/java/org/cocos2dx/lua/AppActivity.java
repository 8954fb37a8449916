/*
 * Starts the SDK when the engine creates the activity, and turns Lua requests into SDK calls
 * through a single static PlatformTool. Results from init, login and pay all go back to the Lua
 * global PlatformToolCallback as one JSON object with action, code, msg and data. Success sends
 * code 0 and a cancel sends 1, while an error passes the SDK's own code, or -1 for login. The
 * static instance set in onCreate lets other classes reach the running activity.
 */
package org.cocos2dx.lua;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.welbetec.gaeagame.GaeaGame;
import com.welbetec.gaeagame.base.android.ActivityLifecycleTracker;
import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.IGaeaCallbackListener;
import com.welbetec.gaeagame.base.android.IGaeaLoginCenterListener;
import com.welbetec.gaeagame.base.android.utils.GaeaGameADUtil;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's Activity, started by the engine: it sets the SDK going, carries out what the Lua
 * scripts ask through PlatformTool, and reports every result back to Lua in one form.
 */
public class AppActivity extends Cocos2dxActivity {

	private static final String TAG = "AppActivity";
	/** The game's language and key, given to the SDK's init. */
	static final String GAME_LANGUAGE = "en";
	static final String GAME_KEY = "10001";
	/** The Lua global function that receives every result. */
	static final String LUA_CALLBACK = "PlatformToolCallback";

	/**
	 * Set only in onCreate, so getInstance returns null until the first onCreate and the most
	 * recent activity after it.
	 */
	private static AppActivity instance;
	/**
	 * Created once with the class, so every doAction call from Lua shares the same PlatformTool
	 * whichever activity is live.
	 */
	private static final PlatformTool platformTool = new PlatformTool();

	/**
	 * bInitSuccess becomes true when the SDK's init succeeds; if isWaitingInit is already true at
	 * that moment, the success is reported to Lua at once through platformInitSuccess.
	 */
	public boolean bInitSuccess = false;
	public boolean isWaitingInit = false;
	public String serverId = "";
	public String serverName = "";
	public String roleId = "";
	public String roleName = "";

	public static AppActivity getInstance() {
		return instance;
	}

	/** The Lua side calls Java through this one static entry. */
	public static String doAction(String json) {
		return platformTool.doAction(json);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first, so getInstance already returns this activity by the time initSdk starts the
		// SDK.
		instance = this;
		GaeaConfig.initLocalConfig(this);
		ActivityLifecycleTracker.startTracking(getApplication());
		GaeaGameADUtil.init(getApplication());
		initSdk();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands every activity result to the SDK after the engine's own handling, so SDK screens
		// started from this activity get their results.
		GaeaGame.gaeaOnActivityResult(this, requestCode, resultCode, data);
	}

	/** Reports a result of an SDK call to Lua. */
	static void callLua(String action, int code, String msg, String data) {
		// Null msg or data become empty strings, so Lua always receives four fields. For example,
		// callLua("pay", 1, "cancel", null) sends
		// {"action":"pay","code":1,"msg":"cancel","data":""}.
		JSONObject result = new JSONObject();
		try {
			result.put("action", action);
			result.put("code", code);
			result.put("msg", msg == null ? "" : msg);
			result.put("data", data == null ? "" : data);
		} catch (JSONException e) {
			// A JSONException is only logged, and whatever was put so far is still sent.
			Log.e(TAG, "callLua", e);
		}
		Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(LUA_CALLBACK, result.toString());
	}

	public void initSdk() {
		GaeaGame.init(this, GAME_LANGUAGE, GAME_KEY, new IGaeaCallbackListener() {
			@Override
			public void onSuccess(String message) {
				// Success is only recorded here, so Lua hears of it only if it is already waiting;
				// otherwise platformInitSuccess has to be called later.
				bInitSuccess = true;
				if (isWaitingInit) {
					platformInitSuccess();
				}
			}

			@Override
			public void onError(int code, String message) {
				// Errors and cancels are reported at once, unlike success, and a cancel is sent
				// with code 1.
				callLua("init", code, message, null);
			}

			@Override
			public void onCancel(String message) {
				callLua("init", 1, message, null);
			}
		});
	}

	public void platformInitSuccess() {
		callLua("init", 0, "Init Success", null);
	}

	public void login() {
		GaeaGame.showGaeaLoginCenter(this, new IGaeaLoginCenterListener() {
			@Override
			public void onSuccess(String type, String message, String data) {
				// On success the login type goes in msg, and the SDK's data string is passed
				// through unchanged.
				callLua("login", 0, type, data);
			}

			@Override
			public void onError(String type, String message, String data) {
				// Every login error uses code -1, with msg built from type and message, for
				// example "guest: timeout".
				callLua("login", -1, type + ": " + message, data);
			}
		});
	}

	public void pay(String serverId, String roleId, String orderId, String productId, String extInfo) {
		GaeaGame.gaeaPay(this, serverId, roleId, orderId, productId, extInfo, new IGaeaCallbackListener() {
			@Override
			public void onSuccess(String message) {
				callLua("pay", 0, message, null);
			}

			@Override
			public void onError(int code, String message) {
				// Pay errors keep the SDK's own code, so only success (0) and cancel (1) follow
				// the same scheme as init.
				callLua("pay", code, message, null);
			}

			@Override
			public void onCancel(String message) {
				callLua("pay", 1, message, null);
			}
		});
	}

	public void exit() {
		new AlertDialog.Builder(this)
				.setMessage("Exit the game?")
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only OK closes the activity; Cancel just dismisses the dialog, because
						// its listener is null.
						finish();
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	public void copyClip(String text) {
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// Replaces the whole primary clip with the text, under the label "guid".
		clipboard.setPrimaryClip(ClipData.newPlainText("guid", text));
	}

	/** Opens QQ's join-group page for the group key; QQ must be installed. */
	public void joinQQGroup(String key) {
		// The key is appended to the end of an address that is already percent-encoded, so it must
		// itself be URL-safe.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url="
				+ "http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
		try {
			startActivity(intent);
		} catch (Exception e) {
			// Any failure to start the view, such as no app handling this scheme, ends in a short
			// toast instead of a crash.
			Toast.makeText(this, "QQ is not installed", Toast.LENGTH_SHORT).show();
		}
	}
}
