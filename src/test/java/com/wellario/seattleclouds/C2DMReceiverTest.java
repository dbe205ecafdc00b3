/*
 * Runs C2DMReceiver against a local HTTPS AppServer that is started once for the class and stopped
 * after it. The receiver keeps a registration id in its shared preferences only after the server
 * accepts it and clears it on unregister, and a push message becomes a notification whose intent
 * opens the full announcement. setUp points App.secureServerHostName at the server's chosen port
 * before each receiver is created.
 */
package com.wellario.seattleclouds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import appserver.AppServer;

import com.wellario.c2dm.AnnouncementActivity;

// the JDK's own TLS on both ends, on every machine
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class C2DMReceiverTest {

	private static AppServer server;
	private C2DMReceiver receiver;

	@Before
	public void setUp() {
		// the HTTPS address that the receiver posts to, read when its class loads
		App.secureServerHostName = "127.0.0.1:" + server.getHttpsPort();
		receiver = Robolectric.buildService(C2DMReceiver.class).create().get();
	}

	@BeforeClass
	public static void startServer() throws Exception {
		File keystore = new File("stubs/appserver/appserver.p12");
		server = new AppServer(new File("stubs/appserver/users.txt"));
		// Port 0 lets the system pick a free port, which setUp reads back with getHttpsPort.
		server.startHttps(0, keystore, "appserver");
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Runs the action and waits for the threads that it starts. */
	private static void runAndWait(Runnable action) throws InterruptedException {
		// Takes a snapshot of live threads, runs the action, then joins for up to 10 s each new
		// thread with a default "Thread-" name, so network calls end before assertions.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		action.run();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
				thread.join(10000);
			}
		}
	}

	private String keptId() {
		return receiver.getSharedPreferences("C2DM_RECEIVER_PREFS", Context.MODE_PRIVATE)
				.getString("deviceRegistrationID", null);
	}

	@Test
	public void registrationIsKeptOnlyWhenServerAnswersOkAndClearedOnUnregister() throws Exception {
		// With an empty publisher id the registration is not kept.
		App.publisherId = "";
		runAndWait(() -> receiver.onRegistered(receiver, "reg-refused"));
		assertNull(keptId());

		App.publisherId = "7";
		runAndWait(() -> receiver.onRegistered(receiver, "reg-42"));
		assertEquals("reg-42", keptId());
		// The server also records the accepted id.
		assertTrue(server.getRegistrations().containsValue("reg-42"));

		runAndWait(() -> C2DMReceiver.unregisterWithServer(receiver, "reg-42"));
		assertNull(keptId());
	}

	@Test
	public void messageShowsCutNotificationThatOpensWholeAnnouncement() {
		// The message holds a literal backslash and n, which the receiver turns into a newline, as
		// the expected text shows.
		String message = "Sale starts today\\nAll shoes half price until the end of the month";
		receiver.onMessage(receiver, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message));

		NotificationManager manager = (NotificationManager) receiver.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		String whole = "Sale starts today\nAll shoes half price until the end of the month";
		// The notification text is cut to the first 50 characters of the converted message.
		assertEquals(whole.substring(0, 50), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("Wellario", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

		// The notification's saved intent opens the announcement, which shows the whole message.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		AnnouncementActivity activity = Robolectric.buildActivity(AnnouncementActivity.class, open).setup().get();
		assertEquals(whole, ((TextView) activity.findViewById(R.id.announcement_text)).getText().toString());
	}
}
