/*
 * Receives completion callbacks for one MQTT operation and routes them to the app's optional
 * listeners, each skipped when null. The Action given at construction picks the handler in
 * onSuccess or onFailure. A successful connect hands off to the subscribe listener and switches
 * this same instance to SUBSCRIBE, so its next success counts as subscription finishing. That
 * publishes a login record and only then reports login success. A successful unsubscribe publishes
 * a logout record and then requests disconnection.
 */
package com.alnetro.mqttservice;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实现 mqtt 回调，原理：执行连接、订阅、退定、发布等操作的命令，由本类处理，可以在上面添加一些业务处理代码
 *
 */
public class ActionListener implements IMqttActionListener {
	
	public static enum Action{CONNECT,DISCONNECT,SUBSCRIBE,PUBLISH,UNSUBSCRIBE};

	/**
	 * 执行mqtt连接、订阅、发布、退定、断开等操作
	 */
	private Action action;
	/**
	 * 上下文
	 */
	private Context context;
	/**
	 * 标签
	 */
	private String tag = "ActionListener";
	/**
	 * 为true时，退订消息使用已存储的用户名，否则使用自定义用户名
	 */
	private boolean cleanPreviousFlag = false;
	
	public ActionListener(Context context, Action action) {
		super();
		this.context = context;
		this.action = action;
	}

	@Override
	public void onSuccess(IMqttToken token) {
		// action is read when the callback fires, not when the listener was built, which is what
		// lets connect() redirect later callbacks on this instance.
		switch(action){
		case CONNECT: connect();break;
		case DISCONNECT: disconnect();break;
		case SUBSCRIBE: subscribe();break;
		case PUBLISH: publish();break;
		case UNSUBSCRIBE: unsubscribe();break;
		default:break;
		}
	}

	@Override
	public void onFailure(IMqttToken token, Throwable t) {
		switch(action){
		case CONNECT: connect(t);break;
		case DISCONNECT: disconnect(t);break;
		case SUBSCRIBE: subscribe(t);break;
		case PUBLISH: publish(t);break;
		case UNSUBSCRIBE: unsubscribe(t);break;
		default:break;
		}
	}
	
	/**
	 * Connect success alone never reports login; if no subscribe listener is set, action stays
	 * CONNECT and the login listener hears nothing on the success path.
	 */
	private void connect(){
		//Connect成功后，需开始发送订阅
		Log.i(tag, "connect success");
		if(subscribeWithConnectedListener!=null){
			subscribeWithConnectedListener.preSubscribe();
			subscribeWithConnectedListener.subscribeAfterConnected();
			action = Action.SUBSCRIBE;//更改为订阅状态(连接后,自动订阅)
		}
	}
	
	/**
	 * A connect failure is reported as a failed login, carrying the cause.
	 */
	private void connect(Throwable t){
		if(onLoginListener!=null){
			onLoginListener.onLogin(false, t);
		}
		Log.i(tag, "connect failed");
	}
	
	private void disconnect(){
		if(onLogoutListener!=null){
			onLogoutListener.onLogout(true, null);
		}
		Log.i(tag, "disconnect success");
	}
	
	private void disconnect(Throwable t){
		if(onLogoutListener!=null){
			onLogoutListener.onLogout(false, t);
		}
		Log.i(tag, "disconnect failed");
	}
	
	private void publish(){
		Log.i(tag, "publish success");
	}
	
	private void publish(Throwable t){
		Log.i(tag, "publish failed");
	}
	
	private void subscribe(){
		// The login record goes out under the custom user name before the login listener is told
		// of success.
		sendDataToServer("HAIER/LOGIN", AlneTro_MqttService.sharedMessenger().userName_Custom);
		if(onLoginListener!=null){
			onLoginListener.onLogin(true, null);//订阅完成，才算成功
		}
		Log.i(tag, "subscribe success");
	}
	
	private void subscribe(Throwable t){
		if(onLoginListener!=null){
			onLoginListener.onLogin(false, t);
		}
		Log.i(tag, "subscribe failed");
	}
	
	private void unsubscribe(){
		
		// The flag picks the name in the logout record: true uses the stored user name, false the
		// custom one.
		sendDataToServer("HAIER/LOGOUT", cleanPreviousFlag ? AlneTro_MqttService.sharedMessenger().userName_Stored
				:AlneTro_MqttService.sharedMessenger().userName_Custom);
		
		if(unsubscribeSuccessListener!=null){
			// Publish errors inside sendDataToServer are only printed, so disconnection is
			// requested even if the logout record failed to send.
			unsubscribeSuccessListener.disconnectAfterUnsubscribeSuccess();
		}
		Log.i(tag, "unsubscribe success");
	}
	
	/**
	 * An unsubscribe failure is reported as a failed logout and no disconnect is requested.
	 */
	private void unsubscribe(Throwable t){
		if(onLogoutListener!=null){
			onLogoutListener.onLogout(false, t);
		}
		Log.i(tag, "unsubscribe failed");
	}
	
	/**
	* 发送数据到服务器
	*/
	private void sendDataToServer(String topic, String username){
		// Relies on the shared service instance already holding a client; the client id and app
		// name come from it rather than from this listener.
		String clientID = AlneTro_MqttService.sharedMessenger().getClient().getClientId();
		String AppName = AlneTro_MqttService.sharedMessenger().applicationInfo.getHaierAPPName();
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceID = tm.getDeviceId();
				 
		// 避免因参数为空, 出现异常
		clientID = (clientID == null) ? " ":clientID;
		// Null values become a single space, e.g. a null deviceId is sent as " ", so those keys
		// always appear in the JSON.
		username = (username == null) ? " ":username;
		deviceID = (deviceID == null) ? " ":deviceID;
		
		JSONObject object = new JSONObject();
		try {
			object.put("clientId", clientID);
			object.put("deviceId", deviceID);
			object.put("userName", username);
			object.put("appName", AppName);
		} catch (JSONException e) {
			// A JSON error is only printed; the message is still built and published from whatever
			// keys were added.
			e.printStackTrace();
		}
		 String msgString = object.toString();
		 
		 Log.i(tag, msgString);
		 
		 try {
			// Published at QoS 0 and not retained, so delivery is not confirmed and the broker
			// keeps no copy for later subscribers.
			AlneTro_MqttService.sharedMessenger().getClient().publish(topic, msgString.getBytes(), 0, false);
		} catch (MqttPersistenceException e) {
			e.printStackTrace();
		} catch (MqttException e) {
			e.printStackTrace();
		}
		 
	}
	
	/**
	 * 设置退订消息是否使用已存储的用户名
	 * @param cleanPreviousFlag. 
	 */
	public void setCleanPreviousFlag(boolean cleanPreviousFlag) {
		// Takes effect only if set before the unsubscribe succeeds, since unsubscribe() reads the
		// flag at that moment.
		this.cleanPreviousFlag = cleanPreviousFlag;
	}
	/**
	* 设置登录回调，建议设置
	*/
	private AlneTro_MqttService.OnLoginListener onLoginListener;;
	/**
	 * Listener fields are read when a callback fires, so set them before the token can complete.
	 */
	public void setOnLoginListener(AlneTro_MqttService.OnLoginListener onLoginListener) {
		this.onLoginListener = onLoginListener;
	}
	
	/**
	* 退订成功后的回调
	*/
	private AlneTro_MqttService.UnsubscribeSuccessListener unsubscribeSuccessListener;
	
	/**
	* 连接成功后的回调，用于订阅主题
	*/
	private AlneTro_MqttService.SubscribeWithConnectedListener subscribeWithConnectedListener;
	
	/**
	 * 设置连接成功后的回调，自动订阅所需主题
	 * @param subscribeWithConnectedListener
	 */
	public void setSubscribeWithConnectedListener(AlneTro_MqttService.SubscribeWithConnectedListener subscribeWithConnectedListener) {
		this.subscribeWithConnectedListener = subscribeWithConnectedListener;
	}
	
	/**
	* 设置成功退定，自动关闭连接服务
	* 说明：建议设置
	*/
	public void setUnSubscribeSuccessListener(AlneTro_MqttService.UnsubscribeSuccessListener unsubscribeSuccessListener) {
			this.unsubscribeSuccessListener = unsubscribeSuccessListener;
	}
	
	/**
	* 设置登出时，回调函数
	* 说明：建议设置
	*/
	private AlneTro_MqttService.OnLogoutListener onLogoutListener;
	public void setOnLogoutListener(AlneTro_MqttService.OnLogoutListener onLogoutListener) {
		this.onLogoutListener = onLogoutListener;
	}
	
}
