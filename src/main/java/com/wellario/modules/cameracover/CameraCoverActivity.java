/*
 * Lists the photos taken for one page, saves their paths, and lets the user take, preview or
 * delete them. onCreate reads the cover list, email and page id from the launching intent. It then
 * loads saved paths from SharedPreferences named by the page id into madeCovers and copies them
 * into CoversListAdapter. madeCovers and the adapter rows must stay in the same order, because a
 * delete removes the same index from both. Thumbnails load through a queue of DownloadImageTask
 * that runs one task at a time: getView queues a task on a cache miss, and each finished task
 * starts the next. A new photo arrives from CoverCamera through onActivityResult, is appended to
 * both lists and is saved.
 */
package com.wellario.modules.cameracover;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellario.seattleclouds.R;
import com.wellario.seattleclouds.SCActivity;
import com.wellario.util.DialogUtil;
import com.wellario.util.ImageCache;
import com.wellario.util.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CameraCoverActivity extends SCActivity {
	public static final int REQUEST_OPEN_COVER_CAMERA = 0x3E9; // 1001
	public static final String EXTRA_CAMERA_COVERS_ARRAY = "EXTRA_COMERA_COVERS_ARRAY";
	public static final String COVERS_LIST_KEY = "COVERS_LIST_KEY";
	
	/**
	 * Image paths passed in by the launcher; they are only forwarded unchanged to CoverCamera and
	 * are not shown in the list.
	 */
	private ArrayList<String> covers = new ArrayList<String>();
	/**
	 * Paths of the photos shown in the list, in display order; index i matches row i of
	 * CoversListAdapter, and saveCovers writes this list back to preferences.
	 */
	private ArrayList<String> madeCovers = new ArrayList<String>();
	private ImageCache imageCache = new ImageCache();
	/**
	 * Thumbnail size passed to the scaler; it starts at 70 and getView replaces it with the image
	 * view's measured size once that view is laid out.
	 */
	private int thumbWidth = 70;
	private int thumbHeight = 70;
	private ListView listView = null;
	private Button takePictureButton = null;
	/**
	 * Name of the SharedPreferences file that holds the saved paths, so each page keeps its own
	 * list; it is overwritten from the intent extras when they exist.
	 */
	private String pageid = "pageid";
	private String emailToSend = "";
	
	/**
	 * Number of queued tasks currently executing; it is changed only under the que lock, and it is
	 * 0 or 1 so thumbnails decode one at a time.
	 */
	private int concurrent = 0;
	/**
	 * Pending and running thumbnail tasks; the running task stays at index 0 until it finishes and
	 * removes itself.
	 */
	private ArrayList<DownloadImageTask> que = new ArrayList<DownloadImageTask>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_cover_activity);

		Bundle extras = getIntent().getExtras();
		
		if (extras != null) {
			ArrayList<String> temp  = extras.getStringArrayList(CameraCoverActivity.EXTRA_CAMERA_COVERS_ARRAY);
			if (temp != null) {
				covers = temp;
			}
			
			String email = extras.getString("EMAIL_TO_SEND");
			if (email != null) {
				emailToSend = email;
			}
			
			pageid = extras.getString("PAGE_ID_IDENTIFIER");
		}
		
		// Must run before the adapter is filled, since the loop below copies madeCovers into it.
		readCovers();
		
		listView = (ListView) findViewById(R.id.listView);
		takePictureButton = (Button) findViewById(R.id.take_picture_button);
		
		CoversListAdapter adapter = new CoversListAdapter(this, R.layout.camera_cover_list_cell);
		
		listView.setAdapter(adapter);
		
		// Rows are built from madeCovers in the same order, which is what lets removeAt delete the
		// same index from both lists.
		for (int i = 0; i < madeCovers.size(); i++) {
			String imagePath = madeCovers.get(i);
			
			Map<String, String> map = new HashMap<String, String>();

			map.put("title", new File(imagePath).getName());
			map.put("imagePath", imagePath);

			adapter.addCover(map);
		}
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
				openCoversPreviewAt(index);
			}
			
		});
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			public boolean onItemLongClick(AdapterView<?> parent, View v, int index, long id) {
				askToDeleteCover(index);
				return true;
			}
			
		});
		
		takePictureButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				openCameraCoverTaker();
				
			}
			
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Clearing the cache and cancelling tasks releases thumbnails while the screen is hidden;
		// getView queues them again when rows are redrawn.
		this.imageCache.clear();
		removeAllFromQue();
	}
	
	/**
	 * Appends a task and starts it only when nothing is running; otherwise it waits until the
	 * running task's onPostExecute calls executeNextQue.
	 */
	private void addToQue(DownloadImageTask dtt) {
    	
    	synchronized (que) {
    		que.add(dtt);
    		
    		if (concurrent == 0) {
    			executeNextQue();
    		}
			
		}
    }
    
    /**
     * Called from onPostExecute on the UI thread: it drops the finished task so the next one
     * becomes index 0, and lowers the running count.
     */
    private void removeFromQue(DownloadImageTask dtt) {
    	    	
    	synchronized (que) {
    		que.remove(dtt); 
    		concurrent--;
		}
    }
    
    /**
     * Starts the head of the queue, if there is one. An AsyncTask may execute only once, so this
     * is called only when the head has not started: when concurrent is 0, or right after the
     * previous head was removed.
     */
    private void executeNextQue() {
    	synchronized (que) {
    		if (que.size() > 0) {
    			DownloadImageTask dtt = que.get(0); 
        		dtt.execute(dtt.url);
    			concurrent++;
    		}
		}
    }
    
    /**
     * Cancels every queued task, whether running or waiting, and empties the queue.
     */
    private void removeAllFromQue() {
    	synchronized (que) {
    		
    		for (int i = 0; i < que.size(); i++) {
    			que.get(i).cancel(true);
    		}
    		que.clear();
    		concurrent = 0;
		}
    }
	
	/**
	 * Asks for confirmation, then deletes the photo file and its row. The row is removed when the
	 * file was deleted or was already gone; if the delete fails the row stays, so the list and the
	 * disk agree.
	 */
	protected void askToDeleteCover(final int index) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Are you sure you want to delete this item?")
			   .setCancelable(false)
			   .setPositiveButton("Yes", new DialogInterface.OnClickListener(){
				   public void onClick(DialogInterface dialog, int id){
					   
					   CoversListAdapter adapter = (CoversListAdapter)listView.getAdapter();
					   String imagePath = adapter.getItem(index).get("imagePath");
					   
					   File file = new File(imagePath);
					   
					   if (file.exists()) {
						   if (file.delete()) {
							   adapter.removeAt(index);
						   }
					   } else {
						   adapter.removeAt(index);
					   }
					
					   
				   }
				   
			   })
			   .setNegativeButton("No", new DialogInterface.OnClickListener(){
				   public void onClick(DialogInterface dialog, int id){
					   dialog.cancel();
				   }
			   });
		
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Passes the whole path list plus the tapped index, so the preview can page through every
	 * photo starting at the tapped one.
	 */
	protected void openCoversPreviewAt(int index) {
		Intent intent = new Intent(this, CoversPreview.class);
		
		intent.putStringArrayListExtra(CoversPreview.COVERS_ARRAY_IDENTIFIER, this.madeCovers);
		intent.putExtra(CoversPreview.COVERS_INITIAL_INDEX_IDENTIFIER, index);
		intent.putExtra("EMAIL_TO_SEND", this.emailToSend);
		
		startActivity(intent);
	}

	/**
	 * Checks for a camera first; without one, an alert is shown and no activity starts. The result
	 * comes back to onActivityResult under REQUEST_OPEN_COVER_CAMERA.
	 */
	protected void openCameraCoverTaker() {
		
		boolean hasCamera = this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
		
		if (hasCamera) {
			
			Intent intent = new Intent(this, CoverCamera.class);
			
			intent.putStringArrayListExtra(CameraCoverActivity.EXTRA_CAMERA_COVERS_ARRAY, covers);
			startActivityForResult(intent, REQUEST_OPEN_COVER_CAMERA);
		} else {
			DialogUtil.showAlert(this, R.string.cameracover_info, R.string.cameracover_no_camera);
		}
	}
	
	/**
	 * Parses the pipe-separated string written by saveCovers. Example: "a.jpg|b.jpg|" splits into
	 * "a.jpg" and "b.jpg", because split drops trailing empty strings. A missing key gives an
	 * empty string, which splits into one empty entry that the length check skips.
	 */
	protected void readCovers() {

		SharedPreferences settings = this.getSharedPreferences(pageid, Activity.MODE_PRIVATE);
		String[] rCovers = settings.getString(CameraCoverActivity.COVERS_LIST_KEY, "").split("\\|");
		
		for (int i = 0; i < rCovers.length; i++) {
			
			String imagePath = rCovers[i];
			
			if (imagePath.length() > 0) {
				madeCovers.add(imagePath);	
			}
			
		}
		
	}
	
	/**
	 * Joins every path with a trailing pipe, so two paths give "a.jpg|b.jpg|", and commits the
	 * result synchronously under COVERS_LIST_KEY; an empty list stores an empty string.
	 */
	protected void saveCovers() {
		
		String strToSave = "";
		
		for (int i = 0; i < this.madeCovers.size(); i++ ) {
			
			String imagePath = this.madeCovers.get(i);
			
			strToSave += imagePath + "|";
			
		}
		
		SharedPreferences settings = this.getSharedPreferences(pageid, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putString(CameraCoverActivity.COVERS_LIST_KEY, strToSave);
		editor.commit();
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch(requestCode) {
			case REQUEST_OPEN_COVER_CAMERA : {
				// Only a successful result that carries IMAGE_PATH adds a row; a cancelled capture
				// or a missing path changes nothing.
				if (resultCode == RESULT_OK && data != null) {
					String imagePath = data.getStringExtra("IMAGE_PATH");
					
					if (imagePath != null) {
						
						CoversListAdapter adapter = (CoversListAdapter) listView.getAdapter();
						Map<String, String> map = new HashMap<String, String>();

						map.put("title", new File(imagePath).getName());
						map.put("imagePath", imagePath);

						// The row and the madeCovers entry are appended together so their indices
						// stay aligned, and then the new list is saved.
						adapter.addCover(map);
						
						madeCovers.add(imagePath);
						
						saveCovers();
					}
					
				}
				
				break;
			} 
		}
		
	}
	
	
	/**
	 * Runs on the task's background thread. It scales the image at the given path to the current
	 * thumbnail size with ImageUtil and caches the result under that path; any exception leaves
	 * the bitmap null.
	 */
	private Bitmap loadImageFromNetwork(String url) {
		
		Bitmap bitmap = this.imageCache.get(url);
        
        if (bitmap == null) { //new Thumbnail, bitmap was not previously cached in Memory
            
        	try {
            	bitmap = ImageUtil.getScaledExternalBitmap(
            			url, 
            			this.thumbWidth, 
            			this.thumbHeight,
            			true
            		);
            } catch (Exception ex) { /* Bitmap null */ }
        }
        
        this.imageCache.put(url, bitmap);
        
        return bitmap;
	}
	
	/**
	 * Loads one thumbnail for one list position. On completion the position is checked against the
	 * image view's tag, because a recycled row may show a different position by then.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		private ImageView imageView;
		public int position = -1;
				
		public String url = "";

		@Override
		protected Bitmap doInBackground(String... urls) {
			
			
			return CameraCoverActivity.this.loadImageFromNetwork(urls[0]);
		}

		protected void onPostExecute(Bitmap result) {
			
			// Example: a task queued for position 3 finds its row recycled for position 9; the tag
			// reads 9, so the stale bitmap is not shown. The queue advances either way.
			if (imageView != null && imageView.getTag() != null && position == ((Integer)imageView.getTag()).intValue()) {
				imageView.setImageBitmap(result);
			}
			
			removeFromQue(this);     
			executeNextQue();
		}
		
		public void setImageView(ImageView imageView) {
			this.imageView = imageView;
		}
		
	}
	
	/**
	 * Adapter over the row maps; each map holds "title", the file name, and "imagePath".
	 */
	public class CoversListAdapter extends BaseAdapter {
		ArrayList<Map<String, String>> coversList = new ArrayList<Map<String, String>>();
		int layoutResourceId;
		Context context;

		public CoversListAdapter(Context context, int layoutResourceId) {
			this.layoutResourceId = layoutResourceId;
			this.context = context;
		}

		public void setData(ArrayList<Map<String, String>> newCoversList) {
			coversList = newCoversList;
			notifyDataSetChanged();
		}
		
		public void addCover(Map<String, String> map) {
			coversList.add(map);
			notifyDataSetChanged();
		}

		public ArrayList<Map<String, String>> getData() {
			return coversList;
		}

		public Map<String, String> coverAt(int index) {
			return coversList.get(index);
		}
		
		/**
		 * Removes the same index from the rows and from madeCovers, redraws the list and saves, so
		 * the stored list matches what is shown.
		 */
		public void removeAt(int index) {
			coversList.remove(index);
			madeCovers.remove(index);
			
			notifyDataSetChanged();
			
			saveCovers();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			CellHolder holder = null;

			// A new row is inflated only when no recycled view is offered, and its child views are
			// cached in a CellHolder stored as the row's tag.
			if (row == null) {
				LayoutInflater inflater = ((Activity) context).getLayoutInflater();
				row = inflater.inflate(layoutResourceId, parent, false);

				holder = new CellHolder();
				holder.image = (ImageView) row.findViewById(R.id.image);
				holder.title = (TextView) row.findViewById(R.id.title);
				holder.arrowRight = (ImageView) row.findViewById(R.id.ffp_arrow_right);

				row.setTag(holder);
			} else {
				holder = (CellHolder) row.getTag();
			}

			Map<String, String> coverMap = coverAt(position);

			String title = coverMap.get("title");
			String imageLink = coverMap.get("imagePath");

			// Clearing the bitmap and tagging the view with its position stops a recycled row from
			// showing the previous photo while its own thumbnail loads.
			holder.image.setImageBitmap(null);
			holder.image.setTag(position);
			holder.title.setTag(position);
			
			// Once the view is laid out, its real size becomes the thumbnail size for later loads.
			if (holder.image.getWidth() > 0) {
				thumbWidth = holder.image.getWidth();
			}
			
			if (holder.image.getHeight() > 0) {
				thumbHeight = holder.image.getHeight();
			}
			
			// On a cache miss the load is queued, and the task's onPostExecute sets the bitmap
			// later.
			if (imageCache.get(imageLink) == null) {
				DownloadImageTask aTask = new DownloadImageTask();
				aTask.position = position;
				aTask.setImageView(holder.image);
				aTask.url = imageLink;
				
				addToQue(aTask);
			} else {
				holder.image.setImageBitmap(imageCache.get(imageLink));
			}     
				
			holder.title.setText(title);
			
			return row;
		}

		@Override
		public int getCount() {

			return coversList.size();
		}

		@Override
		public Map<String, String> getItem(int position) {

			return coversList.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}
	}
	
	/**
	 * Child views of one row, looked up once per inflation and reused when the row is recycled.
	 */
	static class CellHolder {
		ImageView image;
		TextView title;
		ImageView arrowRight;
	}
}
