// Stand-in for AppAuth-Android (net.openid.appauth.AuthorizationRequest): what the authorize endpoint is asked,
// with a random state that the redirect must bring back.
package net.openid.appauth;

import android.net.Uri;
import android.util.Base64;

import java.security.SecureRandom;

public class AuthorizationRequest {
    public final AuthorizationServiceConfiguration configuration;
    public final String clientId;
    public final String responseType;
    public final Uri redirectUri;
    public final String scope;
    public final String state;

    private AuthorizationRequest(Builder builder) {
        configuration = builder.configuration;
        clientId = builder.clientId;
        responseType = builder.responseType;
        redirectUri = builder.redirectUri;
        scope = builder.scope;
        byte[] random = new byte[16];
        new SecureRandom().nextBytes(random);
        state = Base64.encodeToString(random, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /**
     * The query carries no PKCE code_challenge, unlike AppAuth, whose builder makes a code
     * verifier by default and sends its challenge.
     */
    Uri toUri() {
        Uri.Builder uri = configuration.authorizationEndpoint.buildUpon()
                .appendQueryParameter("client_id", clientId)
                .appendQueryParameter("redirect_uri", redirectUri.toString())
                .appendQueryParameter("response_type", responseType)
                .appendQueryParameter("state", state);
        if (scope != null) {
            uri.appendQueryParameter("scope", scope);
        }
        return uri.build();
    }

    public static final class Builder {
        private final AuthorizationServiceConfiguration configuration;
        private final String clientId;
        private final String responseType;
        private final Uri redirectUri;
        private String scope;

        /**
         * Nothing is checked here, unlike AppAuth, whose builder rejects a null configuration or
         * redirect URI and an empty client ID or response type.
         */
        public Builder(AuthorizationServiceConfiguration configuration, String clientId, String responseType,
                Uri redirectUri) {
            this.configuration = configuration;
            this.clientId = clientId;
            this.responseType = responseType;
            this.redirectUri = redirectUri;
        }

        public Builder setScope(String scope) {
            this.scope = scope;
            return this;
        }

        public AuthorizationRequest build() {
            return new AuthorizationRequest(this);
        }
    }
}
