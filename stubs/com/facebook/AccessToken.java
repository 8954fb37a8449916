// Stand-in for the Facebook Android SDK 4.x (com.facebook.AccessToken): no one signs in through the SDK
// here (the project's own code does the web sign-in), so there is no current token.
package com.facebook;

public final class AccessToken {
    public static AccessToken getCurrentAccessToken() {
        return null;
    }
}
