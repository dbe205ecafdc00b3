/*
 * Takes a photo with the device's camera and lays one of the given cover pictures (bundled app
 * images, EXTRA_CAMERA_COVERS_ARRAY) over it; tapping the cover shows the next one. The composed
 * picture is saved as a JPEG in the app's CameraCovers folder and its path is returned with
 * RESULT_OK under "IMAGE_PATH".
 */
package com.wellario.modules.cameracover;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.wellario.seattleclouds.App;
import com.wellario.seattleclouds.R;
import com.wellario.seattleclouds.SCActivity;
import com.wellario.util.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class CoverCamera extends SCActivity implements SurfaceHolder.Callback {

	/**
	 * Image names of the covers; stays empty when the extra is missing, so every use checks the
	 * size first.
	 */
	private ArrayList<String> covers = new ArrayList<String>();
	/**
	 * Index of the shown cover, kept within covers by the modulo in the click handler.
	 */
	private int coverIndex = 0;
	/**
	 * Open only between onResume and onPause; null otherwise, or when opening failed.
	 */
	private Camera camera = null;
	/**
	 * Set while the preview surface exists; the preview starts from whichever of onResume and
	 * surfaceCreated comes second, as each checks for the other.
	 */
	private SurfaceHolder surfaceHolder = null;
	private ImageView coverView;
	private Button takeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cover_camera);

		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.getStringArrayList(CameraCoverActivity.EXTRA_CAMERA_COVERS_ARRAY) != null) {
			covers = extras.getStringArrayList(CameraCoverActivity.EXTRA_CAMERA_COVERS_ARRAY);
		}

		((SurfaceView) findViewById(R.id.cover_camera_preview)).getHolder().addCallback(this);

		coverView = (ImageView) findViewById(R.id.cover_camera_cover);
		coverView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (covers.size() > 0) {
					// Wraps around: with three covers the index goes 0, 1, 2, 0.
					coverIndex = (coverIndex + 1) % covers.size();
					showCover();
				}
			}
		});
		showCover();

		takeButton = (Button) findViewById(R.id.cover_camera_take_button);
		takeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (camera != null) {
					// Disabled so a second tap cannot start another capture; it is not enabled
					// again because the activity finishes once the picture is handled.
					takeButton.setEnabled(false);
					camera.takePicture(null, null, pictureCallback);
				}
			}
		});
	}

	private void showCover() {
		if (covers.size() > 0) {
			coverView.setImageBitmap(BitmapFactory.decodeStream(App.getResourceStream(covers.get(coverIndex))));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open throws when the camera is in use or unavailable and returns null when
			// there is none; both cases end the activity below.
			camera = Camera.open();
		} catch (RuntimeException e) {
			Log.e("CoverCamera", "Camera.open: " + e, e);
		}
		if (camera == null) {
			finish();
		} else if (surfaceHolder != null) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// Released while paused so other apps can use the camera; onResume opens it again.
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
		} catch (IOException e) {
			Log.e("CoverCamera", "startPreview: " + e, e);
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder = holder;
		if (camera != null) {
			startPreview();
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so onResume does not start a preview on a destroyed surface.
		surfaceHolder = null;
	}

	private final Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
		public void onPictureTaken(byte[] data, Camera camera) {
			// When the save fails no result is set, so the caller gets the default cancelled
			// result.
			String path = saveCoverPhoto(data, camera);
			if (path != null) {
				Intent result = new Intent();
				result.putExtra("IMAGE_PATH", path);
				setResult(RESULT_OK, result);
			}
			finish();
		}
	};

	/**
	 * Draws the photo (when the camera's data decodes; else a blank of the camera's picture size)
	 * and the current cover scaled over it, and saves the result. Returns its path, or null.
	 */
	private String saveCoverPhoto(byte[] data, Camera camera) {
		// decodeByteArray gives null for data it cannot decode, and the size then falls back to
		// the camera's picture size.
		Bitmap photo = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
		int width = photo != null ? photo.getWidth() : camera.getParameters().getPictureSize().width;
		int height = photo != null ? photo.getHeight() : camera.getParameters().getPictureSize().height;

		Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		if (photo != null) {
			canvas.drawBitmap(photo, 0, 0, null);
		}
		if (covers.size() > 0) {
			// Scaled to the photo's size and drawn at the origin, so the cover lies over the whole
			// picture.
			Bitmap cover = ImageUtil.getScaledBitmapResource(covers.get(coverIndex), width, height, true);
			if (cover != null) {
				canvas.drawBitmap(cover, 0, 0, null);
			}
		}

		File dir = new File(getFilesDir(), "CameraCovers");
		dir.mkdirs();
		// The millisecond timestamp keeps successive photos from overwriting each other.
		File file = new File(dir, "cover_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				// Closed even when compress throws; an IOException from opening, writing or
				// closing returns null.
				out.close();
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			Log.e("CoverCamera", "saveCoverPhoto: " + e, e);
			return null;
		}
	}
}
