package com.welbetec.gaeagame.base.android.constant;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GameUtils;

/**
 * Request settings: the channel sent with every request, the key that signs it, and the server
 * and role of the last user center opened.
 */
public class NetConstant {

	public static String GAEA_CHANNEL = "";
	public static String GAEA_SIGN_KEY = "";

	public static String serverId;
	public static String serverName;
	public static String roleId;
	public static String roleName;

	/**
	 * Reads the manifest meta-data "gata_channel" and "gaea_sign_key".
	 */
	public static void initSignKeyAndChannel() {
		// Each field becomes null, not "", when its manifest entry is absent.
		GAEA_CHANNEL = GameUtils.getApplicationMetaData(GaeaConfig.getContext(), "gata_channel");
		GAEA_SIGN_KEY = GameUtils.getApplicationMetaData(GaeaConfig.getContext(), "gaea_sign_key");
	}
}
