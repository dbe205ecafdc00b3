/*
 * Robolectric tests for the camera cover module: CameraCoverActivity lists saved photos,
 * CoverCamera takes one with a cover drawn over it, and CoversPreview shows and shares them. The
 * list activity starts the camera for a result and keeps the returned paths in the page's shared
 * preferences. Because of that, a newly built activity with the same page intent shows the same
 * photos. Thumbnails and previews load in the background, so the tests poll with Pages.settle,
 * idling the main looper, until the views hold bitmaps.
 */
package com.wellario.modules.cameracover;

import static com.wellario.modules.Pages.bitmap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellario.modules.Pages;
import com.wellario.seattleclouds.App;
import com.wellario.seattleclouds.R;
import com.wellario.widget.SingleFlingGallery;

@RunWith(RobolectricTestRunner.class)
public class CameraCoversTest {

	/**
	 * Set by open and read from the settle callbacks, which cannot see a reassigned local.
	 */
	private ListView list;

	/**
	 * Waits until every adapter row is laid out and, if there is any row, the first shows its
	 * thumbnail; fails the test if that takes longer than settle allows.
	 */
	private CameraCoverActivity open(Intent page) throws Exception {
		CameraCoverActivity covers = Robolectric.buildActivity(CameraCoverActivity.class, page).setup().get();
		list = (ListView) covers.findViewById(R.id.listView);
		assertTrue(Pages.settle(new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() == list.getCount()
						&& (list.getCount() == 0 || bitmap((ImageView) list.getChildAt(0).findViewById(R.id.image)) != null);
			}
		}));
		return covers;
	}

	/**
	 * Message of the most recent alert dialog.
	 */
	private String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void takesKeepsPreviewsAndDeletesAPhoto() throws Exception {
		// With the camera feature declared, Take a picture starts the camera instead of showing
		// the no-camera alert.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		Intent page = Pages.pageIntent("cameracover.html");
		CameraCoverActivity covers = open(page);
		assertEquals(0, list.getCount());

		covers.findViewById(R.id.take_picture_button).performClick();
		// The camera was started for a result; its intent is reused both to build CoverCamera and
		// to route the result back.
		Intent cameraIntent = shadowOf(covers).getNextStartedActivityForResult().intent;
		CoverCamera camera = Robolectric.buildActivity(CoverCamera.class, cameraIntent).setup().get();
		camera.findViewById(R.id.cover_camera_cover).performClick(); // the next cover: cover2.png
		camera.findViewById(R.id.cover_camera_take_button).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		String path = shadowOf(camera).getResultIntent().getStringExtra("IMAGE_PATH");
		// the camera's picture size, with the cover over it: a light blue arrow pointing right
		Bitmap photo = BitmapFactory.decodeFile(path);
		assertEquals(1280, photo.getWidth());
		assertTrue((photo.getPixel(100, 480) & 0xFF) > 0xE0 && (photo.getPixel(100, 480) & 0xFF0000) < 0x400000);
		assertTrue((photo.getPixel(1200, 100) & 0xFFFFFF) < 0x202020);

		// Hands the camera's result to the list as the framework would, and the new path shows as
		// a row at once.
		shadowOf(covers).receiveResult(cameraIntent, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
		assertEquals(1, list.getCount());
		// A fresh activity for the same page still lists the photo, so the path was stored, not
		// just held in memory.
		covers = open(page);
		assertEquals(1, list.getCount());
		assertEquals(new File(path).getName(), ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());

		// A tap opens the preview with the list's paths and the page's email address.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent preview = shadowOf(covers).getNextStartedActivity();
		assertEquals(path, preview.getStringArrayListExtra(CoversPreview.COVERS_ARRAY_IDENTIFIER).get(0));
		assertEquals("photos@example.com", preview.getStringExtra("EMAIL_TO_SEND"));

		// a long press asks to delete, and opens no preview when the finger lifts
		shadowOf(covers).clearNextStartedActivities();
		View row = list.getChildAt(0);
		// Centre of the row in list coordinates, where both touch events land.
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0));
		// Advances the clock past the tap and long-press timeouts, plus 200 ms of margin, with the
		// finger still down, so the list fires its long-press handler.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 200));
		list.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(covers).getNextStartedActivity());
		// Confirms the delete dialog; the file and the list row go together.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(new File(path).exists());
		assertEquals(0, list.getCount());
		// Reopening shows the removal was stored too.
		open(page);
		assertEquals(0, list.getCount());
	}

	@Test
	public void withoutACameraShowsTheAlert() throws Exception {
		CameraCoverActivity covers = open(Pages.pageIntent("cameracover.html"));
		// No camera feature is declared in this test, so the click starts nothing and shows the
		// no-camera alert.
		covers.findViewById(R.id.take_picture_button).performClick();
		assertNull(shadowOf(covers).getNextStartedActivity());
		assertEquals(covers.getString(R.string.cameracover_no_camera), alert());
	}

	/**
	 * Writes one 160 by 120 PNG per colour into the app's files directory as photo0.png,
	 * photo1.png and so on, numbered by list position, and returns their paths in order; with two
	 * colours the second file is photo1.png.
	 */
	private static ArrayList<String> photos(int... colours) throws Exception {
		ArrayList<String> photos = new ArrayList<String>();
		for (int colour : colours) {
			File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo" + photos.size() + ".png");
			Bitmap bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(colour);
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			photos.add(file.getPath());
		}
		return photos;
	}

	@Test
	public void thumbnailsLoadAgainAfterLeavingForAPictureWhileTheyLoad() throws Exception {
		// Four photos, of which three are stored up front; the fourth comes back later as the
		// camera result.
		ArrayList<String> photos = photos(0xFFD03030, 0xFF30D030, 0xFF3060D0, 0xFFD0D030);
		// The preferences are named by the page id extra and hold the paths, each followed by |.
		Intent page = Pages.pageIntent("cameracover.html");
		RuntimeEnvironment.getApplication().getSharedPreferences(page.getStringExtra("PAGE_ID_IDENTIFIER"), 0).edit()
				.putString(CameraCoverActivity.COVERS_LIST_KEY, photos.get(0) + "|" + photos.get(1) + "|" + photos.get(2) + "|").commit();
		// the thumbnails load only when the test lets them
		final PausedExecutorService loads = new PausedExecutorService();
		// Background tasks queue on loads and run only when runAll is called.
		ShadowPausedAsyncTask.overrideExecutor(loads);
		ActivityController<CameraCoverActivity> covers = Robolectric.buildActivity(CameraCoverActivity.class, page).setup();
		list = (ListView) covers.get().findViewById(R.id.listView);
		// The first thumbnail loads are queued but have not run when the activity pauses.
		assertTrue(loads.hasQueuedTasks());
		// "Take a picture" pauses the list while its thumbnails load; the new photo comes back as the result
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		covers.get().findViewById(R.id.take_picture_button).performClick();
		// Pause and stop as when the camera activity covers the list, while the loads are still
		// pending.
		covers.pause().stop();
		Intent camera = shadowOf(covers.get()).getNextStartedActivityForResult().intent;
		// The camera result arrives while the activity is stopped, before restart, as on a device.
		shadowOf(covers.get()).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("IMAGE_PATH", photos.get(3)));
		covers.restart().resume();
		// Each poll runs the queued loads, including any the restarted list queues, and passes
		// only when four rows all show a bitmap.
		assertTrue(Pages.settle(new Callable<Boolean>() {
			public Boolean call() {
				loads.runAll();
				for (int i = 0; i < list.getChildCount(); i++) {
					if (bitmap((ImageView) list.getChildAt(i).findViewById(R.id.image)) == null) {
						return false;
					}
				}
				return list.getChildCount() == 4;
			}
		}));
	}

	@Test
	public void previewStartsAtTheTappedPhotoAndSharesIt() throws Exception {
		// Two photos; index 1 is photo1.png, the one the preview must open on.
		ArrayList<String> photos = photos(0xFFD03030, 0xFF3060D0);
		Intent intent = new Intent().putStringArrayListExtra(CoversPreview.COVERS_ARRAY_IDENTIFIER, photos)
				.putExtra(CoversPreview.COVERS_INITIAL_INDEX_IDENTIFIER, 1).putExtra("EMAIL_TO_SEND", "photos@example.com");
		CoversPreview preview = Robolectric.buildActivity(CoversPreview.class, intent).setup().get();
		// Final so the settle callback can read it.
		final SingleFlingGallery gallery = (SingleFlingGallery) preview.findViewById(R.id.preview_gallery);
		assertTrue(Pages.settle(new Callable<Boolean>() {
			public Boolean call() {
				return gallery.getSelectedView() != null && bitmap((ImageView) gallery.getSelectedView()) != null;
			}
		}));
		assertEquals(1, gallery.getSelectedItemPosition());
		// The shown bitmap is scaled to the gallery's width.
		assertEquals(gallery.getWidth(), bitmap((ImageView) gallery.getSelectedView()).getWidth());
		// Its pixel matches the second photo's colour, so the gallery opened on the tapped photo.
		assertEquals(0xFF3060D0, bitmap((ImageView) gallery.getSelectedView()).getPixel(10, 10));

		// With storage mounted, sharing copies the shown photo under the app's external storage
		// path, in CameraCovers, under its own name. It then starts an activity whose EXTRA_INTENT
		// holds the email send intent.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(preview).clickMenuItem(R.id.covers_preview_menu_share);
		File copy = new File(App.getAppExternalStoragePath() + "/CameraCovers/photo1.png");
		assertTrue(copy.exists());
		Intent send = shadowOf(preview).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The page's address goes in EXTRA_EMAIL, and the copy, not the original file, is
		// attached.
		assertEquals("photos@example.com", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals(Uri.fromFile(copy), send.getParcelableExtra(Intent.EXTRA_STREAM));

		// Without storage, sharing starts nothing and shows an alert instead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		shadowOf(preview).clickMenuItem(R.id.covers_preview_menu_share);
		assertNull(shadowOf(preview).getNextStartedActivity());
		assertEquals(preview.getString(R.string.covers_preview_no_sd_card), alert());
	}
}
