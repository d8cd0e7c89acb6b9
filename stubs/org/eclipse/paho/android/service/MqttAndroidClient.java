// Stand-in for Paho's Android MqttAndroidClient (the variant with setServiceNotificationCallback(Class)):
// hands on to the served MqttAsyncClient, tells the notification callback of each arrived message and,
// as the service's client does, calls the app's listeners and callback on the main thread.
package org.eclipse.paho.android.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MqttAndroidClient implements MqttCallback {

	/**
	 * Only AUTO_ACK here; the library also offers MANUAL_ACK, and the constructor ignores ack.
	 */
	public enum Ack { AUTO_ACK }

	private final MqttAsyncClient client;
	private final MqttService service;
	private MqttCallback callback;
	private MqttServiceNotificationCallback notificationCallback;
	private final Handler main = new Handler(Looper.getMainLooper());

	public MqttAndroidClient(Context context, String serverURI, String clientId, Ack ack) {
		// Builds the service object in-process; the library binds to a running MqttService
		// instead.
		service = new MqttService(context.getApplicationContext());
		try {
			client = new MqttAsyncClient(serverURI, clientId, new MemoryPersistence());
		} catch (MqttException e) {
			throw new IllegalArgumentException(e);
		}
		client.setCallback(this);
	}

	public void setServiceNotificationCallback(Class clazz) {
		try {
			notificationCallback = (MqttServiceNotificationCallback) clazz.newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	public void setCallback(MqttCallback callback) {
		this.callback = callback;
	}

	/**
	 * Only drops the callbacks; the library also unbinds from the service and unregisters its
	 * receiver.
	 */
	public void unregisterResources() {
		callback = null;
		notificationCallback = null;
	}

	public String getClientId() {
		return client.getClientId();
	}

	public boolean isConnected() {
		return client.isConnected();
	}

	public IMqttToken connect(MqttConnectOptions options, Object userContext, IMqttActionListener listener) throws MqttException {
		return client.connect(options, userContext, onMain(listener));
	}

	public IMqttToken disconnect(long quiesceTimeout, Object userContext, IMqttActionListener listener) throws MqttException {
		return client.disconnect(quiesceTimeout, userContext, onMain(listener));
	}

	public IMqttToken subscribe(String topic, int qos, Object userContext, IMqttActionListener listener) throws MqttException {
		return client.subscribe(topic, qos, userContext, onMain(listener));
	}

	public IMqttToken unsubscribe(String topic, Object userContext, IMqttActionListener listener) throws MqttException {
		return client.unsubscribe(topic, userContext, onMain(listener));
	}

	public IMqttDeliveryToken publish(String topic, byte[] payload, int qos, boolean retained) throws MqttException {
		return client.publish(topic, payload, qos, retained);
	}

	public IMqttDeliveryToken publish(String topic, byte[] payload, int qos, boolean retained, Object userContext, IMqttActionListener listener) throws MqttException {
		return client.publish(topic, payload, qos, retained, userContext, onMain(listener));
	}

	private IMqttActionListener onMain(final IMqttActionListener listener) {
		return listener == null ? null : new IMqttActionListener() {
			public void onSuccess(IMqttToken token) {
				main.post(() -> listener.onSuccess(token));
			}

			public void onFailure(IMqttToken token, Throwable error) {
				main.post(() -> listener.onFailure(token, error));
			}
		};
	}

	@Override
	public void connectionLost(Throwable cause) {
		main.post(() -> {
			if (callback != null) {
				callback.connectionLost(cause);
			}
		});
	}

	@Override
	public void messageArrived(String topic, MqttMessage message) {
		if (notificationCallback != null) {
			notificationCallback.notify(service, topic, message);
		}
		main.post(() -> {
			try {
				if (callback != null) {
					callback.messageArrived(topic, message);
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {
		main.post(() -> {
			if (callback != null) {
				callback.deliveryComplete(token);
			}
		});
	}
}
