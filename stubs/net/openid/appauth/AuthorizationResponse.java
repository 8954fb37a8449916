// Stand-in for AppAuth-Android (net.openid.appauth.AuthorizationResponse): the code that the authorize endpoint
// redirected with; it travels in the completion intent's extras and fromIntent reads it back.
package net.openid.appauth;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class AuthorizationResponse {
    static final String EXTRA_RESPONSE = "net.openid.appauth.AuthorizationResponse";

    public final String authorizationCode;
    /** Only an implicit flow gives a token here; the code flow leaves it null. */
    public final String accessToken;
    public final String state;
    private final Uri tokenEndpoint;
    private final String clientId;
    private final Uri redirectUri;

    private AuthorizationResponse(Bundle b) {
        authorizationCode = b.getString("code");
        accessToken = b.getString("access_token");
        state = b.getString("state");
        tokenEndpoint = Uri.parse(b.getString("token_endpoint"));
        clientId = b.getString("client_id");
        redirectUri = Uri.parse(b.getString("redirect_uri"));
    }

    static Bundle toExtra(AuthorizationRequest request, String code, String accessToken) {
        Bundle b = new Bundle();
        b.putString("code", code);
        b.putString("access_token", accessToken);
        b.putString("state", request.state);
        b.putString("token_endpoint", request.configuration.tokenEndpoint.toString());
        b.putString("client_id", request.clientId);
        b.putString("redirect_uri", request.redirectUri.toString());
        return b;
    }

    /** Null when the intent carries no response. */
    public static AuthorizationResponse fromIntent(Intent intent) {
        Bundle b = intent.getBundleExtra(EXTRA_RESPONSE);
        return b == null ? null : new AuthorizationResponse(b);
    }

    /**
     * A null code still builds a request here; AppAuth throws IllegalStateException when no code
     * is available.
     */
    public TokenRequest createTokenExchangeRequest() {
        return new TokenRequest(tokenEndpoint, clientId, redirectUri, authorizationCode);
    }

    @Override
    public String toString() {
        return "AuthorizationResponse{state=" + state + ", code " + (authorizationCode != null ? "present" : "absent") + "}";
    }
}
