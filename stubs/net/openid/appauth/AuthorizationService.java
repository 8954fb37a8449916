// Stand-in for AppAuth-Android (net.openid.appauth.AuthorizationService): runs the code flow over HttpURLConnection
// on a worker thread, answering on the main thread. The authorization request is not shown to a user: the
// authorize endpoint (the server stand-in) approves with a 302 whose Location carries the code.
package net.openid.appauth;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class AuthorizationService {
    private static final String TAG = "AppAuthStandIn";
    private final Context context;

    public AuthorizationService(Context context) {
        this.context = context.getApplicationContext();
    }

    public interface TokenResponseCallback {
        void onTokenRequestCompleted(TokenResponse response, AuthorizationException ex);
    }

    /** Sends completedIntent with the response, or with the failure, in its extras (and the redirect as its data). */
    public void performAuthorizationRequest(final AuthorizationRequest request, final PendingIntent completedIntent) {
        async(() -> {
            HttpURLConnection c = (HttpURLConnection) new URL(request.toUri().toString()).openConnection();
            c.setInstanceFollowRedirects(false);
            int status = c.getResponseCode();
            String location = c.getHeaderField("Location");
            c.disconnect();
            if (status / 100 != 3 || location == null) {
                throw new AuthorizationException("authorize endpoint answered HTTP " + status);
            }
            int at = location.indexOf('?');
            Uri query = Uri.parse("q:/?" + (at < 0 ? "" : location.substring(at + 1)));
            if (query.getQueryParameter("error") != null) {
                throw new AuthorizationException(query.getQueryParameter("error"));
            }
            if (!request.state.equals(query.getQueryParameter("state"))) {
                throw new AuthorizationException("state does not match the request");
            }
            return new Intent().setData(Uri.parse(location)).putExtra(AuthorizationResponse.EXTRA_RESPONSE, AuthorizationResponse
                    .toExtra(request, query.getQueryParameter("code"), query.getQueryParameter("access_token")));
        }, (result, ex) -> {
            // A failure travels here as only its message string under this extra, whereas AppAuth
            // puts the exception's JSON form there for AuthorizationException.fromIntent to parse.
            Intent fillIn = ex == null ? result
                    : new Intent().putExtra(AuthorizationException.EXTRA_EXCEPTION, ex.getMessage());
            try {
                completedIntent.send(context, 0, fillIn);
            } catch (PendingIntent.CanceledException e) {
                Log.e(TAG, "completion intent canceled", e);
            }
        });
    }

    public void performTokenRequest(final TokenRequest request, final TokenResponseCallback callback) {
        async(() -> new TokenResponse(new JSONObject(request(request.tokenEndpoint, request.toForm()))),
                callback::onTokenRequestCompleted);
    }

    /** Nothing is held open between requests; requests under way still answer. */
    public void dispose() {
    }

    interface Work<T> {
        T run() throws Exception;
    }

    interface Done<T> {
        void done(T result, AuthorizationException ex);
    }

    static <T> void async(final Work<T> work, final Done<T> done) {
        new Thread(() -> {
            T result = null;
            AuthorizationException failure = null;
            try {
                result = work.run();
            } catch (AuthorizationException e) {
                failure = e;
            } catch (Exception e) {
                failure = new AuthorizationException(String.valueOf(e));
            }
            final T r = result;
            final AuthorizationException f = failure;
            new Handler(Looper.getMainLooper()).post(() -> done.done(r, f));
        }, TAG).start();
    }

    /** GET (form == null) or form POST; answers the body of a 200, else throws with the JSON "error" or the status. */
    static String request(Uri url, String form) throws IOException, AuthorizationException {
        HttpURLConnection c = (HttpURLConnection) new URL(url.toString()).openConnection();
        try {
            if (form != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = c.getResponseCode();
            InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
            String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (status != 200) {
                String error = body.startsWith("{") ? new JSONObject(body).optString("error", null) : null;
                throw new AuthorizationException(error != null ? error : "HTTP " + status);
            }
            return body;
        } catch (org.json.JSONException e) {
            throw new AuthorizationException(String.valueOf(e));
        } finally {
            c.disconnect();
        }
    }
}
