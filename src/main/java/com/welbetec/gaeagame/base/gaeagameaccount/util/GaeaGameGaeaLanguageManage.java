/*
 * A lazily created singleton maps a fixed set of UI text keys to localized strings read from app
 * resources. The constructor fills the map once through init. init picks a resource-name prefix
 * from the configured language, and setsLanguageMap then looks up prefix plus key for every entry
 * in lanStrs. getString serves lookups from that map, and calling init again rebuilds the map, for
 * example after the language changes.
 */
package com.welbetec.gaeagame.base.gaeagameaccount.util;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;

import java.util.HashMap;

public class GaeaGameGaeaLanguageManage {
    private HashMap<String, String> sLanguageMap;
    /**
     * These are the only keys that get loaded, so getString returns null for any other key.
     * Instance initializers run before the constructor body, so this array is already filled when
     * the constructor calls init.
     */
    String[] lanStrs = {LOADING, TXT_POLICY_AGREE, TXT_PRIVATE_POLICY, TXT_USERTAGREEMENT,
            DIALOG_TITLE_1, DIALOG_MESSAGE_1, DIALOG_MESSAGE_2, DIALOG_MESSAGE_3, DIALOG_BUTTON_OK,
            DIALOG_BUTTON_CANCEL};

    public static final String LOADING = "loading";
    public static final String TXT_POLICY_AGREE = "login_regist_policy_useragreement";
    public static final String TXT_PRIVATE_POLICY = "login_regist_policy_privatepolicy";
    public static final String TXT_USERTAGREEMENT = "login_regist_policy_agree_text";

    public static final String DIALOG_TITLE_1 = "dialog_title_1";
    public static final String DIALOG_MESSAGE_1 = "dialog_message_1";
    public static final String DIALOG_MESSAGE_2 = "dialog_message_2";
    public static final String DIALOG_MESSAGE_3 = "dialog_message_3";
    public static final String DIALOG_BUTTON_OK = "dialog_button_ok";
    public static final String DIALOG_BUTTON_CANCEL = "dialog_button_cancel";

    private GaeaGameGaeaLanguageManage() {
        if (sLanguageMap == null) {
            init();
        }
    }

    private static class LazyHolder {
        private static final GaeaGameGaeaLanguageManage LANGUAGE_MANAGE = new GaeaGameGaeaLanguageManage();
    }

    /**
     * 取得语言管理的单例
     *
     * @return 语言管理对象
     */
    public static final GaeaGameGaeaLanguageManage getInstance() {
        return LazyHolder.LANGUAGE_MANAGE;
    }

    private void setsLanguageMap(String prefix) {
        sLanguageMap = new HashMap<String, String>();
        for (String key : lanStrs) {
            sLanguageMap
                    .put(key, GaeaGameStringUtil.resIdtoString(GaeaConfig.getContext(), prefix + key));
        }
    }

    public String getString(String key) {
        return sLanguageMap != null ? sLanguageMap.get(key) : null;
    }

    public void init() {
        // Only exact matches pick a locale. With "ko-KR", key "loading" is read from resource
        // "ko_loading". "en" and every other value, such as "ko" or "zh-TW", fall back to the
        // "en_" prefix.
        if (GaeaConfig.getLanguage().equals("zh-CN")) {
            setsLanguageMap("cn_");
        } else if (GaeaConfig.getLanguage().equals("ko-KR")) {
            setsLanguageMap("ko_");
        } else if (GaeaConfig.getLanguage().equals("en")) {
            setsLanguageMap("en_");
        } else {
            // 默认为英文
            setsLanguageMap("en_");
        }
    }

}
