/*
 * A single shared instance posts status-bar notifications from public fields that callers fill in
 * before each call. initProperties must supply a Context before createNotification runs, because
 * the builder and the manager both come from it. Each notification gets a new id from an
 * incrementing counter, so a new notification adds to the earlier ones rather than replacing them.
 */
package com.alnetro.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

/**
 * 推送消息的通知栏提示（共享实例，每次通知前设置各字段）
 */
public class AlneTro_Notification {
	private static AlneTro_Notification instance = new AlneTro_Notification();

	private AlneTro_Notification() {
	}

	public static AlneTro_Notification getInstance() {
		return instance;
	}

	private Context context;
	private int notificationId = 0;

	public String tickerText;
	public String title;
	public String contentText;
	/** 使用系统默认的声音、振动和灯光 */
	public boolean defaultForAll;
	/** 播放默认提示音 */
	public boolean isSoundPlay;

	public void initProperties(Context context) {
		this.context = context;
	}

	public void createNotification() {
		Notification.Builder builder = new Notification.Builder(context)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setTicker(tickerText).setContentTitle(title)
				.setContentText(contentText).setAutoCancel(true);
		// defaultForAll wins over isSoundPlay; with both false, no default sound, vibration or
		// light is requested.
		if (defaultForAll) {
			builder.setDefaults(Notification.DEFAULT_ALL);
		} else if (isSoundPlay) {
			builder.setDefaults(Notification.DEFAULT_SOUND);
		}
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Pre-increment makes the first id 1, then 2, and so on, counted per process in the shared
		// instance.
		manager.notify(++notificationId, builder.build());
	}
}
