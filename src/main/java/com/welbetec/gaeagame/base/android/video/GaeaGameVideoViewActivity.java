/*
 * A splash screen that plays a logo video full screen and closes itself when playback ends or
 * fails. onCreate runs addView and then playLogo, and that order matters: addView creates
 * mVideoView and sets bAnimationVertical, and playLogo reads both. The requested orientation comes
 * from an intent extra. The clip is chosen separately, by comparing the display's width and
 * height.
 */
package com.welbetec.gaeagame.base.android.video;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.VideoView;

import com.welbetec.gaeagame.base.android.utils.GaeaGameRhelperUtil;

public class GaeaGameVideoViewActivity extends Activity
{  

	private static final String TAG = "GaeaGameVideoView";
	/**
	 * Intent extra key read in addView: false requests landscape, while true, a missing extra or a
	 * null intent requests portrait.
	 */
	public static String KEY_SCREEN_ORIENTATION = "key_screen_orientation";

	private VideoView mVideoView;
	private Boolean bScreenOrientationVertical = true;
	/**
	 * Set from the measured display size, not from the requested orientation, and decides which
	 * logo clip playLogo loads.
	 */
	private Boolean bAnimationVertical = true;

	private void addView() {

		// Android requires window features to be requested before any content is added, so this
		// must stay ahead of addContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

        //VideoView
		LinearLayout videoViewLayout = new LinearLayout(this);
        videoViewLayout.setBackgroundColor(Color.WHITE);  
        videoViewLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));  
        videoViewLayout.setGravity(Gravity.CENTER);
        
        mVideoView = new VideoView(this);  
        LayoutParams videoViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);  
        mVideoView.setLayoutParams(videoViewParams);  
        mVideoView.setBackgroundColor(Color.WHITE);
        // VideoView draws on its own surface, and this places that surface above the window so the
        // video shows over the white background.
        mVideoView.setZOrderOnTop(true);
        mVideoView.setClickable(false);
        mVideoView.setFocusable(false);
        videoViewLayout.addView(mVideoView); 

	    Intent intent = getIntent();
	    if(intent != null)
	    {
	    	bScreenOrientationVertical = intent.getBooleanExtra(KEY_SCREEN_ORIENTATION, true);
	    }

	    // 获取屏幕分辨率  
	    Display disp = getWindowManager().getDefaultDisplay();
	    int screenWidth = disp.getWidth();
	    int screenHeight = disp.getHeight();
	    
	    Log.i(TAG, "screenWidth="+screenWidth+",screenHeigh="+screenHeight);

	    // For example, 1080x1920 gives the vertical clip and 1920x1080 the horizontal one, while
	    // equal sides count as vertical. The size is read before the requested orientation takes
	    // effect, so it can disagree with that request.
	    if(screenWidth > screenHeight)//width> height横向屏幕
	    {
	    	bAnimationVertical = false;
	    }
	    else
	    {
	    	bAnimationVertical = true;
	    }
	    
	    if(bScreenOrientationVertical == true)
	    {
	    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    }
	    else
	    {
	    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    }
	    	
	    addContentView(videoViewLayout, new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}
	
	private void playLogo(){

	    String videoUrlLogoA = "android.resource://" + getPackageName() + "/" + GaeaGameRhelperUtil.getRawResIDByName(this, "com_welbetec_logo_vertical"); 

	    String videoUrlLogoB = "";
	    
	    if(bAnimationVertical)
	    {
	    	videoUrlLogoB = "android.resource://" + getPackageName() + "/" + GaeaGameRhelperUtil.getRawResIDByName(this, "com_welbetec_logo_vertical"); 
	    }
	    else
	    {
	    	videoUrlLogoB = "android.resource://" + getPackageName() + "/" + GaeaGameRhelperUtil.getRawResIDByName(this, "com_welbetec_logo_horizontal"); 
	    }
	    
	    Log.i(TAG, "videoviewLogo uri = " + videoUrlLogoB);
	    
	    // The URI is the package's android.resource scheme plus the numeric raw resource id
	    // returned for the chosen clip name.
	    mVideoView.setVideoURI(Uri.parse(videoUrlLogoB));  
	    mVideoView.setOnPreparedListener(new OnPreparedListener() {  
	        public void onPrepared(MediaPlayer mp) {  
	        }  
	    });  
	    mVideoView.setOnCompletionListener(new OnCompletionListener() {  
	        public void onCompletion(MediaPlayer mp) {  
	            Log.i(TAG, "videoviewLogo finish");
	            finish();
	        }  
	    });  
	    // Returning true marks the error as handled, so the completion listener does not fire as
	    // well; either way the activity closes.
	    mVideoView.setOnErrorListener(new OnErrorListener() {
	        public boolean onError(MediaPlayer mp, int what, int extra) {  
	            Log.i(TAG, "videoviewLogo finish");
	            finish();
	            return true;
	        }
	    });
	    
	    mVideoView.start();

		
	}
	
    @Override    
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addView();
		playLogo();								
    }
}
