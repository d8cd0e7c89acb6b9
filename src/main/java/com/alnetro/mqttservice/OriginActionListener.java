/*
 * Relays the outcome of one asynchronous Paho operation to callbacks supplied by the caller. Each
 * instance is built for one Action and given the matching callbacks; Paho then calls onSuccess or
 * onFailure, and the switch on the action picks the private pair for that operation. The callback
 * receives a success flag, the token and the error, which is null on success. Callbacks for other
 * actions are never invoked, so a SUBSCRIBE listener ignores connect callbacks even if they are
 * set.
 */
package com.alnetro.mqttservice;

import android.util.Log;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class OriginActionListener implements IMqttActionListener {

	private String logTag = "ActionListener";

	/**
	 * The kind of operation a listener reports on; it decides which callbacks onSuccess and
	 * onFailure use.
	 */
	public static enum Action {
		CONNECT, DISCONNECT, SUBSCRIBE, PUBLISH, UNSUBSCRIBE
	}

	/**
	 * 当前监听的操作类型
	 */
	private Action action;

	/**
	 * origin operation 用于在操作完成之后执行相应的回调
	 * 
	 * @param action
	 */
	public OriginActionListener(Action action) {
		// Fixed for the instance's lifetime with no setter, so each operation needs a new
		// listener.
		this.action = action;
	}

	/**
	 * This class only calls onConnect; the other three methods are passed by
	 * AlneTro_MqttService.connect to OriginMqttCallbackHandler and never called here.
	 */
	public interface ConnectCallbacks {
		void onConnect(boolean isSuccess, IMqttToken iMqttToken,
				Throwable error);

		void onConnectionLost(Throwable error);

		void onMessageArrived(String topic, MqttMessage message);

		void onDeliveryComplete(IMqttDeliveryToken token);
	}

	public interface DisconnectCallbacks {
		void onDisconnect(boolean isSuccess, IMqttToken iMqttToken,
				Throwable error);

	}

	public interface SubscribeCallbacks {
		void onSubscribe(boolean isSuccess, IMqttToken iMqttToken, Throwable error);

	}

	public interface UnsubscribeCallbacks {
		void onUnsubscribe(boolean isSuccess, IMqttToken iMqttToken, Throwable error);

	}

	public interface PublishCallbacks {
		void onPublish(boolean isSuccess, IMqttToken iMqttToken, Throwable error);

	}

	/**
	 * All null until set; with a null callback the outcome is only logged.
	 */
	private ConnectCallbacks connectCallbacks;
	private DisconnectCallbacks disconnectCallbacks;
	private SubscribeCallbacks subscribeCallbacks;
	private UnsubscribeCallbacks unsubscribeCallbacks;
	private PublishCallbacks publishCallbacks;

	public void setConnectCallbacks(ConnectCallbacks connectCallbacks) {
		this.connectCallbacks = connectCallbacks;
	}

	public void setDisconnectCallbacks(DisconnectCallbacks disconnectCallbacks) {
		this.disconnectCallbacks = disconnectCallbacks;
	}

	public void setPublishCallbacks(PublishCallbacks publishCallbacks) {
		this.publishCallbacks = publishCallbacks;
	}

	public void setSubscribeCallbacks(SubscribeCallbacks subscribeCallbacks) {
		this.subscribeCallbacks = subscribeCallbacks;
	}

	public void setUnsubscribeCallbacks(UnsubscribeCallbacks unsubscribeCallbacks) {
		this.unsubscribeCallbacks = unsubscribeCallbacks;
	}

	/**
	 * Each operation has a success overload that passes a null error and a failure overload that
	 * passes the exception; the log line comes after the callback, so a throwing callback skips
	 * it.
	 */
	private void connect(IMqttToken asyncActionToken) {
		if (null != connectCallbacks) {
			connectCallbacks.onConnect(true, asyncActionToken, null);
		}
		Log.i(logTag, "connect success");
	}

	private void connect(IMqttToken asyncActionToken, Throwable exception) {
		if (null != connectCallbacks) {
			connectCallbacks.onConnect(false, asyncActionToken, exception);
		}
		Log.i(logTag, "connect failed");
	}

	private void disconnect(IMqttToken asyncActionToken) {
		if (null != disconnectCallbacks) {
			disconnectCallbacks.onDisconnect(true, asyncActionToken, null);
		}
		Log.i(logTag, "disconnect success");
	}

	private void disconnect(IMqttToken asyncActionToken, Throwable exception) {
		if (null != disconnectCallbacks) {
			disconnectCallbacks.onDisconnect(false, asyncActionToken, exception);
		}
		Log.i(logTag, "disconnect failed");
	}

	private void subscribe(IMqttToken asyncActionToken) {
		if (null != subscribeCallbacks) {
			subscribeCallbacks.onSubscribe(true, asyncActionToken, null);
		}
		Log.i(logTag, "subscribe success");
	}

	private void subscribe(IMqttToken asyncActionToken, Throwable exception) {
		if (null != subscribeCallbacks) {
			subscribeCallbacks.onSubscribe(false, asyncActionToken, exception);
		}
		Log.i(logTag, "subscribe failed");
	}

	private void unsubscribe(IMqttToken asyncActionToken) {
		if (null != unsubscribeCallbacks) {
			unsubscribeCallbacks.onUnsubscribe(true, asyncActionToken, null);
		}
		Log.i(logTag, "unsubscribe success");
	}

	private void unsubscribe(IMqttToken asyncActionToken, Throwable exception) {
		if (null != unsubscribeCallbacks) {
			unsubscribeCallbacks.onUnsubscribe(false, asyncActionToken, exception);
		}
		Log.i(logTag, "unsubscribe failed");
	}

	private void publish(IMqttToken asyncActionToken) {
		if (null != publishCallbacks) {
			publishCallbacks.onPublish(true, asyncActionToken, null);
		}
		Log.i(logTag, "publish success");
	}

	private void publish(IMqttToken asyncActionToken, Throwable exception) {
		if (null != publishCallbacks) {
			publishCallbacks.onPublish(false, asyncActionToken, exception);
		}
		Log.i(logTag, "publish failed");
	}

	/**
	 * 当操作失败的时候执行，在方法中会根据Action所指定的方法，调用相应Callbacks，从而执行相应的回调方法。
	 */
	@Override
	public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
		// Failure path: the stored action picks the overload that reports false with the
		// exception.
		switch (action) {
		case CONNECT:
			connect(asyncActionToken, exception);
			break;
		case DISCONNECT:
			disconnect(asyncActionToken, exception);
			break;
		case SUBSCRIBE:
			subscribe(asyncActionToken, exception);
			break;
		case PUBLISH:
			publish(asyncActionToken, exception);
			break;
		case UNSUBSCRIBE:
			unsubscribe(asyncActionToken, exception);
			break;
		default:
			break;
		}
	}

	/**
	 * 当操作成功之后执行
	 */
	@Override
	public void onSuccess(IMqttToken asyncActionToken) {
		// Success path: the same dispatch, reporting true with a null error.
		switch (action) {
		case CONNECT:
			connect(asyncActionToken);
			break;
		case DISCONNECT:
			disconnect(asyncActionToken);
			break;
		case SUBSCRIBE:
			subscribe(asyncActionToken);
			break;
		case PUBLISH:
			publish(asyncActionToken);
			break;
		case UNSUBSCRIBE:
			unsubscribe(asyncActionToken);
			break;
		default:
			break;
		}

	}
}
