// Stand-in for AppAuth-Android (net.openid.appauth.TokenRequest): an authorization code to swap for a token.
package net.openid.appauth;

import android.net.Uri;

public class TokenRequest {
    final Uri tokenEndpoint;
    final String clientId;
    final Uri redirectUri;
    final String authorizationCode;

    TokenRequest(Uri tokenEndpoint, String clientId, Uri redirectUri, String authorizationCode) {
        this.tokenEndpoint = tokenEndpoint;
        this.clientId = clientId;
        this.redirectUri = redirectUri;
        this.authorizationCode = authorizationCode;
    }

    /**
     * The form has no code_verifier here. AppAuth uses PKCE by default and adds the verifier to a
     * code exchange.
     */
    String toForm() {
        return new Uri.Builder()
                .appendQueryParameter("grant_type", "authorization_code")
                .appendQueryParameter("code", authorizationCode)
                .appendQueryParameter("redirect_uri", redirectUri.toString())
                .appendQueryParameter("client_id", clientId)
                .build().getEncodedQuery();
    }
}
