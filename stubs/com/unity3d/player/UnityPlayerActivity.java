// Stand-in for Unity's com.unity3d.player.UnityPlayerActivity: a plain Activity, no engine view.
package com.unity3d.player;

import android.app.Activity;
import android.view.KeyEvent;

public class UnityPlayerActivity extends Activity {

	// Keys go to the engine's view, which takes them (so Back does not finish the activity).
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;
	}
}
