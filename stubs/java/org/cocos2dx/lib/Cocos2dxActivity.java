// Stand-in for the cocos2d-x engine's activity: a plain Activity. The engine itself
// (GL view, native game code) is not rebuilt here.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
}
