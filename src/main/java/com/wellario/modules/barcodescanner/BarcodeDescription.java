/*
 * Shows the decoded contents of a scanned barcode. The raw text and the crop image path arrive as
 * intent extras. A result handler built from that text supplies the display text and up to four
 * action buttons. The cropped image is then decoded from disk into an image view.
 */
package com.wellario.modules.barcodescanner;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.client.android.Result;
import com.google.zxing.client.android.ResultButtonListener;
import com.google.zxing.client.android.ResultHandler;
import com.google.zxing.client.android.ResultHandlerFactory;
import com.wellario.seattleclouds.R;
import com.wellario.seattleclouds.SCActivity;

public class BarcodeDescription  extends SCActivity{
    
	/**
	 * Stays empty when the intent has no extras, and a Result is still built from it.
	 */
	private String raw_data="";
	private CharSequence description = "";
	
	public ResultHandler resultHandler = null;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_description);
        
        String crop_path="";
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
    	    raw_data = extras.getString("RAW_DATA");
    	    crop_path = extras.getString("CROP_PATH");
        }
        
        Result res = new Result(raw_data);
        resultHandler = ResultHandlerFactory.makeResultHandler(this, res);
        description = resultHandler.getDisplayContents();
        
        TextView cont = (TextView)findViewById(com.wellario.seattleclouds.R.id.barcode_content_view);        
        cont.setText(description);
        
        if (resultHandler != null) {
        	int buttonCount = resultHandler.getButtonCount();
        	ViewGroup buttonView = (ViewGroup) findViewById(com.wellario.seattleclouds.R.id.result_button_view);
        	buttonView.requestFocus();
    		// The layout has four button children. The first getButtonCount are shown with the
    		// handler's text and a listener bound to their index, and the rest are hidden.
    		for (int x = 0; x < 4; x++) {
    			TextView button = (TextView) buttonView.getChildAt(x);
    			if (x < buttonCount) {
    				button.setVisibility(View.VISIBLE);
    				button.setText(resultHandler.getButtonText(x));
    				button.setOnClickListener(new ResultButtonListener(resultHandler, x));
    			} 
    			else {
    				button.setVisibility(View.GONE);
    			}
    		}
        }
        
        // When there are no extras, crop_path keeps its empty initial value rather than null, so
        // this branch still runs.
        if(crop_path!=null){
	        Bitmap bitm = BitmapFactory.decodeFile(crop_path);
	        ImageView iv = (ImageView) findViewById(com.wellario.seattleclouds.R.id.barcode_qrcode_crop);
	        iv.setImageBitmap(bitm);
        }
    }
}
