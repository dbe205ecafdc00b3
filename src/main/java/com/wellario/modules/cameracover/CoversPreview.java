/*
 * Shows the photos passed in by path as a swipeable, full-width gallery that starts at a given
 * index, and shares the selected photo. The adapter is attached only in a one-shot global layout
 * listener, because scaling in loadImageFromNetwork needs the gallery's measured width. Each item
 * shown starts its own DownloadImageTask, which loads from a web URL, a file or an app resource,
 * scales the image to the gallery width and caches it by its path. The share menu copies the
 * selected file to external storage and offers it through a send chooser with the email address
 * filled in.
 */
package com.wellario.modules.cameracover;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import com.wellario.seattleclouds.App;
import com.wellario.seattleclouds.R;
import com.wellario.seattleclouds.SCActivity;
import com.wellario.util.DialogUtil;
import com.wellario.util.ImageCache;
import com.wellario.widget.SingleFlingGallery;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

public class CoversPreview extends SCActivity {
	public static final String COVERS_ARRAY_IDENTIFIER = "COVERS_ARRAY_IDENTIFIER";
	public static final String COVERS_INITIAL_INDEX_IDENTIFIER = "COVERS_INITIAL_INDEX_IDENTIFIER";
	
	/**
	 * Paths in gallery order, taken from the intent; the adapter reads this list directly, so
	 * clearing it empties the gallery.
	 */
	private ArrayList<String> coversList = new ArrayList<String>();
	private SingleFlingGallery gallery = null;
	private ImageCache imageCache = new ImageCache();
	private int initialIndex = 0;
	private String emailToSend = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_covers_preview);
		
		gallery = (SingleFlingGallery) findViewById(R.id.preview_gallery);
		
		// The listener fires after the first layout pass; see layoutListener.
		gallery.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
		
		Bundle extras = getIntent().getExtras();
		
		if (extras != null) {
			ArrayList<String> temp  = extras.getStringArrayList(CoversPreview.COVERS_ARRAY_IDENTIFIER);
			if (temp != null) {
				coversList = temp;
			}
			
			String email = extras.getString("EMAIL_TO_SEND");
			if (email != null) {
				emailToSend = email;
			}
			
			//This one sets current gallery position 
			initialIndex = extras.getInt(CoversPreview.COVERS_INITIAL_INDEX_IDENTIFIER);
		}
	}
	
	/**
	 * Empties the path list, detaches the adapter and clears the cache so the bitmaps can be
	 * released.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		ImageAdapter adapter = (ImageAdapter)gallery.getAdapter();
		adapter.removeAll();
		gallery.setAdapter(null);
		
		this.imageCache.clear();
	}

	/**
	 * Attaches the adapter once the gallery has a width, jumps to the tapped index, then
	 * unregisters itself so later layouts do not rebuild the adapter.
	 */
	final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		public void onGlobalLayout() {
			gallery.setAdapter(new ImageAdapter(CoversPreview.this));
			gallery.setSelection(initialIndex);
			gallery.getViewTreeObserver().removeGlobalOnLayoutListener(this);	
		}
	};
	
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater menuInflater = this.getMenuInflater();

		menuInflater.inflate(R.menu.covers_preview_menu, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case R.id.covers_preview_menu_share :
				shareCurrentImage();

				return (true);

			default :
				return (super.onOptionsItemSelected(item));
		}
	}
	
	/**
	 * Needs writable external storage, and shows an alert without it. The selected file is copied
	 * into CameraCovers under the app's external path, keeping its name and replacing any copy of
	 * the same name, and the chooser gets a file URI to that copy. If the copy fails, a toast is
	 * shown and nothing is sent.
	 */
	private void shareCurrentImage() {
		if (!App.isExternalStorageWritable()) {
			DialogUtil.showAlert(this, R.string.cameracover_info, R.string.covers_preview_no_sd_card);
		} else {
			String epath = App.getAppExternalStoragePath() + "/CameraCovers";
			
			File tempDirFile = new File(epath);
			
			if (!tempDirFile.exists()) {
				tempDirFile.mkdirs();
			}
			
			// The selected gallery position indexes coversList directly, because the adapter's
			// positions are the list's indices.
			String imagePath = coversList.get(gallery.getSelectedItemPosition());
			File sourceImage = new File(imagePath); 
			File destinationImage = new File(epath + "/" + sourceImage.getName());
			
			try {
				FileUtils.copyFile(sourceImage, destinationImage);
			} catch (IOException e) {
				
				Log.e("CoverImage", "Error sharing image: " + e.toString(), e);
				
				Toast.makeText(this, "Error sharing image", Toast.LENGTH_SHORT).show(); 
			
				return;
			}
			
			Intent intent = new Intent(android.content.Intent.ACTION_SEND); 
			intent.setType("image/*");
			
			// EXTRA_EMAIL takes an array of addresses, so the single address is wrapped in one.
			String[] aEmailList = { emailToSend };
		    intent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
		    intent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(destinationImage)); 
			startActivity(Intent.createChooser(intent, null));
		}
	}

	/**
	 * Item positions are indices into coversList; getItem returns the position itself, not a path.
	 */
	public class ImageAdapter extends BaseAdapter {

		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			return coversList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Used by onDestroy; it clears the activity's own list and notifies the gallery.
		 */
		public void removeAll() {
			coversList.clear();
			
			notifyDataSetChanged();
		}

		// create a new ImageView for each item referenced by the Adapter
		public View getView(int position, View convertView, ViewGroup parent) {
			/** A convert view will be null if no objects of it's type are available to be
			 * recycled. When that is the case, we need to build a new view, and holder.
			 */
			View collumn = convertView;
			CellHolder holder = null;
			// A new ImageView sized to its content is built only when no recycled view is offered.
			if (collumn == null) {
				ImageView imageView = new ImageView(mContext);
				
				imageView.setLayoutParams(new Gallery.LayoutParams(
						Gallery.LayoutParams.WRAP_CONTENT,
						Gallery.LayoutParams.WRAP_CONTENT));
				
				collumn = imageView;
				
				holder = new CellHolder();
				holder.image = imageView;

				collumn.setTag(holder);
			} else {
				holder = (CellHolder) collumn.getTag();
			}
			holder.image.setImageBitmap(null);
			// The position tag lets a finished task check that this view still shows the same item
			// before it sets the bitmap.
			holder.image.setTag(new Integer(position));
			
			String imageName = coversList.get(position);
			
			// A cached bitmap is shown at once; otherwise a task starts immediately, with no
			// queue, one for each item shown.
			if (imageCache.get(imageName) != null) {
				holder.image.setImageBitmap(imageCache.get(imageName));
			} else {
				DownloadImageTask aTask = new DownloadImageTask();
				aTask.position = position;
				aTask.setImageView(holder.image);
				aTask.execute(imageName);
			}
			
			return holder.image;
		}
	}

	static class CellHolder {
		ImageView image;
	}
	
	private Bitmap loadImageFromNetwork(String url) {
		
		Bitmap bitmap = this.imageCache.get(url);
        
        if (bitmap == null) {
			if (url.startsWith("http://")) { // load from web
				try {

					Log.d("Background", url);
					InputStream content = (InputStream) new URL(url).getContent();
					bitmap = BitmapFactory.decodeStream(content);

				} catch (Exception ex) { /* Bitmap null */ }				
				
			} else {
				File file = new File(url);	// check if url is a file path
				if (file.exists()) { // from the phone
					try {
						bitmap = BitmapFactory.decodeFile(url);
					} catch (Exception e) { }

				} else { // from resources
					try {
						bitmap = BitmapFactory.decodeStream(App.getResourceStream(url));
					} catch (Exception e) { }
				}
			}
			
			if (bitmap != null) {
				// Scales to the gallery width and keeps the aspect ratio: a 960x1280 image in a
				// 480-wide gallery gives a factor of 0.5 and a 480x640 bitmap. Only a scaled
				// bitmap is cached, so if scaling throws, the unscaled bitmap is returned and the
				// load is tried again next time.
				float scaleImageWidth = (float)this.gallery.getWidth() / bitmap.getWidth();
				
				try {
	            	bitmap = Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth() * scaleImageWidth), (int)(bitmap.getHeight() * scaleImageWidth), true);
	            	this.imageCache.put(url, bitmap);
	            } catch (Exception ex) { }
			}
        }
        
        return bitmap;
	}
	
	/**
	 * Loads one item's bitmap off the UI thread; each task is executed directly rather than
	 * queued.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		private ImageView imageView;
		public int position = -1;

		@Override
		protected Bitmap doInBackground(String... urls) {
		
			return CoversPreview.this.loadImageFromNetwork(urls[0]);
		}

		protected void onPostExecute(Bitmap result) {
			
			// Sets the bitmap only if the view's tag still matches the requested position, so a
			// recycled view does not get another item's image.
			if (this.imageView != null && this.imageView.getTag() != null && this.position == ((Integer)imageView.getTag()).intValue()) {
				this.imageView.setImageBitmap(result);
			}
		}
		
		public void setImageView(ImageView imageView) {
			this.imageView = imageView;
		}
		
	}
	
}
