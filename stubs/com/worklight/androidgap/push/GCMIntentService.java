// Stand-in for Worklight's push GCMIntentService: a plain service.
package com.worklight.androidgap.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class GCMIntentService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
