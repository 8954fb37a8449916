// Stand-in for the Facebook Android SDK 4.x (com.facebook.login.LoginManager): no SDK sign-in here, so it
// registers no callback on a CallbackManager and has none to take off.
package com.facebook.login;

import com.facebook.CallbackManager;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void unregisterCallback(CallbackManager callbackManager) {
    }
}
