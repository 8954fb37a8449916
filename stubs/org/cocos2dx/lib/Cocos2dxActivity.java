// Stand-in for the Cocos2d-x engine's org.cocos2dx.lib.Cocos2dxActivity: the Activity the game's AppActivity
// extends. The engine and its scenes are not here, so it is a plain Activity.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
}
