/*
 * Runs the push library end to end under Robolectric against an in-memory Moquette broker at the
 * address the shipped properties name. A plain Paho client plays the server side and subscribes to
 * the LOGIN, CONFIRM and LOGOUT topics. Library callbacks become strings on the events queue and
 * whatever the server side hears goes onto published, so each test either waits for an exact
 * string with await or reads the next one with next. setUp registers the listeners on the service
 * from sharedMessenger before initProperties, and tearDown releases it before the broker stops.
 */
package com.alnetro.mqttservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.alnetro.application.ApplicationInfo;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The push library as its caller runs it, against a Moquette broker on 127.0.0.1:1883 (the shipped properties). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AlneTro_MqttServiceTest {
	static final String BROKER = "tcp://127.0.0.1:1883";
	static final String USERS = "HAIER/com.Galdarix/USERS/";

	Server broker;
	MqttClient server;
	final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
	final BlockingQueue<String> published = new LinkedBlockingQueue<String>();
	Application app;
	AlneTro_MqttService svc = AlneTro_MqttService.sharedMessenger();

	@Before
	public void setUp() throws Exception {
		Properties p = new Properties();
		p.setProperty("host", "127.0.0.1");
		p.setProperty("port", "1883");
		// With persistence and telemetry off, each test starts from an empty broker that keeps
		// nothing on disk.
		p.setProperty("persistence_enabled", "false");
		p.setProperty("telemetry_enabled", "false");
		broker = new Server();
		broker.startServer(new MemoryConfig(p));
		// the "server side": publishes to users and hears LOGIN, CONFIRM and LOGOUT
		server = new MqttClient(BROKER, "server-side", new MemoryPersistence());
		server.connect();
		server.setCallback(new org.eclipse.paho.client.mqttv3.MqttCallback() {
			public void connectionLost(Throwable cause) {}
			public void messageArrived(String topic, MqttMessage m) {
				published.add(topic + " " + new String(m.getPayload()));
			}
			public void deliveryComplete(IMqttDeliveryToken token) {}
		});
		// QoS 0 on all three topics; subscribing before any login means no announcement is missed.
		server.subscribe(new String[] { "HAIER/LOGIN", "HAIER/CONFIRM", "HAIER/LOGOUT" },
				new int[] { 0, 0, 0 });

		app = RuntimeEnvironment.getApplication();
		// A fixed device id lets the LOGIN payload's deviceId be checked exactly.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("dev-1");
		svc.notificationClassName = "com.alnetro.cordova.plugin.MqttServiceNotificationCallbackImp";
		// Each listener reports its outcome as text; for example, a successful login with no error
		// becomes "login true false".
		svc.setOnLoginListener((ok, error) -> events.add("login " + ok + " " + (error != null)));
		svc.setOnLogoutListener((ok, error) -> events.add("logout " + ok + " " + (error != null)));
		svc.setOnMessageArrivedListenerForLogin((topic, m) -> events.add("message " + topic + " " + new String(m.getPayload())));
		svc.initProperties(app);
	}

	@After
	public void tearDown() throws Exception {
		// The service is released first, then the server-side client, then the broker, so both
		// clients leave while the broker still runs.
		svc.unRegisterResources();
		server.disconnect();
		server.close();
		broker.stopServer();
	}

	/** the next entry of queue within 10 s; the library calls back on the main thread, so its looper is idled meanwhile */
	static String next(BlockingQueue<String> queue) throws InterruptedException {
		// 200 rounds of 50 ms give the 10 s limit; each round idles the main looper, because
		// callbacks posted there do not run otherwise.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			String got = queue.poll(50, TimeUnit.MILLISECONDS);
			if (got != null) {
				return got;
			}
		}
		return null;
	}

	static void await(BlockingQueue<String> queue, String expected) throws InterruptedException {
		String got;
		// Entries that are not the expected one are consumed and skipped; 10 s of silence fails
		// the test.
		while ((got = next(queue)) != null) {
			if (got.equals(expected)) {
				return;
			}
		}
		fail("never got: " + expected);
	}

	/** the next message the server side heard, on topic, as JSON */
	JSONObject heard(String topic) throws Exception {
		String got = next(published);
		assertNotNull("nothing on " + topic, got);
		assertTrue(got, got.startsWith(topic + " "));
		// Strips the topic and one space to leave the JSON, so "T {\"a\":1}" gives {"a":1}.
		return new JSONObject(got.substring(topic.length() + 1));
	}

	void login(String user) throws Exception {
		svc.loginPushService(user, "pw");
		await(events, "login true false");
		JSONObject login = heard("HAIER/LOGIN");
		assertEquals(user, login.getString("userName"));
	}

	void publish(String topic, String text) throws Exception {
		// QoS 0 and not retained, so only subscribers present at that moment receive it.
		server.publish(topic, text.getBytes(), 0, false);
	}

	static int closedPort() throws Exception {
		// The port is bound and then closed, so connecting to it is refused at once.
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	@Test
	public void loginSubscribesAndAnnouncesTheUser() throws Exception {
		svc.loginPushService("alice", "pw");
		await(events, "login true false");
		JSONObject login = heard("HAIER/LOGIN");
		assertEquals(svc.getClient().getClientId(), login.getString("clientId"));
		assertEquals(16, login.getString("clientId").length());
		assertEquals("dev-1", login.getString("deviceId"));
		assertEquals("alice", login.getString("userName"));
		assertEquals("com.Galdarix", login.getString("appName"));
		// After login the topic is the user's subtree with the # wildcard, and the stored user and
		// topic match it.
		assertEquals(USERS + "alice/#", svc.topic);
		assertEquals("alice", svc.getUserNameStored());
		assertEquals(USERS + "alice/#", svc.getTopicStored());
		assertTrue(svc.isConnected());
	}

	@Test
	public void serverUriRules() {
		// The address and SDK version come from the shipped properties; the two failing lookups
		// cover a properties file without the server entry and a properties file that does not
		// exist.
		assertEquals("127.0.0.1:1883", svc.applicationInfo.getServerUri());
		assertEquals("1.0", svc.applicationInfo.getSdkVersion());
		String caller = AlneTro_MqttService.class.getName();
		try {
			ApplicationInfo.getServerUri(caller, "NoServer", app);
			fail();
		} catch (RuntimeException e) {
			assertEquals("NoServer_ServerURLis not configed", e.getMessage());
		}
		try {
			ApplicationInfo.getServerUri(caller, "Missing", app);
			fail();
		} catch (RuntimeException e) {
			assertEquals("Missing.properties is not exist!", e.getMessage());
		}
	}

	@Test
	public void messageIsConfirmedAndNotified() throws Exception {
		login("alice");
		// A JSON payload with messageId is confirmed on CONFIRM, and its noticebarTitle and
		// content become the notification's title and text.
		publish(USERS + "alice/news", "{\"messageId\":\"m1\",\"noticebarTitle\":\"Sale\",\"content\":\"Half price\"}");
		await(events, "message " + USERS + "alice/news {\"messageId\":\"m1\",\"noticebarTitle\":\"Sale\",\"content\":\"Half price\"}");
		JSONObject confirm = heard("HAIER/CONFIRM");
		assertEquals("m1", confirm.getString("messageId"));
		assertEquals(svc.getClient().getClientId(), confirm.getString("clientId"));
		assertEquals("alice", confirm.getString("userName"));

		// A payload that is not JSON is still delivered and notified, with the topic as the title
		// and the raw text as the body.
		publish(USERS + "alice/raw", "plain words");
		await(events, "message " + USERS + "alice/raw plain words");
		List<Notification> posted = shadowOf((NotificationManager) app
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(2, posted.size());
		assertNotification("Sale", "Half price", posted);
		assertNotification(USERS + "alice/raw", "plain words", posted);
	}

	static void assertNotification(String title, String text, List<Notification> posted) {
		for (Notification n : posted) {
			// Finds the notification by title, then checks its body and that its ticker repeats
			// the title.
			if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
				assertEquals(text, String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
				assertEquals(title, String.valueOf(n.tickerText));
				return;
			}
		}
		fail("no notification " + title);
	}

	@Test
	public void switchingUserLogsOutTheStoredOne() throws Exception {
		login("alice");
		svc.loginPushService("bob", "pw");
		await(events, "login true false");
		// LOGIN for the new user and LOGOUT for the old one may arrive in either order, so they
		// are sorted, and LOGIN sorts before LOGOUT.
		String[] two = { next(published), next(published) };
		Arrays.sort(two);
		assertTrue(two[0], two[0].startsWith("HAIER/LOGIN ") && two[0].contains("\"userName\":\"bob\""));
		assertTrue(two[1], two[1].startsWith("HAIER/LOGOUT ") && two[1].contains("\"userName\":\"alice\""));
		assertEquals("bob", svc.getUserNameStored());
		assertEquals(USERS + "bob/#", svc.getTopicStored());

		publish(USERS + "alice/x", "for alice");
		publish(USERS + "bob/x", "for bob");
		// The first event is the new user's message, which shows the old user's subtree is no
		// longer subscribed.
		assertEquals("message " + USERS + "bob/x for bob", next(events));
	}

	@Test
	public void logoutUnsubscribesAnnouncesAndDisconnects() throws Exception {
		login("alice");
		svc.logoutPushService();
		await(events, "logout true false");
		assertEquals("alice", heard("HAIER/LOGOUT").getString("userName"));
		assertFalse(svc.isConnected());
		assertNull(svc.getClient());
	}

	@Test
	public void originCallsReportThroughTheirCallbacks() throws Exception {
		// initClient and the calls below bypass the login flow: each call reports through its own
		// listener, and arriving messages reach onMessageArrived of the callbacks passed to
		// connect.
		svc.initClient("127.0.0.1", 1883, "origin-1", false, app, MqttAndroidClient.Ack.AUTO_ACK);
		svc.connect(new MqttConnectOptions(), connectCallbacks());
		await(events, "connect true");
		assertTrue(svc.isConnected());
		svc.subscribe("origin/#", 0, (ok, token, error) -> events.add("subscribe " + ok));
		await(events, "subscribe true");
		svc.publish("origin/a", "hi", 0, false, (ok, token, error) -> events.add("publish " + ok));
		await(events, "publish true");
		publish("origin/b", "from server");
		await(events, "arrived origin/b from server");
		svc.unsubscribe("origin/#", (ok, token, error) -> events.add("unsubscribe " + ok));
		await(events, "unsubscribe true");
		svc.disconnectWithTimeout(100, (ok, token, error) -> events.add("disconnect " + ok));
		await(events, "disconnect true");
		assertFalse(svc.isConnected());
	}

	OriginActionListener.ConnectCallbacks connectCallbacks() {
		return new OriginActionListener.ConnectCallbacks() {
			public void onConnect(boolean ok, IMqttToken token, Throwable error) {
				events.add("connect " + ok);
			}
			public void onConnectionLost(Throwable error) {
				events.add("lost");
			}
			public void onMessageArrived(String topic, MqttMessage m) {
				events.add("arrived " + topic + " " + new String(m.getPayload()));
			}
			public void onDeliveryComplete(IMqttDeliveryToken token) {
				events.add("delivered");
			}
		};
	}

	@Test
	public void refusedOrLostConnectionIsReported() throws Exception {
		// A refused connection makes login fail with an error, which is reported as "login false
		// true".
		svc.loginPushService("alice", "pw", "127.0.0.1", closedPort());
		await(events, "login false true");

		svc.initClient("127.0.0.1", closedPort(), "origin-2", false, app, MqttAndroidClient.Ack.AUTO_ACK);
		svc.connect(new MqttConnectOptions(), connectCallbacks());
		await(events, "connect false");

		svc.initClient("127.0.0.1", 1883, "origin-3", false, app, MqttAndroidClient.Ack.AUTO_ACK);
		svc.connect(new MqttConnectOptions(), connectCallbacks());
		await(events, "connect true");
		// The broker drops the client by its id, which must reach the callbacks as
		// onConnectionLost.
		broker.disconnectClient("origin-3");
		await(events, "lost");
	}
}
