// Stand-in for AppAuth-Android (net.openid.appauth.AuthorizationException): why a discovery, authorization or
// token request failed; an authorization failure travels in the completion intent's extras.
package net.openid.appauth;

import android.content.Intent;

public class AuthorizationException extends Exception {
    static final String EXTRA_EXCEPTION = "net.openid.appauth.AuthorizationException";

    AuthorizationException(String message) {
        super(message);
    }

    /** Null when the intent carries no failure. */
    public static AuthorizationException fromIntent(Intent intent) {
        // Reads a plain message, not the library's JSON.
        String message = intent.getStringExtra(EXTRA_EXCEPTION);
        return message == null ? null : new AuthorizationException(message);
    }
}
