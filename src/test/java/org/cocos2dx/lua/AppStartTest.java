/*
 * Runs the actions.jsonl file through Launcher.play on a free port (false). It checks that the
 * first call into Lua is the init answer and that the server logged an /sdk/init request. A
 * MainDialog is showing afterwards.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welbetec.gaeagame.base.android.view.MainDialog;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@Test
	public void theShippedActionsInitTheSdkAndOpenTheLogin() throws Exception {
		// The bridge's call list is static, so it is cleared first; index 0 then is this start's
		// first call.
		Cocos2dxLuaJavaBridge.calls.clear();
		GameHost host = Launcher.play("actions.jsonl", false);

		assertTrue(host.game.bInitSuccess);
		assertEquals("PlatformToolCallback", Cocos2dxLuaJavaBridge.calls.get(0)[0]);
		assertEquals("{\"action\":\"init\",\"code\":0,\"msg\":\"Init Success\",\"data\":\"\"}",
				Cocos2dxLuaJavaBridge.calls.get(0)[1]);
		assertTrue(GameHost.server.log.toString().contains("/sdk/init"));
		assertTrue(ShadowDialog.getLatestDialog() instanceof MainDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
