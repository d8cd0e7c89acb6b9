// Stand-in for Paho's Android service MqttServiceNotificationCallback: told of each arrived message.
package org.eclipse.paho.android.service;

import org.eclipse.paho.client.mqttv3.MqttMessage;

public interface MqttServiceNotificationCallback {
	void notify(MqttService service, String topic, MqttMessage message);
}
