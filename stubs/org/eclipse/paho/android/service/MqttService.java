// Stand-in for Paho's Android MqttService: the Service (a Context) handed to the notification callback.
package org.eclipse.paho.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class MqttService extends Service {

	/**
	 * Built directly; Android never starts or binds it.
	 */
	MqttService(Context context) {
		attachBaseContext(context);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
