/*
 * Forwards the three MQTT client events (lost connection, arrived message, completed delivery) to
 * whichever ConnectCallbacks was set last, and drops them while none is set. The server URI is
 * kept only to label the connection-lost log line.
 */
package com.alnetro.mqttservice;

import android.util.Log;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * origin operation 的推送消息回调，交给 ConnectCallbacks 处理
 */
public class OriginMqttCallbackHandler implements MqttCallback {

	private final String logTag = "OriginMqttCallbackHandler";
	private String serverUri;
	private OriginActionListener.ConnectCallbacks connectCallbacks;

	public OriginMqttCallbackHandler(String serverURI) {
		serverUri = serverURI;
	}

	public void setConnectCallbacks(OriginActionListener.ConnectCallbacks connectCallbacks) {
		this.connectCallbacks = connectCallbacks;
	}

	@Override
	public void connectionLost(Throwable cause) {
		// The callbacks may be set after this handler is installed, so each event checks for null;
		// a lost connection is logged in either case.
		if (null != connectCallbacks) {
			connectCallbacks.onConnectionLost(cause);
		}
		Log.i(logTag, "connectionLost: " + serverUri);
	}

	@Override
	public void messageArrived(String topic, MqttMessage message) throws Exception {
		if (null != connectCallbacks) {
			connectCallbacks.onMessageArrived(topic, message);
		}
	}

	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {
		if (null != connectCallbacks) {
			connectCallbacks.onDeliveryComplete(token);
		}
	}
}
