package com.welbetec.gaeagame.login.authorization.twitter;

import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.IGaeaLoginCenterListener;
import com.welbetec.gaeagame.lib.http.IHttpResultListener;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listener for the request_token reply. It keeps the share type and login listener so it can start
 * the authorize step.
 */
final class GaeaGameTwitterHttpRequest$1
  implements IHttpResultListener
{
  final int twitterAuthorize;
  final IGaeaLoginCenterListener gaeaLoginListner;

  GaeaGameTwitterHttpRequest$1(int twitterAuthorize, IGaeaLoginCenterListener gaeaLoginListner)
  {
    this.twitterAuthorize = twitterAuthorize;
    this.gaeaLoginListner = gaeaLoginListner;
  }

  public void onFileNotFoundException(FileNotFoundException e)
  {
    GaeaGameUtil.dismissProgressDialog();
    e.printStackTrace();
    this.gaeaLoginListner.onError("twitter", "Network error", "");
  }

  public void onIOException(IOException e)
  {
    GaeaGameUtil.dismissProgressDialog();
    e.printStackTrace();
    this.gaeaLoginListner.onError("twitter", "Network error", "");
  }

  public void onMalformedURLException(MalformedURLException e)
  {
    GaeaGameUtil.dismissProgressDialog();
    e.printStackTrace();
    this.gaeaLoginListner.onError("twitter", "Network error", "");
  }

  /**
   * The dialog is dismissed before parsing, and again on failure. Calling dismiss twice must
   * therefore do no harm.
   */
  public void onComplete(String response) {
    GaeaGameUtil.dismissProgressDialog();
    // Rewrites "k=v&k2=v2" into {"k":v,"k2":v2} so JSONObject can read it. A value containing "="
    // or "&" gives broken JSON.
    String postReponse = "{\"" + response + "}";
    postReponse = postReponse.replaceAll("=", "\":");
    postReponse = postReponse.replaceAll("&", ",\"");
    GaeaLog.i("GaeaGameTwitterHttpRequest", "twitterRequestForTokenUrl strResult=" + postReponse);
    try {
      JSONObject json = new JSONObject(postReponse);
      String oauthToken = json.getString("oauth_token");
      // Kept in the shared static field so later steps can sign with the request token secret.
      GaeaGameTwitterHttpRequest.oauthSecretForRequestToken = json.getString("oauth_token_secret");
      GaeaGameTwitterHttpRequest.twitterAuthorizeRequest(oauthToken, GaeaGameTwitterHttpRequest.oauthSecretForRequestToken, this.twitterAuthorize);
    } catch (JSONException e1) {
      GaeaGameUtil.dismissProgressDialog();
      e1.printStackTrace();
      // A missing key or an unparsable reply reaches the caller as a "Network error" from
      // "twitter".
      this.gaeaLoginListner.onError("twitter", "Network error", "");
    }
  }
}
