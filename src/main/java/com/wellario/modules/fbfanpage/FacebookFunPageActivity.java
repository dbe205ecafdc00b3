/*
 * Shows a Facebook page's name, picture and wall feed, and lets a logged-in user become a fan of
 * the page or post to it. Requests go through AsyncFacebookRunner, each with its own
 * FFPRequestListener whose onComplete runs on a background thread: it parses the JSON into shared
 * fields (uid, isFan, pageurl), posts view changes with runOnUiThread, and may start a follow-up
 * request. On resume the code chains "me" to fan check to feed, and fetches page status and feed
 * on their own. loadingCount pairs showLoading/hideLoading so the action button stays hidden while
 * any request is outstanding. Feed rows are FFPComment objects drawn by FFPCommentsAdapter, with
 * avatars fetched by DownloadImageTask and kept in imageCache.
 */
package com.wellario.modules.fbfanpage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.BaseRequestListener;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.SessionEvents;
import com.facebook.android.SessionStore;
import com.facebook.android.Util;
import com.wellario.seattleclouds.App;
import com.wellario.seattleclouds.R;
import com.wellario.seattleclouds.SCActivity;
import com.wellario.util.ImageCache;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookFunPageActivity extends SCActivity {

    /**
     * Codes that requestMethod dispatches on and that FFPRequestListener uses for its own kind and
     * its follow-up; 0 has no case and means "no further request".
     */
    public final int REQUEST_ME   				= 1;
    public final int REQUEST_BECOME_FAN   		= 2;
    public final int REQUEST_IS_FAN   			= 3;
    public final int REQUEST_PAGE_STATUS   		= 4;
    public final int REQUEST_PAGE_FEED   		= 5;
        
    private Facebook fb;
    private AsyncFacebookRunner mAsyncRunner;
    private ImageCache imageCache = new ImageCache();
    
    /**
     * Set from the "fb_id" extra, falling back to App.fbApiKey only when extras exist; with no
     * extras both this and fbpageid stay empty.
     */
    private String fbApiKey = "";
    private String fbpageid = "";
    /**
     * Filled from the "me" response; updateFanStatus sends nothing while it is empty.
     */
    private String uid = "";
    /**
     * Taken from the page's "link" field; REQUEST_BECOME_FAN passes it on, so it is empty until
     * the page status response has arrived.
     */
    private String pageurl = "";
    /**
     * Decides whether the multi button posts to the page or opens the become-fan screen; written
     * on the listener's background thread.
     */
    private boolean isFan = false;
    
    private TextView statusText = null;
    private ImageView profileImageView;
    private ListView listView;
    private Button multiButton;
    private ProgressBar progressIndicator;
    /**
     * Number of outstanding operations; the button and spinner change only on the 0/1 transitions.
     */
    private int loadingCount = 0;
    
    /**
     * Static, so its value outlives this activity instance; REQUEST_BECOME_FAN sets it back to
     * true so fan status is checked again after returning.
     */
    private static boolean needUpdate = true; // Cleared when a comment link is opened, so returning here skips the user lookup

    private final FFPAuthListener authListener = new FFPAuthListener();
    private final FFPLogoutListener logoutListener = new FFPLogoutListener();
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.facebook_fun_page_activity);
        
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	fbApiKey = extras.getString("fb_id");
        	if (fbApiKey == null || fbApiKey.length() == 0)
        		fbApiKey = App.fbApiKey;
        	fbpageid = extras.getString("fbpageid");
        }
        
        statusText = (TextView)findViewById(R.id.facebook_fun_page_status_text);
        profileImageView = (ImageView)findViewById(R.id.facebook_fun_page_profile_image); 
        listView = (ListView)findViewById(R.id.facebook_fun_page_comments_list_view);
        multiButton = (Button)findViewById(R.id.facebook_fun_page_multi_button);
        progressIndicator = (ProgressBar)findViewById(R.id.progressIndicator);
         
        
        // Placeholder rows carry an empty link, so tapping them does nothing.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
				FFPCommentsAdapter adapter = (FFPCommentsAdapter)parent.getAdapter();
				FFPComment comment=adapter.commentAt(index);
				if (comment.commentLink.length() > 0) {
					needUpdate = false;
					Intent intent = new Intent(FacebookFunPageActivity.this, FacebookBecomeFan.class);
					intent.putExtra("pageurl", comment.commentLink);
					startActivity(intent);
				}
			}
        }); 

        multiButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a valid session the button logs in; with one it posts when the user is a
				// fan and otherwise opens the become-fan screen.
				if (fb.isSessionValid()) {
					if (isFan)
						postQuestion();
					else
						requestMethod(REQUEST_BECOME_FAN);
				}
				else {
					loginToFacebook();
				}
			}
        	
        });
        
        Facebook.setGraphUrl(getString(R.string.facebook_graph_url));
        fb = new Facebook(fbApiKey);
        mAsyncRunner = new AsyncFacebookRunner(fb);
        // A session saved by an earlier login is restored here, so the first onResume can already
        // see a valid session.
        SessionStore.restore(fb, this.getApplicationContext());
        SessionEvents.addAuthListener(authListener);
        SessionEvents.addLogoutListener(logoutListener);
    }

    @Override
    protected void onDestroy() {
        // The registry is static, so this instance's listeners leave it with the instance.
        SessionEvents.removeAuthListener(authListener);
        SessionEvents.removeLogoutListener(logoutListener);
        super.onDestroy();
    }
    
    /**
     * Opens the stream.publish dialog aimed at the page; PostDialogListener refreshes everything
     * when the dialog completes.
     */
    protected void postQuestion() {
        Bundle parameters = new Bundle();
        
        parameters.putString("api_key", fbApiKey);
        parameters.putString("user_message_prompt","Post your question:");
        parameters.putString("target_id", fbpageid);
        parameters.putString("page_id", fbpageid);

       fb.dialog(this,  "stream.publish",parameters,new PostDialogListener());
    }

    /**
     * Same dialog as postQuestion but aimed at the given post id, while still naming the page.
     */
    protected void postComment(String targetID)  {
        Bundle parameters = new Bundle();
        
        parameters.putString("api_key", fbApiKey);
        parameters.putString("user_message_prompt","Comment:");
        parameters.putString("target_id", targetID);
        parameters.putString("page_id", fbpageid);

       fb.dialog(this,  "stream.publish",parameters,new PostDialogListener());
    }
    
    @Override
    protected void onResume() {
    	// Runs on every return to the foreground, including after the login dialog and the
    	// become-fan screen.
    	updateAll();
    	super.onResume();
    }

    /**
     * Without a session no request is sent, so hideLoading here balances the showLoading done by
     * requestMethod; with one, the listener does it.
     */
    protected void updateFeed() {
		if (fb.isSessionValid()) {
    		FFPRequestListener aListener = new FFPRequestListener();
    		aListener.setRequestMethod(REQUEST_PAGE_FEED);
    		mAsyncRunner.request(fbpageid + "/feed", aListener);
		}
		else {
			FFPComment[] comment_data = { new FFPComment("", "", "", "", "Please login to view content.", "") };
			listView.setAdapter(new FFPCommentsAdapter(FacebookFunPageActivity.this, R.layout.facebook_fan_page_list_cell, comment_data));
			hideLoading();
		}
    }
    
    /**
     * May be called from the listener's background thread, so the views are changed through
     * runOnUiThread and the count is changed under the activity's lock.
     */
    protected synchronized void showLoading() {
		loadingCount++;
    	if (loadingCount == 1) {
    		runOnUiThread(new Runnable() {
				@Override
				public void run() {
		    		multiButton.setVisibility(View.GONE);
		    		progressIndicator.setVisibility(View.VISIBLE);
				}
    		});
    	}
    }
    
    protected synchronized void hideLoading() {
    	loadingCount--;
    	// Each hideLoading follows its own showLoading; the clamp only keeps a stray call from
    	// driving the count below zero.
    	if (loadingCount < 0)
    		loadingCount = 0;
    	if (loadingCount == 0) {
    		runOnUiThread(new Runnable() {
				@Override
				public void run() {
				    multiButton.setVisibility(View.VISIBLE);
				    progressIndicator.setVisibility(View.GONE);
				}
    		});
    	}
    }
    
    /**
     * Every nonzero code increments loadingCount and each branch must decrement it once, either
     * right here or in the listener callbacks. Example with a session: updateAll queues ME, FEED
     * and STATUS (count 3); ME completes, starts IS_FAN (4) then hides (3); IS_FAN completes,
     * starts another FEED (4) then hides (3).
     */
    protected void requestMethod(int requestMethod) {
    	if (requestMethod != 0)
    		showLoading();
    	switch(requestMethod) {
    	
    	case REQUEST_ME: {
    	        FFPRequestListener aListener = new FFPRequestListener();
    	        aListener.setRequestMethod(REQUEST_ME);
				// The fan check needs the uid that this response supplies.
				aListener.setNextRequest(REQUEST_IS_FAN);
    	        mAsyncRunner.request("me", aListener);
    			break;
    	}

    	case REQUEST_BECOME_FAN: {
    		needUpdate = true;
	    	Intent intent = new Intent(this, FacebookBecomeFan.class);
    		intent.putExtra("pageurl", this.pageurl);
    		startActivity(intent);
    		// No request is sent for this case, so the loading count is released at once.
    		hideLoading();
    		break;    		
    	}

    	case REQUEST_IS_FAN: {
    		updateFanStatus();
    		break;
    	}
    	
    	case REQUEST_PAGE_STATUS: {
    		updatePageStatus();
    		break;
    	}
    	
    	case REQUEST_PAGE_FEED: {
    		updateFeed();
    		break;
    	}

    	}
    }
    
    private void loginToFacebook() {
		// publish_stream lets the user post through stream.publish; FORCE_DIALOG_AUTH makes
		// authorization use the dialog flow.
		String[] permissions = new String[] {"publish_stream" };
		fb.authorize(this, permissions, Facebook.FORCE_DIALOG_AUTH, new LoginDialogListener());
    }
    
    /**
     * Uses the REST method pages.isFan via a parameter Bundle; its reply is read with
     * Boolean.parseBoolean, so any reply other than "true" (in any case) counts as not a fan.
     */
    protected void updateFanStatus() {
		if (fb.isSessionValid()) {
			if (uid != null && uid.length() > 0) {
		        Bundle parameters = new Bundle();
		        parameters.putString("method", "pages.isFan");
		        parameters.putString("format", "json");
		        parameters.putString("access_token", fb.getAccessToken());
		        parameters.putString("page_id", fbpageid);
		        parameters.putString("uid", uid);
		
		    	FFPRequestListener aListener = new FFPRequestListener();
		    	aListener.setRequestMethod(REQUEST_IS_FAN);
		    	aListener.setNextRequest(REQUEST_PAGE_FEED);
		        mAsyncRunner.request(parameters, aListener);
		        return;
			}
		}
		// Nothing was sent, so the count taken for this check is released here.
		hideLoading();
    }
    
    /**
     * Sent whether or not a session exists.
     */
    protected void updatePageStatus() {
    	FFPRequestListener aListener = new FFPRequestListener();
    	aListener.setRequestMethod(REQUEST_PAGE_STATUS);
    	mAsyncRunner.request(fbpageid, aListener);
    }
    
    protected void updateAll() {
    	// The user lookup runs only with a session and when needUpdate is set; feed and page
    	// status are always requested.
    	if (fb.isSessionValid() && FacebookFunPageActivity.needUpdate) 
    		requestMethod(REQUEST_ME);
    	requestMethod(REQUEST_PAGE_FEED);
    	requestMethod(REQUEST_PAGE_STATUS);
    }
    
    @Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
        // Hands the result to the SDK so the authorization started by authorize can finish.
        this.fb.authorizeCallback(requestCode, resultCode, data);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.facebook_fan_page_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.facebook_fan_page_menu_refresh:{
            	// Refresh is ignored while anything is loading, so requests don't pile up.
            	if (loadingCount == 0)
            		updateAll();
                break;
            }
        }
        
        return super.onOptionsItemSelected(item);
    }
    
    private final class LoginDialogListener implements Facebook.DialogListener {
        public void onComplete(Bundle values) {
            SessionEvents.onLoginSuccess();
            // Through requestMethod, so the check is counted like any other request.
            requestMethod(REQUEST_IS_FAN);
        }

        public void onFacebookError(FacebookError error) {
            SessionEvents.onLoginError(error.getMessage());
        }
        
        public void onError(DialogError error) {
            SessionEvents.onLoginError(error.getMessage());
        }
        
        public void onCancel() {
            SessionEvents.onLoginError("Action Canceled");
        }
    }
    
    private final class PostDialogListener implements Facebook.DialogListener {
        /**
         * Refreshes after a successful post so the new entry shows; failures and cancels are
         * ignored.
         */
        public void onComplete(Bundle values) {
        	updateAll();
        }

        public void onFacebookError(FacebookError error) {
        }
        
        public void onError(DialogError error) {
        }
        
        public void onCancel() {
        }
    }

	public class FFPAuthListener implements SessionEvents.AuthListener {
	
	    public void onAuthSucceed() {
	        // Saving lets SessionStore.restore in a later onCreate reuse this login.
	        SessionStore.save(fb, FacebookFunPageActivity.this.getApplicationContext());
	        updateAll();
	    }
		
	    public void onAuthFail(String error) {
	        Toast.makeText(FacebookFunPageActivity.this, "Login failed", Toast.LENGTH_SHORT).show();
	    }
	}

	public class FFPLogoutListener implements SessionEvents.LogoutListener {
	    public void onLogoutBegin() {
	        Toast.makeText(FacebookFunPageActivity.this, "Logging out...", Toast.LENGTH_SHORT).show();
	    }
	    
	    public void onLogoutFinish() {
	        Toast.makeText(FacebookFunPageActivity.this, "You have logged out!", Toast.LENGTH_SHORT).show();
	        // Clearing the stored session stops the next onCreate from restoring it.
	        SessionStore.clear(FacebookFunPageActivity.this.getApplicationContext());
	    }
	}
	
	/**
	 * One instance per request: requestMethod says how to parse the reply, nextRequest what to
	 * start afterwards.
	 */
	public class FFPRequestListener extends BaseRequestListener {

		private int requestMethod = 0;
		private int nextRequest = 0;
		
		@Override
		public void onComplete(final String response, final Object state) {
            // process the response here: (executed in background thread)
            switch (requestMethod) {
	            case REQUEST_ME:
	            	{
			            try {
			                JSONObject json = Util.parseJson(response);
			                // On failure uid keeps its previous value, so a following fan check
			                // may send nothing.
			                uid = json.getString("id");
			            } catch (Exception e) {
		        		    Log.w("Facebook", "Facebook Error: " + e.getMessage());
			            }
	            		break;
	            	}
	            	
	            case REQUEST_IS_FAN:
	            	{
	            		isFan = Boolean.parseBoolean(response);
	    	            runOnUiThread(new Runnable() {
	    	            	@Override
	    	            	public void run() {
	    	                    if (isFan) 
	    	                        multiButton.setText("Post Comment");
	    	                    else
	    	                        multiButton.setText("Becom a Fan");
	    	            	}
	    	            });
	    	          break;
	              	}

	            case REQUEST_PAGE_STATUS:
	            	{
		        		try {
		        			JSONObject json = Util.parseJson(response);
		        			final String name = json.getString("name");
		        			String pid = json.getString("id");
		        			String pictureUrl = "";
		        			try {
			        			pictureUrl = json.getString("picture");
		        			} catch (Exception e) {
		        				pictureUrl = Facebook.getGraphUrl() + pid + "/picture?type=large";
		        			    Log.w("Facebook", "JSON: " + e.getMessage());
		        			}
		        			final String imageUrl = pictureUrl;
		        			// If "link" is missing the outer catch runs, and neither name nor
		        			// picture is shown.
		        			pageurl = json.getString("link");
			                runOnUiThread(new Runnable() {
				            	@Override
			                    public void run() {
			                		statusText.setText(name);
				                    DownloadImageTask aTask = new DownloadImageTask();
				                    // Tag -1 matches DownloadImageTask's default position, so its
				                    // result is accepted.
				                    profileImageView.setTag(-1);
				                    aTask.setImageView(profileImageView);
				                    aTask.execute(imageUrl);
				                }
				            });
		        		} catch (Exception e) {
		        		    Log.w("Facebook", "Facebook Error: " + e.getMessage());
		        		}
		        		break;
	            	}

            	case REQUEST_PAGE_FEED:
            		{
		        		final ArrayList<FFPComment> arrayList = new ArrayList<FFPComment>();
		        		try {
			        		JSONObject json = Util.parseJson(response);
			        		JSONArray dataArray = json.getJSONArray("data");
			        		String cid = "";
			        		String message = "";

			        		// Posts without a message are skipped; a missing from, id or
			        		// created_time throws out of the whole loop, keeping only the posts
			        		// already added.
			        		for (int i=0; i<dataArray.length(); i++) {
			        			JSONObject obj = dataArray.getJSONObject(i);
			        			try {
			        				message = obj.getString("message");
			        			} catch (Exception e) {
			        			    Log.w("Facebook", "Facebook Error: " + e.getMessage());
			        			    continue;
			        			}
			        			JSONObject fromObj = obj.getJSONObject("from");
			        			String from = fromObj.getString("name");

			        			String id = fromObj.getString("id");
			        			// The avatar comes from the author's id, not from the post.
			        			String imageUrl = Facebook.getGraphUrl() + id + "/picture?type=square";
			        			String created_time = obj.getString("created_time");
			        			String commentLink="";
			        			cid = obj.getString("id");
			        			try {
			        				commentLink = obj.getString("link");
			        			} catch(Exception e) {
			        				// the link is optional
			        			}
				        		arrayList.add(new FFPComment(cid, commentLink, from, imageUrl, message, created_time));
			        		}
		        		} catch (Exception e) {
		        		    Log.w("Facebook", "Facebook Error: " + e.getMessage());
		        		}
		        		// An empty or unreadable feed still shows one row saying so.
		        		if (arrayList.size() == 0)
		        			arrayList.add(new FFPComment("", "", "", "", "No content.", ""));
		        		FFPComment[] comment_data = arrayList.toArray(new FFPComment[arrayList.size()]);
	        			final FFPCommentsAdapter adapter = new FFPCommentsAdapter(FacebookFunPageActivity.this, R.layout.facebook_fan_page_list_cell, comment_data);
						if (!adapter.equals(listView.getAdapter())) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									listView.setAdapter(adapter);
								}
							});
						}
		        		break;
            		}
            }
			
            // The follow-up starts before this request's hideLoading, so the count never reaches 0
            // between chained requests and the button doesn't flicker; a code of 0 does nothing.
            FacebookFunPageActivity.this.requestMethod(nextRequest);
            hideLoading();
		}
		
		@Override
		public void onFacebookError(final FacebookError e, final Object state) {
            // Each failure releases the loading count but skips nextRequest, so the chain ends
            // here.
            hideLoading();
	    	super.onFacebookError(e, state);
		}
		
		@Override
		public void onIOException(final IOException e, final Object state) {
            hideLoading();
	    	super.onIOException(e, state);
		}
		
		@Override
		public void onFileNotFoundException(final FileNotFoundException e,
		                                    final Object state) {
            hideLoading();
	    	super.onFileNotFoundException(e, state);
		}
		
		@Override
		public void onMalformedURLException(final MalformedURLException e,
		                                    final Object state) {
            hideLoading();
	    	super.onMalformedURLException(e, state);
		}

		public int getRequestMethod() {
			return requestMethod;
		}

		public void setRequestMethod(int requestMethod) {
			this.requestMethod = requestMethod;
		}

		public int getNextRequest() {
			return nextRequest;
		}

		public void setNextRequest(int nextMethod) {
			this.nextRequest = nextMethod;
		}
	}

	/**
	 * Serves from imageCache when possible; if fetching throws, nothing is cached and null is
	 * returned, so the next bind tries again.
	 */
	private Bitmap loadImageFromNetwork(String url) {
		Bitmap bitmap = imageCache.get(url);
		if (bitmap == null) {
			try {
				URL aURL = new URL(url);
				InputStream in = (InputStream) aURL.getContent();
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
				imageCache.put(url,  bitmap);
			} catch (Exception e) {
			}
		}
		return (bitmap);
	}

    /**
     * Buffers the stream in 8192-byte blocks, returns null on any failure, and closes both streams
     * in every case.
     */
    public Bitmap loadBitmap(String url) {
        Bitmap bm = null;
        InputStream is = null;
        BufferedInputStream bis = null;
        try {
            URLConnection conn = new URL(url).openConnection();
            conn.connect();
            is = conn.getInputStream();
            bis = new BufferedInputStream(is, 8192);
            bm = BitmapFactory.decodeStream(bis);
        } catch (Exception e) {
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {

                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return bm;
    }
    
    /**
     * Rows are recycled, so onPostExecute applies the bitmap only if the view's tag still equals
     * this task's position. Example: a row view bound to position 3 and then rebound to 10 has tag
     * 10, so the finished download for 3 is dropped.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView imageView;
        public int position = -1;

        @Override
        protected Bitmap doInBackground(String... urls) {
        	return loadImageFromNetwork(urls[0]);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
        	// Assumes the tag is an Integer, as getView and the profile image set it.
        	if (imageView != null && imageView.getTag() != null && position == ((Integer)imageView.getTag())) 
        		imageView.setImageBitmap(result);
        }

        public void setImageView(ImageView i) {
            imageView = i;
        }

    }    
    
	/**
	 * Kept in the row's tag so a recycled row skips findViewById.
	 */
	static class FFPCommentsHolder {
		ImageView image;
		TextView title;
		TextView description;
		TextView label;
		ImageView arrowRight;
	}
	
    /**
     * An empty commentLink means the row has no link, which hides the arrow and disables tapping.
     */
    public final class FFPComment {
        public String commentLink = "";
        public String from = "";
        public String imageLink = "";
        public String message = "";
        public String created_time = "";
        public String cid = "";
        
        public FFPComment(String cid, String commentLink, String from, String imageLink, String message, String created_time) {
        	this.cid = cid;
        	this.commentLink = commentLink;
        	this.from = from;
        	this.imageLink = imageLink;
        	this.message = message;
        	this.created_time = created_time;
        }
    }
    
	public class FFPCommentsAdapter extends ArrayAdapter<FFPComment> {

	    Context context; 
	    int layoutResourceId;    
	    /**
	     * Kept alongside the superclass copy so commentAt and getView can index it directly.
	     */
	    FFPComment data[] = null;
	    
	    public FFPCommentsAdapter(Context context, int layoutResourceId, FFPComment[] data) {
	        super(context, layoutResourceId, data);
	        this.layoutResourceId = layoutResourceId;
	        this.context = context;
	        this.data = data;
	    }
	    
	    public FFPComment[] getData() {
	    	return (data);
	    }
	    
	    public FFPComment commentAt(int index) {
	    	return (data[index]);
	    }
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View row = convertView;
	        FFPCommentsHolder holder = null;
	       
	        if(row == null) {
	            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
	            row = inflater.inflate(layoutResourceId, parent, false);
	            
	            holder = new FFPCommentsHolder();
	            holder.image = (ImageView)row.findViewById(R.id.image);
	            holder.title = (TextView)row.findViewById(R.id.title);
	            holder.description = (TextView)row.findViewById(R.id.description);
	            holder.label = (TextView)row.findViewById(R.id.label);
	            holder.arrowRight = (ImageView)row.findViewById(R.id.ffp_arrow_right);

	            row.setTag(holder);
	        } else {
	            holder = (FFPCommentsHolder)row.getTag();
	        }
	       
	        FFPComment comment = data[position];
	        
	        if (comment.commentLink != null && comment.commentLink.length() != 0) {
	        	holder.arrowRight.setVisibility(View.VISIBLE);
	        } else 
	        	holder.arrowRight.setVisibility(View.GONE);
		    // Clearing first stops a recycled row from showing the previous avatar while the new
		    // one loads.
		    holder.image.setImageBitmap(null);
		    holder.image.setTag(position);
		    // On a cache miss every bind starts a new download, even when one for the same URL is
		    // still running.
		    if (imageCache.get(comment.imageLink) == null) {
			    DownloadImageTask aTask = new DownloadImageTask();
			    aTask.position = position;
			    aTask.setImageView(holder.image);
			    aTask.execute(comment.imageLink);	    	
		    }
		    else
		    	holder.image.setImageBitmap(imageCache.get(comment.imageLink));
	        holder.title.setText(comment.from);
	        holder.description.setText(comment.message);
	        holder.label.setText(comment.created_time);
	        
	        return row;
	    }
	}
}
