package org.cocos2dx.lib;

import android.app.Activity;

/** Stand-in for the cocos2d-x engine's base activity: a plain Activity. */
public class Cocos2dxActivity extends Activity {
}
