package com.wellario.modules;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.os.Looper;

import com.wellario.seattleclouds.App;
import com.wellario.seattleclouds.AppStarterActivity;

/** Opens the bundled app's pages as the app does, and waits for the screens' background loads. */
public class Pages {

	public static Intent pageIntent(String pageId) {
		shadowOf(Robolectric.buildActivity(AppStarterActivity.class).setup().get()).getNextStartedActivity();
		return App.getPageIntent(pageId, RuntimeEnvironment.getApplication(), false);
	}

	/** The bitmap an image view shows, or null. */
	public static Bitmap bitmap(ImageView view) {
		return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
	}

	/** Idles the main looper until done holds (at most 5 s), and returns whether it does. */
	public static boolean settle(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}
}
