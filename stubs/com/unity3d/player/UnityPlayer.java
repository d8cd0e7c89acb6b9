// Stand-in for Unity's com.unity3d.player.UnityPlayer: UnitySendMessage only logs each message
// (tag "UnityPlayer", "object: method(arg)") so runs and tests can read what went to the engine.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

	public static void UnitySendMessage(String object, String method, String arg) {
		Log.i("UnityPlayer", object + ": " + method + "(" + arg + ")");
	}
}
