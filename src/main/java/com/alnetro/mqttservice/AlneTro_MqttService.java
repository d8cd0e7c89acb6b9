/*
 * Keeps one shared MQTT client for the app and drives it through Paho's asynchronous Android
 * client. initProperties must run first to set context and applicationInfo. loginPushService then
 * derives a client ID and a per-user topic, replaces the client in initClient, connects and hands
 * subscription work to a listener object. logoutPushService unsubscribes and disconnects only
 * after the unsubscribe succeeds. The generic connect, subscribe, unsubscribe and publish methods
 * wrap each call in an OriginActionListener that relays the result, while state shared between
 * calls lives in client, serverUri, topic, userName_Custom and the user saved in
 * SharedPreferences.
 */
package com.alnetro.mqttservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alnetro.application.ApplicationInfo;

import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;

public class AlneTro_MqttService {
	/**
	 * Created eagerly when the class loads, so sharedMessenger never returns null, and every
	 * caller, including MqttCallbackHandler, shares this one client and its fields.
	 */
	private static AlneTro_MqttService instance = new AlneTro_MqttService();

	/**
	 * Private so that the static instance above is the only one.
	 */
	private AlneTro_MqttService(){};

	String logTag = "AlneTro_MqttService";
	/**
	 * Null until initClient runs, and set back to null by the disconnect methods and
	 * unRegisterResources, which is why every operation checks it before use.
	 */
	private MqttAndroidClient client = null;

	private String topicPrefix = "HAIER";
	/**
	 * Set by the last initClient call; used only in log messages and by connect for its callback
	 * handler.
	 */
	private String serverUri = "";

	/**
	 * Topic filter of the last login, which logoutPushService unsubscribes.
	 */
	public String topic;

	public interface OnMessageArrivedListenerForLogin {
		public void onMessageArrived(String topic, MqttMessage message);
	}

	public interface OnConnectionLostForLogin {
		public void onConnectionLost(Throwable error);
	}

	public interface OnLoginListener {
		public void onLogin(boolean isSuccess, Throwable error);
	}

	public interface OnLogoutListener {
		public void onLogout(boolean isSuccess, Throwable error);
	}

	/**
	 * 连接成功后订阅的监听
	 */
	public interface SubscribeWithConnectedListener {
		/**
		 * pre do tasks before subscribe
		 */
		void preSubscribe();

		/**
		 * 连接成功后执行订阅
		 */
		void subscribeAfterConnected();
	}

	/**
	 * 取消订阅成功后的监听
	 */
	public interface UnsubscribeSuccessListener {
		void disconnectAfterUnsubscribeSuccess();
	}

	/**
	 * 初始化信息
	 */
	public void initProperties(Context context) {
		// Stored first because every client operation returns early while context is null;
		// applicationInfo must also exist before loginPushService, which reads the server address,
		// app ID, device ID and app name from it.
		this.context = context;
		applicationInfo = new ApplicationInfo(context,
				ApplicationInfo.getServerUri(sdkClassName, pluginName, context));
		applicationInfo.initLog(sdkClassName, pluginName, context);
		sdkVersion = applicationInfo.getSdkVersion();
		applicationInfo.analysis(pluginName, sdkVersion);
	}

	// ###########################################################################
	// client unsubscribe

	private void unsubscribeClient(String topic, IMqttActionListener listener) {
		// Both guards make the call a silent no-op before initialisation or after the client has
		// been released.
		if (context == null) {
			return;
		}

		if (client == null) {
			return;
		}

		try {
			Log.i(this.logTag,"topic: "+topic);
			// Asynchronous: the outcome reaches listener later, and only a synchronous
			// MqttException is printed here.
			client.unsubscribe(topic, null, listener);
		} catch (MqttException e) {
			e.printStackTrace();
		}
	}

	// ###########################################################################
	// disconnect Client

	private void disconnectClient(long timeout, IMqttActionListener listener) {
		if (context == null) {
			return;
		}

		if (client == null) {
			return;
		}
		// A client that is not connected is left in place, neither disconnected nor cleared.
		if (client.isConnected()) {
			try {
				client.disconnect(timeout, null, listener);
				// Cleared as soon as the request is sent, before its outcome is known; if
				// disconnect throws, the field keeps the old client.
				client = null;

			} catch (MqttException e) {
				Log.e(this.getClass().getCanonicalName(),
						"Failed to disconnect the client with the handle "
								+ serverUri, e);
			}
		}
	}

	// ###########################################################################
	// Subscribe Client

	private void subscribeClient(String topic, int qos,
			IMqttActionListener listener) {
		if (context == null) {
			return;
		}

		if (client == null) {
			return;
		}

		try {
			client.subscribe(topic, qos, null, listener);
		} catch (MqttSecurityException e) {
			Log.e(this.getClass().getCanonicalName(), "Failed to subscribe to"
					+ topic + " the client with the handle " + serverUri, e);
		} catch (MqttException e) {
			Log.e(this.getClass().getCanonicalName(), "Failed to subscribe to"
					+ topic + " the client with the handle " + serverUri, e);
		}

	}

	// ###########################################################################
	// Init Client and Connect Client
	private void initAndConnect(String ip, String ID, int port, boolean isSSL,
			MqttConnectOptions options, MqttCallback callback,
			IMqttActionListener listener) {
		if (context == null) {
			return;
		}
		// initClient replaces any earlier client, and the callback is set before connecting so
		// messages and connection loss after the connect are routed to it.
		initClient(ip, port, ID, isSSL, context, MqttAndroidClient.Ack.AUTO_ACK);
		client.setCallback(callback);
		this.connectWithOptions(options, listener);
	}

	// ###########################################################################
	// Connect Client

	private void connectWithOptions(MqttConnectOptions options,
			IMqttActionListener listener) {
		try {
			// Remembered before connecting because MqttCallbackHandler puts it into every
			// confirmation it publishes.
			this.userName_Custom = options.getUserName();
			client.connect(options, null, listener);
		} catch (MqttException e) {
			Log.e(this.getClass().getCanonicalName(), "MqttException Occured", e);
		}
	}

	// ###########################################################################

	/**
	 * 监听MQTT推送消息,发送确认消息
	 */
	private OnMessageArrivedListenerForLogin messageArrivedListener;

	/**
	 * 监听MQTT推送消息连接断开
	 */
	private OnConnectionLostForLogin connectionLostListener;
	/**
	 * 登录监听器
	 */
	OnLoginListener loginListener;
	/**
	 * 登出监听器
	 */
	OnLogoutListener logoutListener;
	/**
	 * 用于发布消息
	 */
	public IMqttDeliveryToken token = null;

	/**
	 * 用于保存安装客户端相关信息，如ID等
	 */

	public ApplicationInfo applicationInfo;

	/**
	 * SDK的版本 该变量已经得到赋值，直接使用即可
	 * 
	 */
	private String sdkVersion;

	/**
	 * SDK类名称
	 */
	private String sdkClassName = "com.alnetro.mqttservice.AlneTro_MqttService";

	/**
	 * 插件名称
	 * 
	 */
	private String pluginName = "AlneTro_Push_PlugIn";

	/**
	 * 获取单例对象实例。
	 * 
	 * @return AlneTro_MqttService 服务单例。
	 */
	public static AlneTro_MqttService sharedMessenger() {
		return instance;
	}

	/**
	 * 消息推送客户端(MqttClient)断开连接的超时时间。
	 */
	int disconnectTimeout = 5;

	/**
	 * 设置MQTT推送消息的回调事件。
	 * 
	 * @param listener
	 *            the OnMessageArrivedListenerForLogin
	 */
	public void setOnMessageArrivedListenerForLogin(
			OnMessageArrivedListenerForLogin listener) {
		// Only the next loginPushService reads this, copying it into a new MqttCallbackHandler; a
		// connected client keeps the handler it already has.
		this.messageArrivedListener = listener;
	}

	/**
	 * 设置MQTT推送消息连接断开的回调事件
	 * 
	 * @param listener
	 *            the ConnectionLostForLogin
	 */
	public void setOnConnectionLostForLogin(
			OnConnectionLostForLogin listener) {
		// Like the message listener, it takes effect only at the next login.
		this.connectionLostListener = listener;
	}

	/**
	 * 设置登录的回调事件。 used to set completion event callback of login
	 * 
	 * @param listener
	 *            - 登录的远程回调接口
	 */
	public void setOnLoginListener(OnLoginListener listener) {
		// Read when loginPushService builds its listeners, so it must be set before calling it.
		this.loginListener = listener;
	}

	/**
	 * 设置登出的回调事件。 used to set completion event callback of logout
	 * 
	 * @param listener
	 *            - 登出的远程回调接口
	 */
	public void setOnLogoutListener(OnLogoutListener listener) {
		// Read when logoutPushService runs, so it must be set before calling it.
		this.logoutListener = listener;
	}

	/**
	 * 获取Client
	 * 
	 * @return the MqttClient
	 */
	public MqttAndroidClient getClient() {
		return this.client;
	}

	/**
	 * 存放USERNAME信息
	 */
	public String userName_Custom;

	/**
	 * 获取MD5加密
	 * 
	 * @param md5
	 * @return
	 */
	private String md5Hash(String md5) {
		// Hashes the string's default-charset bytes, writes each of the 16 digest bytes as two
		// lowercase hex digits and keeps characters 8 to 23, giving a 16-character ID; null is
		// returned only when MD5 is unavailable.
		try {
			java.security.MessageDigest md = java.security.MessageDigest
					.getInstance("MD5");
			md.update(md5.getBytes());
			byte[] array = md.digest();
			StringBuffer sb = new StringBuffer("");
			for (int i = 0; i < array.length; i++) {
				int b = array[i];
				// Java bytes are signed, so adding 256 maps -1 to 255, printed as "ff".
				if (b < 0) {
					b = b + 256;
				}
				// Pads small values so 5 becomes "05" and the hex string is always 32 characters
				// before the cut.
				if (b < 16) {
					sb.append("0");
				}

				sb.append(Integer.toHexString(b));
			}
			return sb.toString().substring(8, 24);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 构建服务器地址
	 */
	private String buildServerUri(boolean sslConnection, String ip, int port) {
		String prefix;
		if (sslConnection) {
			prefix = "ssl://";
		} else {
			prefix = "tcp://";
		}
		String uri = prefix + ip + ":" + port;
		return uri;
	}

	/**
	 * 服务通知回调类的类名
	 */
	public String notificationClassName;

	/**
	 * 初始化并得到一个MQttAndroidClient对象
	 * 
	 * @param ip
	 *            地址
	 * @param port
	 *            端口号
	 * @param clientID
	 * @param isSSL
	 *            是否开启SSL
	 * @param context
	 *            上下文
	 * @param ack
	 */
	public MqttAndroidClient initClient(String ip, int port, String clientID,
			boolean isSSL, Context context, MqttAndroidClient.Ack ack) {
		// Overwrites the context set by initProperties with the one passed here.
		this.context = context;// 将context存为成员变量
		if (isSSL) {
			Log.e("SSLConnection", "Doing an SSL Connect");
		}
		serverUri = buildServerUri(isSSL, ip, port);
		// The earlier client is released before the new one is built, so only one instance is held
		// at a time.
		if (client != null) {
			client.unregisterResources();
			client = null;
		}
		client = new MqttAndroidClient(context, serverUri, clientID, ack);
		// Optional; a class name that cannot be loaded is only printed, and the client is still
		// returned.
		if (null != notificationClassName) {
			try {
				Class clazz = Class.forName(notificationClassName);
				client.setServiceNotificationCallback(clazz);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		return client;
	}

	/**
	 * 上次登录时保存的用户名
	 */
	public String userName_Stored;

	public void loginPushService(String user_Name, String user_Passord) {
		// Expects "host:port" with a numeric port; only the first two parts after splitting on ":"
		// are used, a value without a colon throws ArrayIndexOutOfBoundsException and a
		// non-numeric port throws NumberFormatException.
		String[] hostAndPort = applicationInfo.getServerUri().split(":");
		loginPushService(user_Name, user_Passord, hostAndPort[0], Integer
				.parseInt(hostAndPort[1]));
	}

	public String getUserNameStored() {
		// Returns the user saved by SaveUserInfo, or null when none has been saved yet.
		SharedPreferences prefs = context.getSharedPreferences(
				"Config_Mqtt", Context.MODE_PRIVATE);
		return prefs.getString("USER_NAME", null);
	}

	public String getTopicStored() {
		SharedPreferences preferences = context
				.getSharedPreferences("Config_Mqtt",
						Context.MODE_PRIVATE);
		// A fresh random UUID is made on every call and returned only when no topic has been
		// saved.
		String uuid = UUID.randomUUID().toString();
		return preferences.getString("TOPIC", uuid);
	}

	public void SaveUserInfo(String topic, String user_name) {
		SharedPreferences.Editor mConfigEditor = context.getSharedPreferences(
				"Config_Mqtt", Context.MODE_PRIVATE).edit();
		mConfigEditor.putString("USER_NAME", user_name);
		mConfigEditor.putString("TOPIC", topic);
		// commit writes synchronously, so the stored getters see the new values as soon as this
		// returns.
		mConfigEditor.commit();
	}

	/**
	 * 登录
	 * 
	 * @param user_Name
	 *            the user name
	 * @param user_Password
	 *            the user password
	 */

	public void loginPushService(final String user_Name,
			final String user_Password, String ip, int port) {

		// 从 applicationInfo中获取客户端ID
		String clientID = applicationInfo.getAppID() + "_"
				+ applicationInfo.getDeviceId();

		// MD5 of "appID_deviceId" cut to 16 hex characters, so the ID stays the same for one app
		// on one device whichever user logs in.
		clientID = md5Hash(clientID);
		Log.i(logTag, "clientId" + clientID);
		String appName = applicationInfo.getHaierAPPName();

		// Topic filter topicPrefix/appName/USERS/<user>/#, where # matches every subtopic; user
		// "u1" gives .../USERS/u1/#. It is kept in topic for logout.
		final String finalTopic = topicPrefix + "/" + appName + "/USERS/"
				+ user_Name + "/#";
		topic = finalTopic;
		Log.i(logTag,"finalTopic: "+finalTopic);
		// Read once before connecting, so preSubscribe compares against the user saved by the
		// previous login.
		userName_Stored = getUserNameStored();

		SubscribeWithConnectedListener subscribeWithConnectedListener = new SubscribeWithConnectedListener() {

			@Override
			public void preSubscribe() {
				// First saved login: there is nothing to unsubscribe, so user and topic are only
				// remembered. Logging in again as the same user saves and unsubscribes nothing.
				if (userName_Stored == null) {
					SaveUserInfo(finalTopic, user_Name);
				} else if (!userName_Stored.equals(user_Name)) {
					// The old topic must be read before SaveUserInfo overwrites it, otherwise the
					// new user's topic would be looked up instead.
					String topicStored = getTopicStored();
					ActionListener action = new ActionListener(context,
							ActionListener.Action.UNSUBSCRIBE);
					action.setCleanPreviousFlag(true);
					Log.i(logTag,"topicStored: "+topicStored);
					Log.i(logTag,"finalTopic: "+finalTopic);
					SaveUserInfo(finalTopic, user_Name);
					// With clean session off, the broker keeps subscriptions for this client ID
					// across sessions, and the ID does not depend on the user, so the previous
					// user's topic stays subscribed unless removed here.
					unsubscribeClient(topicStored, action);
				}
			}

			@Override
			public void subscribeAfterConnected() {
				// 创建订阅监听器
				ActionListener origin = new ActionListener(context,
						ActionListener.Action.SUBSCRIBE);
				// 监听登录的回调
				origin.setOnLoginListener(loginListener);
				// 执行订阅操作
				subscribeClient(finalTopic, 0, origin);

			}
		};

		// 简易的配置MQTT服务链接的参数项，比如用户名、密码等
		MqttConnectOptions mOptions = new MqttConnectOptions();
		// 不清除会话
		mOptions.setCleanSession(false);
		// Paho measures this in seconds.
		int cunrrentConnectionTimeout = 5;
		mOptions.setConnectionTimeout(cunrrentConnectionTimeout);// 超时时间
		mOptions.setMqttVersion(MqttConnectOptions.MQTT_VERSION_3_1);

		// With a null user name the connect carries no credentials; a password is only sent
		// together with a user name.
		if (user_Name != null) {
			// 如果用户名不为空，设置用户名
			mOptions.setUserName(user_Name);
		}
		if (user_Password != null && user_Name != null) {
			// 如果密码和用户名都不为空，设置密码和用户名
			mOptions.setPassword(user_Password.toCharArray());
			mOptions.setUserName(user_Name);
		}
		boolean bSSL = false;

		// 配置监听器

		ActionListener origin = new ActionListener(context,
				ActionListener.Action.CONNECT);
		// 将SubscribeWithConnectedListener设置成配置项中的一个参数
		origin.setSubscribeWithConnectedListener(subscribeWithConnectedListener);
		origin.setOnLoginListener(loginListener);

		// Builds the same URI initClient will build from these arguments; the handler uses it only
		// in log lines.
		String uri = buildServerUri(bSSL, ip, port);
		MqttCallbackHandler callbackHandler = new MqttCallbackHandler(uri);
		callbackHandler
				.setOnMessageArrivedListenerForLogin(messageArrivedListener);
		callbackHandler.setOnConnectionLostForLogin(connectionLostListener);
		initAndConnect(ip, clientID, port, bSSL, mOptions, callbackHandler,
				origin);

	}

	/**
	 * 登出
	 */
	public void logoutPushService() {
		// Unsubscribes the topic of the last login, and the disconnect runs only from the
		// unsubscribe-success listener, so a failed unsubscribe leaves the client connected; both
		// steps get logoutListener.
		if (context == null) {
			return;
		}
		if (client == null) {
			return;
		}
		try {
			ActionListener action = new ActionListener(context,
					ActionListener.Action.UNSUBSCRIBE);
			action.setUnSubscribeSuccessListener(new UnsubscribeSuccessListener() {

				@Override
				public void disconnectAfterUnsubscribeSuccess() {
					// 创建断开连接监听器
					ActionListener origin = new ActionListener(context,
							ActionListener.Action.DISCONNECT);
					// 监听登出的回调
					origin.setOnLogoutListener(logoutListener);
					// disconnectTimeout (5) is passed as Paho's quiesce timeout, which is in
					// milliseconds.
					disconnectClient(disconnectTimeout, origin);

				}
			});
			action.setOnLogoutListener(logoutListener);
			client.unsubscribe(topic, null, action);

		} catch (MqttException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将context作为成员变量，存起来
	 */
	Context context;

	/**
	 * 使用给定的连接选项连接MQTT服务器
	 * 
	 */
	public void connect(MqttConnectOptions option,
			OriginActionListener.ConnectCallbacks connectCallbacks) {
		// Needs initClient to have run first: client is used without a null check and only
		// MqttException is caught. This handler replaces any callback set during login, so the
		// same ConnectCallbacks receive the connect result and later connection events.
		try {

			this.userName_Custom = option.getUserName();
			// 创建监听器
			OriginActionListener action = new OriginActionListener(
					OriginActionListener.Action.CONNECT);
			action.setConnectCallbacks(connectCallbacks);

			// Uses the URI from the last initClient call.
			OriginMqttCallbackHandler handler = new OriginMqttCallbackHandler(serverUri);
			handler.setConnectCallbacks(connectCallbacks);
			client.setCallback(handler);
			client.connect(option, null, action);
		} catch (MqttException e) {
			Log.e(this.getClass().getCanonicalName(), "MqttException Occured",
					e);

		}
	}

	/**
	 * 关闭MQTT服务
	 * 
	 * @param timeout
	 */
	public void disconnectWithTimeout(long timeout,
			OriginActionListener.DisconnectCallbacks disconnectCallbacks) {
		if (context == null) {
			return;
		}
		if (client == null) {
			return;
		}
		// Same rules as disconnectClient: a client that is not connected is left as it is, and the
		// field is cleared before the disconnect completes.
		if (client.isConnected()) {
			// 创建监听器
			OriginActionListener action = new OriginActionListener(
					OriginActionListener.Action.DISCONNECT);
			action.setDisconnectCallbacks(disconnectCallbacks);

			try {
				client.disconnect(timeout, null, action);
				this.client = null;

			} catch (MqttException e) {
				Log.e(this.getClass().getCanonicalName(),
						"Failed to disconnect the client with the handle "
								+ serverUri, e);
			}
		}
	}

	/**
	 * 订阅消息
	 * 
	 * @param topicFilter
	 * @param qos
	 */
	public void subscribe(String topicFilter, int qos,
			OriginActionListener.SubscribeCallbacks subscribeCallbacks) {
		if (context == null) {
			return;
		}

		if (client == null) {
			return;
		}

		OriginActionListener action = new OriginActionListener(
				OriginActionListener.Action.SUBSCRIBE);
		action.setSubscribeCallbacks(subscribeCallbacks);

		try {
			// Failures here are only logged; asynchronous results reach subscribeCallbacks through
			// action.
			client.subscribe(topicFilter, qos, null, action);
		} catch (MqttSecurityException e) {
			Log.e(this.getClass().getCanonicalName(), "Failed to subscribe to"
					+ topicFilter + " the client with the handle " + serverUri,
					e);
		} catch (MqttException e) {
			Log.e(this.getClass().getCanonicalName(), "Failed to subscribe to"
					+ topicFilter + " the client with the handle " + serverUri,
					e);
		}

	}

	/**
	 * 取消订阅
	 * 
	 * @param topic
	 * @param unsubscribeCallbacks
	 */
	public void unsubscribe(String topic,
			OriginActionListener.UnsubscribeCallbacks unsubscribeCallbacks) {
		if (context == null) {
			return;
		}

		if (client == null) {
			return;
		}

		OriginActionListener action = new OriginActionListener(
				OriginActionListener.Action.UNSUBSCRIBE);
		action.setUnsubscribeCallbacks(unsubscribeCallbacks);

		try {
			// Only a synchronous failure is printed here; the result arrives through
			// unsubscribeCallbacks.
			client.unsubscribe(topic, null, action);
		} catch (MqttException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发布信息
	 * 
	 * @param topic
	 * @param message
	 * @param qos
	 * @param retained
	 */
	public IMqttDeliveryToken publish(String topic, String message, int qos,
			boolean retained, OriginActionListener.PublishCallbacks publishCallbacks) {
		if (context == null) {
			return null;
		}

		if (client == null) {
			return null;
		}

		OriginActionListener action = new OriginActionListener(
				OriginActionListener.Action.PUBLISH);
		action.setPublishCallbacks(publishCallbacks);

		try {
			// The message is encoded with the platform default charset, and the token is also kept
			// in the public token field, replaced by each publish.
			token = client.publish(topic, message.getBytes(), qos, retained,
					null, action);
		} catch (MqttSecurityException e) {
			Log.e(this.getClass().getCanonicalName(),
					"Failed to publish a messged from the client with the handle "
							+ serverUri, e);
			// Null means either that the guards failed or that the call threw; asynchronous
			// failures arrive through publishCallbacks instead.
			return null;
		} catch (MqttException e) {
			Log.e(this.getClass().getCanonicalName(),
					"Failed to publish a messged from the client with the handle "
							+ serverUri, e);
			return null;
		}
		return token;
	}

	/**
	 * 取消注册
	 */
	public void unRegisterResources() {
		if (client != null) {
			// After release, isConnected returns false and every operation is a no-op until
			// initClient runs again.
			client.unregisterResources();
			client = null;
		}
	}

	/**
	 * 检测当前MQTT服务器是否处于连接状态
	 * 
	 * @return
	 */
	public boolean isConnected() {
		if (client != null) {
			return client.isConnected();
		}
		return false;
	}

}
