package com.wellario.seattleclouds.scapp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellario.seattleclouds.App;
import com.wellario.seattleclouds.AppStarterActivity;
import com.wellario.seattleclouds.R;
import com.wellario.seattleclouds.SCActivity;
import com.wellario.util.DialogUtil;
import com.wellario.util.JObjectUtil;
import com.wellario.util.asyncrequester.Requester;
import com.wellario.util.asyncrequester.ResponseListener;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

public class SCMyAppsActivity extends SCActivity implements ResponseListener {

	
	private static final String TAG = "SCMyAppsActivity";
	/**
	 * Holds the credentials typed into the login form until the asynchronous server reply arrives,
	 * and only then are they copied into App.
	 */
	public String username;
	public String password;
	private WebView mWebView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);    
		refresh();
	}
	
	/**
	 * Rebuilds the whole screen, content view and listeners included, each time it runs, which is
	 * why every state change ends by calling it.
	 */
	private void refresh(){
		
		if( App.isAuthenticated ) {
			setContentView(R.layout.myapps);
			Button logoutBtn = (Button)findViewById(R.id.logoutBtn);
			logoutBtn.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					// Logging out clears the password but keeps a username, so the login form
					// shown by refresh() comes prefilled. After a login-as session, the admin's
					// name is restored.
					App.isAuthenticated = false;
					
					if(App.allowLoginAs) //for myapps page when logged in as another user we need go back to admin
						App.username = App.adminUserName;
					
					App.password = "";
					((App) getApplication()).saveLoginInfo();
					refresh();	
				}
			});
			
			LinearLayout adminContainerBar = (LinearLayout)findViewById(R.id.admin_container);
			if(App.allowLoginAs) {
				adminContainerBar.setVisibility(View.VISIBLE);
				
				TextView adminUserLabel = (TextView)findViewById(R.id.admin_user_label);
				adminUserLabel.setText(App.adminUserName + " as ADMIN");
			}
			
			Button loginAsBtn = (Button)findViewById(R.id.login_as_btn);
			loginAsBtn.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					
					DialogUtil.showPrompt(SCMyAppsActivity.this, "Username", "user to login", true, "Login", new DialogUtil.PromptListener() {
						
						@Override
						public void onStringInput(String value) {
							// An empty entry is ignored. Otherwise the new username is saved with
							// an empty password, and the apps page reloads for that user while
							// isAuthenticated stays true.
							if(!value.equals("")) {
								App.username = value;
								App.password = "";
								((App) getApplication()).saveLoginInfo();
								refresh();
								
							}
						}
						
						@Override
						public void onCancel() {
						}
					});
				}
			});
			
			mWebView = (WebView) findViewById(R.id.myappsWebView);
			mWebView.setVerticalScrollbarOverlay(true);	            	            
	        mWebView.getSettings().setCacheMode( WebSettings.LOAD_NO_CACHE);
	        mWebView.clearCache(true);
	        mWebView.getSettings().setSupportZoom(true);
	        
	        if (Integer.parseInt(Build.VERSION.SDK) > 7) {
	        	mWebView.getSettings().setUseWideViewPort(true);
	        }
	        
	        mWebView.setWebViewClient(new WebViewClient()
	        {
	            
	            //Keep any links in the same application by overriding the WebViewClient
	            @Override
	            public boolean shouldOverrideUrlLoading(WebView view, String url)
	            {
	                // If there is no hit test result, hit stays 0, the value of UNKNOWN_TYPE, so
	                // it is handled like an unknown element.
	                WebView.HitTestResult hitTestResult = view.getHitTestResult();
	                
	                // app:// links hit on anchors or images start the app, everything else loads in place
	                int hit = 0;
	                if(hitTestResult != null)
	                	hit = hitTestResult.getType();
	                
	                if(   (hit == WebView.HitTestResult.ANCHOR_TYPE
	                	|| hit == WebView.HitTestResult.IMAGE_ANCHOR_TYPE
	                	|| hit == WebView.HitTestResult.IMAGE_TYPE
	                	|| hit == WebView.HitTestResult.SRC_ANCHOR_TYPE
	                	|| hit == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE
	                	|| hit == WebView.HitTestResult.UNKNOWN_TYPE
	                	) && url.startsWith("app://")
	                  ) {
	                	
		            	startApp(url);
	                	
	                } else {
	                	view.loadUrl(url);
	                }

	                // Returning true stops the WebView from loading the URL on its own, so every
	                // navigation goes through the branch above.
	                return true;
	            }
	        });
		     // Username and password are URI-encoded into the query, so a user name "a b" is sent
		     // as "a%20b".
		     String statsUrl = "https://" + App.secureServerHostName + "/myapps.aspx?username=" + Uri.encode(App.username) + "&publisherid=" + App.publisherId + "&passoraccesscode=" + Uri.encode(App.password) + "&userestriction=true";
	        mWebView.loadUrl(statsUrl);
		  	            
		} else {
		     setContentView(R.layout.login);
		     EditText usernameEdit = (EditText)findViewById(R.id.usernameTextEdit);
		     usernameEdit.setText(App.username);
		     EditText passwordEdit = (EditText)findViewById(R.id.passwordTextEdit);
		     passwordEdit.setText(App.password);
		     Button loginBtn = (Button)findViewById(R.id.loginBtn);
		     loginBtn.setOnClickListener(new Button.OnClickListener() {
		            public void onClick(View v) {
		            	EditText usernameEdit = (EditText)findViewById(R.id.usernameTextEdit);
		            	username = usernameEdit.getText().toString();
		            	EditText passwordEdit = (EditText)findViewById(R.id.passwordTextEdit);
		            	password = passwordEdit.getText().toString();
		            	
		    			InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
			            	         InputMethodManager.HIDE_NOT_ALWAYS);
			                
		            	String encodedUsername = "", encodedPassword = "";
						try {
							encodedUsername = URLEncoder.encode(username, "UTF-8");
							encodedPassword = URLEncoder.encode(password, "UTF-8");
							
						} catch (UnsupportedEncodingException e) {
						}
		            	
		            	// The body is form-encoded, so a username "a&b" goes out as "a%26b" and
		            	// cannot split the fields. The reply comes back to this activity through
		            	// ResponseListener.
		            	HttpPost request = new HttpPost("https://" + App.secureServerHostName + "/auth.ashx");
		            	request.setEntity(new StringEntity("username=" + encodedUsername + "&password=" + encodedPassword + "&publisherid=" + App.publisherId + "&userestriction=true&apiversion=1.0", ContentType.APPLICATION_FORM_URLENCODED));
		            	Requester.sendRequest(request, SCMyAppsActivity.this);
		            }
		     });
		}
	}

	@Override
	public void onResponseReceived(HttpResponse response) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			StringBuilder total = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				total.append(line);
			}

			String text = total.toString();

			// The typed credentials are stored even when the reply is not OK, so a failed attempt
			// leaves them prefilled on the refreshed login form.
			App.username = username;
			App.password = password;
			
			// Any reply starting with OK authenticates. The admin flags are reset first so that an
			// earlier admin session does not carry over.
			if(text.startsWith( "OK")){
				App.isAuthenticated = true;
				App.adminUserName = "";
				App.allowLoginAs = false;
				// For "OK:1" the text after the colon is "1", which makes this user the admin
				// allowed to log in as others. "OK:0" or a plain "OK" leaves admin off.
				int index = text.indexOf(":", 0); //admin response contains ":" separator "OK:0"
				if(index != -1) {
					String adminRespStr = text.substring(index+1, text.length());
					if(adminRespStr != null && adminRespStr.equals("1")) {
						App.adminUserName = App.username;
						App.allowLoginAs = true;
					}
				}
				((App) getApplication()).saveLoginInfo();
			} else {
				Toast.makeText(SCMyAppsActivity.this, text, Toast.LENGTH_LONG).show();
			}

			// Runs on both paths, redrawing the apps page after success or the login form
			// otherwise.
			refresh();

		} catch (Exception ex) {
			Toast.makeText(SCMyAppsActivity.this, ex.toString(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onResponseTimeout() {
	}
	
	private void startApp(String url) {
		String [] paths = url.split("/");
    	App.appId = paths[paths.length - 1];

    	((App) getApplication()).saveRuntimeState();
    	JObjectUtil.clean();
    	Log.v(TAG, "Starting app: " + App.username + "." + App.appId);
        Intent intent = new Intent(SCMyAppsActivity.this, AppStarterActivity.class);
        intent.putExtra("startedInApp", true);
        startActivity(intent);
	}
	
	@Override
    protected void onResume(){
		// The session login fields in App are cleared each time this screen returns to the
		// foreground, before the superclass's onResume runs.
		App.sessionUserLogin = null;
		App.sessionUserPassword = null;
		super.onResume();
	}
}
