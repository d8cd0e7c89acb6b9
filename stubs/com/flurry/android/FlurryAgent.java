// Stand-in for the Flurry analytics SDK's com.flurry.android.FlurryAgent: no-op.
package com.flurry.android;

import android.content.Context;

public class FlurryAgent {

	public static void onEndSession(Context context) {
	}
}
