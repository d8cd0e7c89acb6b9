/*
 * Turns each incoming MQTT message into a system notification. The payload is parsed as JSON for a
 * bar title and body, and any parse failure or missing key falls back to the topic as the title
 * and the raw payload as the body. The shared AlneTro_Notification instance is then initialised
 * against the service, filled in and asked to create the notification.
 */
package com.alnetro.cordova.plugin;

import android.util.Log;

import com.alnetro.notification.AlneTro_Notification;

import org.eclipse.paho.android.service.MqttService;
import org.eclipse.paho.android.service.MqttServiceNotificationCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONObject;

/**
 * 推送消息回调接口的实现
 *
 */
public class MqttServiceNotificationCallbackImp implements MqttServiceNotificationCallback {

	@Override
	public void notify(MqttService service, String topic, MqttMessage message) {
		Log.i("Notification:", "notify OK!");
		// The payload bytes are decoded with the platform default charset.
		String contentText_original = new String(message.getPayload());
		
		// 处理消息推送程序  解析json数据
		JSONObject msgObj;
		String title;
		String contentText;
		try {
			msgObj = new JSONObject(contentText_original);
			title = msgObj.getString("noticebarTitle");
			contentText = msgObj.getString("content");
		} catch (Exception e) {
			title = topic;
			contentText = contentText_original;
		}
		
		AlneTro_Notification sdk_Notification = AlneTro_Notification.getInstance();
		sdk_Notification.initProperties(service);
		sdk_Notification.tickerText = title;
		sdk_Notification.title = title;
		sdk_Notification.contentText = contentText;
		sdk_Notification.defaultForAll = false;
		sdk_Notification.isSoundPlay  = true;
		sdk_Notification.createNotification();

	}

}
