/*
 * Runs Google sign-in through the AppAuth library in two launches of this same activity. When
 * started with the "flag" extra equal to "startAuth", it fetches Google's OpenID discovery
 * configuration, builds an authorization-code request for the openid, email and profile scopes,
 * and gives AppAuth a PendingIntent that relaunches this activity with the result. On that
 * relaunch the authorization response is exchanged for tokens, the access token is used to fetch
 * the user's id and name, and these go to the account manager's fast-registration call. Failures
 * in the configuration fetch, redirect parsing, token exchange and user-info request report to the
 * listener held by GaeaGameBtnGooglePlus and finish the activity through the static instance
 * field.
 */
package com.welbetec.gaeagame.login.authorization.googleplus;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.constant.GaeaGameHttpConstant;
import com.welbetec.gaeagame.base.android.utils.GaeaGameNetUtils;
import com.welbetec.gaeagame.base.gaeagameaccount.dao.GaeaUserEntityRq;
import com.welbetec.gaeagame.lib.http.IHttpResultListener;
import com.welbetec.gaeagame.lib.log.GaeaLog;
import com.welbetec.gaeagame.login.GaeaGameAccountLoginManager;
import com.welbetec.gaeagame.login.GaeaGameLoginCenter;
import com.welbetec.gaeagame.login.authorization.GaeaBtn.GaeaGameBtnGooglePlus;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.TokenResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class GaeaGameGoogleAuthReciveResponseActivity  extends Activity {
	/**
	 * Created in onCreate and disposed in onDestroy; both the authorization request and the token
	 * exchange run through it, so it must stay alive until their callbacks fire.
	 */
	AuthorizationService service;		
	/**
	 * Points at the most recently created instance, set in onCreate; the asynchronous callbacks
	 * finish the activity through this field rather than through their own enclosing instance.
	 */
	static Activity mGoogleAuthReciveResponseActivity;
	/**
	 * Value of the "flag" extra that selects the first launch, which starts authorization instead
	 * of reading a result.
	 */
	public static final String flag_Start = "startAuth";
	static String TAG = "GaeaGameGoogleAuthReciveResponseActivity";
	
	/**
	 * Handles the second launch: resp and ex were parsed by onCreate from the intent AppAuth
	 * delivered through the PendingIntent built in googleAuth.
	 */
	private void getGoogleAuthToken(AuthorizationResponse resp,AuthorizationException ex) {


		Uri redirectUri = getIntent().getData();
		GaeaLog.i(TAG, "redirectUri="+redirectUri);

		
		
		
		// With neither a response nor an error the intent carried no AppAuth result, so the
		// activity closes without calling the listener.
		if(resp == null && ex == null){
			mGoogleAuthReciveResponseActivity.finish();
			return;
		}else if(resp != null){
			GaeaLog.i(TAG, "authorization succeeded");
			GaeaLog.i(TAG, resp.toString());
			GaeaLog.i(TAG, "accessToken present="+(resp.accessToken != null));
			GaeaLog.i(TAG, "code present="+(resp.authorizationCode != null));
			// The dialog is only dismissed in onDestroy, so it stays up through the token exchange
			// and the user-info request until the activity finishes.
			GaeaGameUtil.showProgressDialog(null);
			
			// The request built from the response carries its authorization code; the exchange is
			// asynchronous and its result arrives in the callback below.
			service.performTokenRequest(
					resp.createTokenExchangeRequest(),
					new AuthorizationService.TokenResponseCallback() {
						@Override
						public void onTokenRequestCompleted(
								@Nullable TokenResponse resp, @Nullable AuthorizationException ex) {
							if (resp != null) {
								// exchange succeeded
								GaeaLog.i(TAG, "performTokenRequest succeeded");
								GaeaLog.i(TAG, resp.toString());
								String accessToken = resp.accessToken;
								GaeaLog.i(TAG, "accessToken present="+(accessToken != null));

								
								// On success the activity stays open here; requestForUserInfo
								// finishes it once the profile request completes or fails.
								requestForUserInfo(GaeaGameGoogleAuthReciveResponseActivity.this,accessToken);
							} else {
								// token exchange failed
								GaeaGameBtnGooglePlus.mgaealoginCenterListener.onError("google", "authorization failed", "");
								mGoogleAuthReciveResponseActivity.finish();
							}
						}
					});
		}else{
			// authorization failed, check ex for more details
			GaeaLog.i(TAG, "authorization failed, check ex for more details");
            GaeaGameBtnGooglePlus.mgaealoginCenterListener.onError("google", "authorization failed", "");
			if( ex != null ){
				GaeaLog.i(TAG, "ex="+ex.getMessage());
				ex.printStackTrace();
			}
			mGoogleAuthReciveResponseActivity.finish();
			return;
		}

	}
	
	/**
	 * Handles the first launch; nothing is shown to the user until the discovery fetch completes.
	 */
	private void googleAuth(){

		Uri googleUri = Uri.parse("https://accounts.google.com");

		// Reads the issuer's discovery document to learn the authorization and token endpoints
		// used by the builder below.
		AuthorizationServiceConfiguration.fetchFromIssuer(
				googleUri, 
				new AuthorizationServiceConfiguration.RetrieveConfigurationCallback() {
					@Override
					public void onFetchConfigurationCompleted(
							@Nullable AuthorizationServiceConfiguration serviceConfiguration,
							@Nullable AuthorizationException ex) {

						if (ex != null) {
							GaeaLog.e(TAG, "Failed to retrieve configuration for " + ex.toString());
							GaeaGameBtnGooglePlus.mgaealoginCenterListener.onError("google", "Failed to retrieve configuration", "");
							mGoogleAuthReciveResponseActivity.finish();
						} else {
							GaeaLog.e(TAG, "Success to retrieve configuration for " + ex);
							Uri redirectUri = null;
							// Parsing the configured scheme is guarded; on any failure the error
							// is reported and the method returns before a request is built.
							try {
								redirectUri = Uri.parse(GaeaConfig.URIScheme);
							} catch (Throwable e) {
								e.printStackTrace();
								GaeaGameBtnGooglePlus.mgaealoginCenterListener.onError("google", "Failed to redirectUri", "");
								mGoogleAuthReciveResponseActivity.finish();
								return;
							}
							String mClientId = GaeaConfig.clientId;
							GaeaLog.d(TAG, "2222222222 " + GaeaConfig.clientId);

							// The "code" response type asks for an authorization code, which
							// getGoogleAuthToken later exchanges for tokens.
							AuthorizationRequest.Builder authRequestBuilder = new AuthorizationRequest.Builder(
									serviceConfiguration,
									mClientId,
									"code",
									redirectUri
							);
							String scope = "openid email profile";
							AuthorizationRequest authRequest = authRequestBuilder.setScope(scope)
									.build();
							// This intent has no "flag" extra, so when AppAuth fires it, onCreate
							// takes the result-handling branch.
							Intent intent = new Intent(GaeaGameGoogleAuthReciveResponseActivity.this, GaeaGameGoogleAuthReciveResponseActivity.class);
							service.performAuthorizationRequest(authRequest,
									PendingIntent.getActivity(GaeaGameGoogleAuthReciveResponseActivity.this, 0, intent, 0));
							GaeaLog.d(TAG, "333333333333 ");
						}
					}
				});

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		GaeaLog.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		
		//remove the title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// An empty layout fills the window; tapping it closes the activity.
		LinearLayout mlinearLayout = new LinearLayout(this);
			mlinearLayout.setOrientation(mlinearLayout.VERTICAL);
		setContentView(mlinearLayout);
		mlinearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				GaeaGameGoogleAuthReciveResponseActivity.this.finish();
			}
		});
		
		
		// Set before either branch runs so that callbacks from this launch finish this instance.
		mGoogleAuthReciveResponseActivity = this;
		if(service == null){
			service = new AuthorizationService(this);
		}

		AuthorizationResponse resp = AuthorizationResponse.fromIntent(getIntent());
		AuthorizationException ex = AuthorizationException.fromIntent(getIntent());
		String flag = getIntent().getStringExtra("flag");
		GaeaLog.i(TAG, "flag = " + flag);
		// On the relaunch the flag is null, equals returns false, and the intent is treated as an
		// authorization result.
		if(flag_Start.equals(flag)){
			GaeaLog.i(TAG, "resp == null && ex == null");
			googleAuth();
		}else{
			GaeaLog.i(TAG, "!resp == null && ex == null");
			getGoogleAuthToken(resp,ex);
		}
	}

	@Override
	protected void onDestroy() {
		
		GaeaLog.i(TAG, "onDestroy");
		
		// Releasing the service and nulling it keeps a later callback from using a disposed
		// service.
		if(service != null){
			service.dispose();
			service = null;
		}
		
		super.onDestroy();
		
		// Runs on every destroy, whether or not a dialog was shown.
		GaeaGameUtil.dismissProgressDialog();
	}


	@Override
	protected void onPause() {
		
		GaeaLog.i(TAG, "onPause");
		super.onPause();
	}


	@Override
	protected void onRestart() {
		
		GaeaLog.i(TAG, "onRestart");
		// A restart after the activity was stopped finishes it instead of showing the empty window
		// again.
		finish();
		super.onRestart();
	}


	@Override
	protected void onResume() {
		
		GaeaLog.i(TAG, "onResume");
		super.onResume();
	}


	@Override
	protected void onStart() {
		
		GaeaLog.i(TAG, "onStart");
		super.onStart();
	}


	@Override
	protected void onStop() {
		
		GaeaLog.i(TAG, "onStop");
		super.onStop();
	}
	
    /**
     * Sends the access token and alt=json as parameters of a GET to the configured user-info URL,
     * then registers the returned identity.
     */
    public void requestForUserInfo(Context context,String accessToken) {   
    	
    	WeakReference<Context> mActContext = new WeakReference<Context>(context);
        Bundle bundle = new Bundle();
        bundle.putString("alt", "json");
        bundle.putString("access_token", accessToken);

        GaeaGameNetUtils.asyncRequest(GaeaGameHttpConstant.requestForUserInfo, bundle, "GET", new IHttpResultListener() {

        	@Override
        	public void onComplete(String response) {
        		
        		GaeaLog.i(TAG, "userinfo response:"+response);
        		try {
        			// Both "id" and "name" are required; getString throws JSONException if either
        			// is missing, which routes to the error path below.
        			JSONObject json = new JSONObject(response);
        			String id = json.getString("id");
        			String nick_name = json.getString("name");

        			GaeaLog.i(TAG, "response="+response);
        			GaeaLog.i(TAG, "nick_name="+nick_name);
        			GaeaLog.i(TAG, "id="+id);
        			
        			
                    // The account is keyed by the Google id stored as the name, with the display
                    // name stored as the nickname.
                    GaeaUserEntityRq rq = new GaeaUserEntityRq();
                    rq.setType("google");
                    rq.setNick_name(nick_name);
                	rq.setName(id);
					
					GaeaGameAccountLoginManager.gaeaFastRegist(
							GaeaGame.CONTEXT,
							rq,
							GaeaGameLoginCenter.dialogLoginCenter,
							GaeaGameBtnGooglePlus.mgaealoginCenterListener);
					// Registration uses GaeaGame.CONTEXT rather than this activity, so finishing
					// right after the call does not depend on the registration's completion.
					GaeaGameGoogleAuthReciveResponseActivity.this.finish();
        		} catch (JSONException e) {
                    GaeaGameBtnGooglePlus.mgaealoginCenterListener.onError("google", e.getMessage(), "");
        			e.printStackTrace();
        			mGoogleAuthReciveResponseActivity.finish();
        		}
        	}

        	// Each network failure callback follows the same pattern: report the exception message
        	// to the listener with the "google" type, print the trace and finish.
        	@Override
        	public void onMalformedURLException(MalformedURLException e) {
            	GaeaGameBtnGooglePlus.mgaealoginCenterListener.onError("google", e.getMessage(), "");
            	e.printStackTrace();
        		mGoogleAuthReciveResponseActivity.finish();
        	}

        	@Override
        	public void onIOException(IOException e) {
        		GaeaGameBtnGooglePlus.mgaealoginCenterListener.onError("google", e.getMessage(), "");
        		e.printStackTrace();
        		mGoogleAuthReciveResponseActivity.finish();
        	}

        	@Override
        	public void onFileNotFoundException(FileNotFoundException e) {
        		GaeaGameBtnGooglePlus.mgaealoginCenterListener.onError("google", e.getMessage(), "");
        		e.printStackTrace();
        		mGoogleAuthReciveResponseActivity.finish();
        	}
        });
	}



}
