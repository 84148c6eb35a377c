// Stand-in for the Cocos2d-x engine's activity (a game engine not served by a registry): a plain
// Activity, so that MainActivity's lifecycle hands on to Android.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
}
