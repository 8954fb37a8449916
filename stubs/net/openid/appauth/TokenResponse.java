// Stand-in for AppAuth-Android (net.openid.appauth.TokenResponse): what the token endpoint answered.
package net.openid.appauth;

import org.json.JSONObject;

public class TokenResponse {
    public final String accessToken;
    public final String tokenType;
    /**
     * In this stub, seconds from the response default to 0 when expires_in is absent. AppAuth
     * instead keeps an absolute accessTokenExpirationTime, which is null when it is absent.
     */
    public final long expiresIn;

    TokenResponse(JSONObject json) {
        accessToken = json.optString("access_token", null);
        tokenType = json.optString("token_type", null);
        expiresIn = json.optLong("expires_in");
    }

    @Override
    public String toString() {
        return "TokenResponse{token_type=" + tokenType + ", expires_in=" + expiresIn + ", access token "
                + (accessToken != null ? "present" : "absent") + "}";
    }
}
