/*
 * Shows the images passed in the launching intent as a horizontal thumbnail strip with one large
 * image above it, loading every bitmap off the main thread. The adapter is attached and the first
 * image shown only after the first layout pass reports the sizes of the large view and the strip;
 * tapping a thumbnail swaps the large image. Thumbnail loads share a queue that starts one task at
 * a time, and each finished task starts the next. The large image uses its own task, which is
 * cancelled when another is requested. Thumbnails are cached by file name, and pausing empties the
 * list, cache and queue; resuming takes the list from the intent again and refills the strip.
 */
package com.wellario.modules.slideshow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.wellario.seattleclouds.R;
import com.wellario.seattleclouds.SCActivity;
import com.wellario.seattleclouds.mosaic.ImgMetadata;
import com.wellario.util.ImageCache;
import com.wellario.util.ImageUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class SlideShowActivity extends SCActivity {
	
	public static final String FGALLERY_IMAGES_IDENTIFIER = "FGALLERY_IMAGES_IDENTIFIER";
	
	private ArrayList<ImgMetadata> images = new ArrayList<ImgMetadata>();

	private Gallery gallery = null;
	private ImageView fullImage = null;
	
	/**
	 * Placeholder sizes, used only until the layout listener overwrites them with measured values.
	 */
	private int viewWidth = 100;
	private int viewHeight = 100;
	
	private int thumbWidth = 100;
	private int thumbHeight = 100;	
	
	private ImageCache imageCache = new ImageCache();
	
	/**
	 * Thumbnail tasks waiting or running; the head entry is the one started, and it stays in the
	 * list until it finishes. Every access synchronizes on this list.
	 */
	private ArrayList<DownloadImageTask> que = new ArrayList<DownloadImageTask>();
	/**
	 * Number of started thumbnail tasks not yet finished; addToQue starts a task only when this is
	 * zero.
	 */
	private int concurrent = 0;
	
	private DownloadImageTask fullImageLoader = null;

	
	/**
	 * Starts at -1 so that the first call with index 0 is not skipped as a repeat.
	 */
	private int currentIndex = -1;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.slideshow_view);

        Bundle extras = getIntent().getExtras();  // Get the gallery images
        if (extras != null) {
           ArrayList<ImgMetadata> temp = extras.getParcelableArrayList(FGALLERY_IMAGES_IDENTIFIER);
           // A copy, so that emptying it on pause leaves the intent's list for onResume.
           if (temp != null)
        	   images = new ArrayList<ImgMetadata>(temp);
        }
        
        gallery = (Gallery) findViewById(R.id.thumbnail_gallery);
        
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int index,
					long id) {
				showFullImageAt(index);
			}
        	
        });
        
        fullImage = (ImageView) findViewById(R.id.full_image);
        // Tag 0 matches the position 0 given to every full-image task, so onPostExecute applies
        // its result.
        fullImage.setTag(new Integer(0));
        
        // The view sizes are zero before layout, so setup is deferred to the listener.
        fullImage.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }
    
    
    @Override
    protected void onPause(){
    	super.onPause();
    	
    	// removeAll also clears the shared images list, so nothing is left for the queue or the
    	// large view to read.
    	ImageAdapter adapter = (ImageAdapter) gallery.getAdapter();
    	if (adapter != null)
    		adapter.removeAll();
    	gallery.setAdapter(null);
    	
    	imageCache.clear();
    	removeAllFromQue();
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	// Once the first layout has set up the strip, what onPause emptied is restored here.
    	ArrayList<ImgMetadata> temp = getIntent().getParcelableArrayListExtra(FGALLERY_IMAGES_IDENTIFIER);
    	if (currentIndex != -1 && temp != null) {
    		images = new ArrayList<ImgMetadata>(temp);
    		gallery.setAdapter(new ImageAdapter(this));
    	}
    }
    
    
    final ViewTreeObserver.OnGlobalLayoutListener layoutListener = 
    		new ViewTreeObserver.OnGlobalLayoutListener() {
    	
    	public void onGlobalLayout() {
    		viewWidth = fullImage.getWidth();
    		viewHeight = fullImage.getHeight();
    		
    		thumbHeight = gallery.getHeight();
    		// A strip 150 pixels high gives thumbnails 150 high and 100 wide.
    		thumbWidth = (int)(thumbHeight/1.5);
    		
            gallery.setAdapter(new ImageAdapter(SlideShowActivity.this));
    		showFullImageAt(0);

    		// Removed after the first run so later layout passes do not rebuild the adapter or
    		// reload image 0.
    		fullImage.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
    	}
    };
    
    private void showFullImageAt(int index){
    	// Tapping the current index again does nothing; an out-of-range index is recorded but
    	// loads nothing.
    	if (currentIndex != index){
    		currentIndex = index;
    		if (index < images.size()) {
				String filename = images.get(index).filename;
				// Cancelling the previous load keeps a slower, older result from replacing a newer
				// one.
				if (fullImageLoader != null)
					fullImageLoader.cancel(true);
				
				fullImageLoader = new DownloadImageTask();
				fullImageLoader.position = 0;
				fullImageLoader.setImageView(fullImage);
				fullImageLoader.url = filename;
				fullImageLoader.isThumb = false;
				fullImageLoader.execute(new String[] {filename});
			}
    	}
    }
    
    public class ImageAdapter extends BaseAdapter {
        public ImageAdapter(Context c) {
            mContext = c;
        }

        public int getCount() {
            return images.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }
        
        public void removeAll(){
        	images.clear();
        	notifyDataSetChanged();
        }

        public View getView(int position, View convertView, ViewGroup parent) {
        	View collumn = convertView;
        	CellHolder holder;
        	
        	if (collumn == null) {
                ImageView imageView = new ImageView(mContext);
                imageView.setLayoutParams(new Gallery.LayoutParams(thumbWidth, thumbHeight));
                
                collumn = imageView;
                
                holder = new CellHolder();
                holder.image = imageView;
                
                collumn.setTag(holder);
            }
            else {
            	holder = (CellHolder)collumn.getTag();
            }

        	// Clearing and retagging a recycled view stops it showing a stale bitmap; a task still
        	// loading its old position finds the tag changed and drops its result.
        	holder.image.setImageBitmap(null);
        	holder.image.setTag(new Integer(position));
        	String imageName =  images.get(position).filename;
        	
        	// A cache hit is shown at once with no task queued.
        	if (imageCache.get(imageName) != null){
        	    holder.image.setImageBitmap(imageCache.get(imageName));
        	}
        	else {
        		DownloadImageTask aTask = new DownloadImageTask();
        		aTask.position = position;
        		aTask.setImageView(holder.image);
        		aTask.url = imageName;
        		addToQue(aTask);
        	}
        	
        	return holder.image;
        }
        
        
        
        private Context mContext;
    }
    
    static class CellHolder {
    	ImageView image;
    }
    
    
    //ASYNC loader for the thumbnails and the full image
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
    	private ImageView imageView;
    	public int position = -1;
    	public String url = "";
    	public boolean isThumb = true;
    	
        protected Bitmap doInBackground(String... urls) {
            return loadImageFromNetwork(urls[0], isThumb);
        }

        protected void onPostExecute(Bitmap result) {
        	// The result is applied only if the view still shows this task's position, since
        	// adapter views are reused while loads are running.
        	if (imageView != null && imageView.getTag() != null && position == ((Integer)imageView.getTag())){
        		imageView.setImageBitmap(result);
        	}
        	// Only thumbnail tasks belong to the queue, so the full-image task leaves the counter
        	// and queue alone.
        	if (isThumb){
        		removeFromQue(this);
        		executeNextQue();
        	}
        }

		public void setImageView(ImageView imageView) {
			this.imageView = imageView;
		}
    }
    
    private void addToQue(DownloadImageTask dtt){
        synchronized(que){
	    	que.add(dtt);
	    	if (concurrent == 0){
	    		executeNextQue();
	    	}
        }
    }
    
    private void removeFromQue(DownloadImageTask dtt){
    	synchronized(que){
    		que.remove(dtt);
    		--concurrent;
    	}
    }
    
    private void executeNextQue(){
		synchronized(que){
			if (que.size() > 0){
				DownloadImageTask dtt = que.get(0);
	    	    dtt.execute(new String[] {dtt.url});
	    	    ++concurrent;
			}
		}
    }
    
    private void removeAllFromQue(){
    	synchronized(que){
    		for (int i=0; i<que.size(); i++){
    			que.get(i).cancel(true);
    		}
    		que.clear();
    		// A cancelled task never reaches onPostExecute, so its count is dropped here.
    		concurrent = 0;
    	}
    }
    
    /**
     * Runs on the background thread and reads the size fields set by the layout listener.
     */
    private Bitmap loadImageFromNetwork(String url, boolean isThumb) {
        
        Bitmap bitmap = null;
    	
    	if (bitmap == null)	{
    		// Plain http addresses are fetched and scaled here; any other string goes to
    		// ImageUtil's scaled resource loader.
    		if (url.startsWith("http://")){				
	            try {
	            	Log.d("Background", url);
	            	InputStream in = (InputStream)new URL(url).getContent();
	            	bitmap = BitmapFactory.decodeStream(in);
	            	in.close();
	            	
	            	if (isThumb)
	            		bitmap = Bitmap.createScaledBitmap(bitmap, thumbWidth, thumbHeight, true);
	            	else
	            		bitmap = Bitmap.createScaledBitmap(bitmap, viewWidth, viewHeight, true);
	            } catch (Exception e) {
	            	Log.w("Background", url + ": " + e);
	            }
            }
            else{
            	try{
            		if (isThumb)
            			bitmap = ImageUtil.getScaledBitmapResource(url, thumbWidth, thumbHeight, true);
            		else
            			bitmap = ImageUtil.getScaledBitmapResource(url, viewWidth, viewHeight, true);
            	}
            	catch (Exception e){
            		Log.w("Background", url + ": " + e);
            	}
            }
    	}
    	
    	// Only thumbnails are cached; full images are fetched again each time they are shown.
    	if (bitmap != null && isThumb)	
    		imageCache.put(url, bitmap);
        
        return bitmap;
    }    
}
