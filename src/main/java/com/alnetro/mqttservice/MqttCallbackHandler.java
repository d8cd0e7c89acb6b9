/*
 * Receives the Paho client's events for one login session. Connection loss and arriving messages
 * are passed to the listeners from AlneTro_MqttService, and each message carrying a messageId is
 * answered with a confirmation published through the shared client. The service creates one
 * handler per login, sets both listeners and installs it with setCallback before connecting, so
 * listeners changed later do not reach it.
 */
package com.alnetro.mqttservice;

import android.util.Log;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;
import org.json.JSONObject;

/**
 * 推送消息的回调
 */
public class MqttCallbackHandler implements MqttCallback {

	private AlneTro_MqttService.OnConnectionLostForLogin connectionLostListener;
	private AlneTro_MqttService.OnMessageArrivedListenerForLogin messageArrivedListener;
	private final String logTag = "MqttCallbackHandler";
	private String serverUri;

	public void setOnConnectionLostForLogin(
			AlneTro_MqttService.OnConnectionLostForLogin connectionLostListener) {
		this.connectionLostListener = connectionLostListener;
	}

	public void setOnMessageArrivedListenerForLogin(
			AlneTro_MqttService.OnMessageArrivedListenerForLogin messageArrivedListener) {
		this.messageArrivedListener = messageArrivedListener;
	}

	public MqttCallbackHandler(String serverURI) {
		serverUri = serverURI;
	}

	@Override
	public void connectionLost(Throwable cause) {
		if (null != connectionLostListener) {
			connectionLostListener.onConnectionLost(cause);
		}
		Log.i(logTag, "connectionLost: " + serverUri);
	}

	@Override
	public void messageArrived(String topic, MqttMessage message)
			throws Exception {
		if (null != messageArrivedListener) {
			// The listener runs before the confirmation is built; an exception it throws leaves
			// this method before any confirmation is sent.
			messageArrivedListener.onMessageArrived(topic, message);
		}
		Log.i(logTag,
				"Client: messageArrived==>" + new String(message.getPayload())
						+ ",topic: " + topic);

		// 发送确认消息
		String clientid = AlneTro_MqttService.sharedMessenger().getClient()
				.getClientId();

		String userName = AlneTro_MqttService.sharedMessenger().userName_Custom;
		String messageId;
		String json = new String(message.getPayload());

		try {
			JSONObject object = new JSONObject(json);
			// The payload must be a JSON object with a string messageId; otherwise the outer catch
			// swallows the exception and nothing is confirmed.
			messageId = object.getString("messageId");

			// Nulls become a single space so both keys are always present in the confirmation.
			if (clientid == null) {
				clientid = " ";
			}
			if (userName == null) {
				userName = " ";
			}

			JSONObject object2 = new JSONObject();
			// tokenId is always a single space.
			object2.put("tokenId", " ");
			object2.put("clientId", clientid);
			object2.put("messageId", messageId);
			object2.put("userName", userName);

			String content = object2.toString();

			Log.i(logTag, content);

			try {
				// Sent at QoS 0 without retain to the fixed confirm topic; failures are only
				// printed.
				AlneTro_MqttService.sharedMessenger()
						.getClient()
						.publish("HAIER/CONFIRM", content.getBytes(), 0, false);
			} catch (MqttPersistenceException e) {
				e.printStackTrace();
			} catch (MqttException e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
		}
	}

	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {
		
	}

}
