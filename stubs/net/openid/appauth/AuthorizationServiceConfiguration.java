// Stand-in for AppAuth-Android (net.openid.appauth.AuthorizationServiceConfiguration): an issuer's endpoints, read
// from its discovery document. Google's issuer is served by the SDK server stand-in: https://accounts.google.com
// maps onto the app's manifest meta-data gaea_server_url + "/google".
package net.openid.appauth;

import android.app.ActivityThread;
import android.app.Application;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.json.JSONObject;

public class AuthorizationServiceConfiguration {
    public final Uri authorizationEndpoint;
    public final Uri tokenEndpoint;

    public AuthorizationServiceConfiguration(Uri authorizationEndpoint, Uri tokenEndpoint) {
        this.authorizationEndpoint = authorizationEndpoint;
        this.tokenEndpoint = tokenEndpoint;
    }

    public interface RetrieveConfigurationCallback {
        void onFetchConfigurationCompleted(AuthorizationServiceConfiguration serviceConfiguration,
                AuthorizationException ex);
    }

    /** Fetches the discovery document on a worker thread and answers on the main thread. */
    public static void fetchFromIssuer(final Uri issuer, final RetrieveConfigurationCallback callback) {
        AuthorizationService.async(() -> {
            JSONObject doc = new JSONObject(AuthorizationService.request(
                    Uri.parse(issuerBase(issuer) + "/.well-known/openid-configuration"), null));
            // Only two endpoints are kept; AppAuth also keeps the discovery document and its other
            // endpoints.
            return new AuthorizationServiceConfiguration(Uri.parse(doc.getString("authorization_endpoint")),
                    Uri.parse(doc.getString("token_endpoint")));
        }, callback::onFetchConfigurationCompleted);
    }

    private static String issuerBase(Uri issuer) throws PackageManager.NameNotFoundException {
        if (!"accounts.google.com".equals(issuer.getHost())) {
            return issuer.toString().replaceAll("/+$", "");
        }
        Application app = ActivityThread.currentApplication();
        String server = app.getPackageManager().getApplicationInfo(app.getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString("gaea_server_url");
        return server.replaceAll("/+$", "") + "/google";
    }
}
