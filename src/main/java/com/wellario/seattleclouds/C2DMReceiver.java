/*
 * Receives C2DM push callbacks and turns them into server registration and notifications. On
 * registration it clears any stored ID, then reports the new one to the app's server on a
 * background thread, storing it locally only when the server answers OK. Incoming messages become
 * status-bar notifications that open AnnouncementActivity with the full text. The registration ID
 * and a rolling notification counter share one private SharedPreferences file, reached through
 * getSettings. Unregistration and error callbacks do nothing here, and unregisterWithServer only
 * drops the local ID.
 */
package com.wellario.seattleclouds;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.google.android.c2dm.C2DMBaseReceiver;
import com.wellario.c2dm.AnnouncementActivity;
import com.wellario.util.HTTPUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class C2DMReceiver extends C2DMBaseReceiver {
	
	/**
	 * Handed to the base receiver through the constructor as the sender this app registers for.
	 */
	public static final String SENDER_ID = "push-sender@mail.example";
    private static final String C2DM_SERVER_HOSTNAME = App.secureServerHostName;
    private static final String REGISTER_PATH = "/c2dm_register.ashx";
		
	public C2DMReceiver() {
		super(SENDER_ID);
	}
	
	@Override
	public void onRegistered(Context context, String registrationId) {
		
		// remove the previous registration if it exists
		deleteRegistrationId(context);

		// Invoked when the application is successfully registered.
		registerWithServer(context, registrationId);	
	}	
	
	@Override
	public void onUnregistered(Context context) {
		// Invoked when the application is successfully unregistered.
	}	
	
	@Override
	public void onError(Context context, String errorId) {
		// Invoked if any error occurs during the c2dm registration process.
	}
	
	@Override
	public void onMessage(Context context, Intent intent) {
		// Invoked when a C2DM message is received by the application.
		Bundle extras = intent.getExtras();
		if (extras != null) {
			String message = (String) extras.get("message");
			if (message != null) {
				// The payload carries literal backslash-n pairs, which become real line breaks, so
				// a four-character text a, backslash, n, b ends up as two lines.
				message = message.replace("\\n", "\n");
				Intent launchIntent = new Intent(context, AnnouncementActivity.class);
				// The extra is set before truncation, so the activity gets the whole message while
				// the notification shows at most its first 50 characters.
				launchIntent.putExtra("message",  message);

				if (message.length() > 50)
					message = message.substring(0, 50);
				generateNotification(context, message, getString(R.string.app_name), launchIntent);				
			}
		}		
	}	
	
	
	
	/**
	 * Helper functions.
	 */

	public static void registerWithServer(final Context context, final String deviceRegistrationID) {

		// The network request runs off the calling thread, and only SecurityException and
		// IOException are caught and logged.
		final Thread thread = new Thread(new Runnable() {
			public void run() {
				try {

					final String response = makeRequest(context, deviceRegistrationID, REGISTER_PATH);

					// The comparison ignores case, so ok or Ok also counts; any other reply leaves
					// nothing stored.
					if ("OK".equalsIgnoreCase(response)) {
						saveRegistrationId(context, deviceRegistrationID);
					}
					
				} catch (SecurityException e) {
					Log.w("C2DMReceiver", "Registration error " + e);
				} catch (IOException e) {
					Log.w("C2DMReceiver", "Registration error " + e);
				}
			}
		});
		thread.start();
	}
	
	public static void unregisterWithServer(final Context context, final String deviceRegistrationID) {

		final Thread thread = new Thread(new Runnable() {
			public void run() {
				// Asynchronously delete the locally stored registration ID.
				deleteRegistrationId(context);
			}
		});
		thread.start();
	}	
	
	private static SharedPreferences getSettings(Context context) {
		return context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
	}
	
	private static final String PREF_KEY_DEVICE_REGISTRATION_ID = "deviceRegistrationID";
	
	private static void saveRegistrationId(Context context, String deviceRegistrationID) {
		final SharedPreferences settings = getSettings(context);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString(PREF_KEY_DEVICE_REGISTRATION_ID, deviceRegistrationID);
		editor.commit();
	}	

	private static void deleteRegistrationId(Context context) {
		final SharedPreferences settings = getSettings(context);
		SharedPreferences.Editor editor = settings.edit();

		editor.remove(PREF_KEY_DEVICE_REGISTRATION_ID);
		editor.commit();
	}	

	private static String makeRequest(Context context, String deviceRegistrationID, String actionPath) throws IOException {
		Map<String, String>  params = new HashMap<String, String> ();
		
		params.put("publisherId", App.publisherId);
		params.put("username", App.username);
		params.put("appId", App.appId);
		
		params.put("registrationId",deviceRegistrationID);

		
		// ANDROID_ID may come back null, in which case the deviceId parameter is left out of the
		// POST.
		final String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (androidID != null) {
			params.put("deviceId", androidID);
		}

		// Whatever string HTTPUtil returns goes back to registerWithServer for its OK check.
		return HTTPUtil.performPostRequest("https://" + C2DM_SERVER_HOSTNAME + actionPath, params);
	}

	/**
	 * Name of the private preferences file that holds both the registration ID and the
	 * notificationID counter.
	 */
	private static final String PREF_NAME = "C2DM_RECEIVER_PREFS";
	
	
	/************************************************/
    /*				Notify Handling					*/
    /************************************************/
	
	private static int getNextNotificationId(Context context) {
		final SharedPreferences settings = getSettings(context);
		int notificationId = settings.getInt("notificationID", 0);
		
		SharedPreferences.Editor editor = settings.edit();
		// The stored value stays in 0..31 while the returned one runs 1..32: a stored 31 becomes
		// 32, 0 is written back and 32 is returned, so the next call returns 1.
		++notificationId;
		// keep the counter in range (1:32) not to overflow the integer
		editor.putInt("notificationID", notificationId % 32);
		editor.commit();
		return notificationId;
	}

	private static void generateNotification(Context context, String msg, String title, Intent intent) {
		int icon = R.drawable.ic_stat_notify_push;
		long when = System.currentTimeMillis();
		// The same ID serves as PendingIntent request code and notify ID, so at most 32
		// notifications coexist and the 33rd takes the first one's slot.
		int notificationId = getNextNotificationId(context);
		
		
		Notification notification = new Notification(icon, title, when);

		// Required because the activity is launched from a receiver context rather than from an
		// activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		// FLAG_UPDATE_CURRENT makes a reused request code carry the newest message extra instead
		// of the old one.
		PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(context, title, msg, contentIntent);
		
		// Tapping dismisses the notification, and posting it plays the default sound.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		nm.notify(notificationId, notification);
	}	
	
	
	
}
