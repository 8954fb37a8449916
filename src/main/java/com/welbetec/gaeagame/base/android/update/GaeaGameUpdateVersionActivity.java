/*
 * Hosts the update check in a blank Activity. onCreate builds an empty vertical layout, creates
 * GaeaGameUpdateAPK with this Activity as its context and calls showUpdate. The Activity finishes
 * when a result is reported, when the layout is tapped, or when back is pressed.
 */
package com.welbetec.gaeagame.base.android.update;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.welbetec.gaeagame.lib.log.GaeaLog;

/**
 * @Description: 版本更新中转Activity
 */
public class GaeaGameUpdateVersionActivity extends Activity {

	static String TAG = "GaeaGameUpdateVersionActivity";
	/**
	 * Static, so it is shared by all instances; it is true only between the start and end of the
	 * setup block in onCreate.
	 */
	static boolean bCreated = false;
	LinearLayout layout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GaeaLog.i(TAG, "GaeaGameUpdateVersionActivity oncreate");
		if (!bCreated) {
			bCreated = true;
			// Must come before setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			setContentView(layout);

			GaeaLog.i(TAG, "new出来的透明的activity：" + this);
			GaeaLog.i(TAG, "new出来的透明的activity_context：" + this);

			GaeaGameUpdateAPK checkAPK = new GaeaGameUpdateAPK(this, new GaeaGameUpdateAPK.OnHJUpdateAPKListener() {
				@Override
				public void updateAPKFinish(boolean isSuccess) {
					GaeaLog.e(TAG, "update result: " + isSuccess);

					// Any reported result, true or false, closes this Activity.
					finish();
				}
			});
			checkAPK.showUpdate();

			layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});

			bCreated = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GaeaLog.d(TAG, "called ondestroy");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			System.out.println("按下了back键   onKeyDown()");
			finish();
			// Back closes the Activity without passing the key on to the default handling.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}
}
