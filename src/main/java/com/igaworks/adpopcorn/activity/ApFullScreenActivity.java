/*
 * Shows a full-screen image ad, taking the bitmap from the SDK object that AdPOPcornLauncher
 * returns. onCreate reads the launching intent's extras and the display size, then builds a gray
 * root frame. showFullScreenAd stacks the padded ad image and a right-aligned close icon on that
 * frame. A touch on the root either finishes the activity from the top-right corner or opens
 * redirectURL in an ACTION_VIEW intent and then finishes. mClickListener maps the two view ids to
 * the same pair of actions.
 */
package com.igaworks.adpopcorn.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.igaworks.adpopcorn.interfaces.AdPOPcornLauncher;

import java.io.InputStream;

public class ApFullScreenActivity extends Activity {
	private FrameLayout rootLayout;
	private LinearLayout fullScreenLayout;
	private Bitmap screenBitmap;
	private int width, height;	
	private int statusBarHeight;
	private Intent receivedIntent;
	private String redirectURL;
	private Context context;
	private String TAG = "ApFullScreenActivity";
	private static final int CLOSE_BTN = 1, FULL_SCREEN = 2; 
	
	private LinearLayout closeLayout;
	private ImageView closeButton;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.d(TAG, "onCreate() : ApFullScreenActivity");
		context = this;
		receivedIntent = getIntent();
		// A missing status bar extra defaults to 0. redirectURL may be null, and then a touch
		// outside the close corner does nothing.
		statusBarHeight = receivedIntent.getIntExtra("adpopcorn_statusbar_h", 0);
		redirectURL = receivedIntent.getStringExtra("redirectURL");
		
		// Whatever bitmap the SDK object holds at this moment is shown; a null bitmap leaves the
		// image view empty.
		screenBitmap = AdPOPcornLauncher.getAdPOPcornSDKVer2(context).getFullCampaignImage();
		
	    Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
	    // Both orientation branches read the same display height and width, so the size does not
	    // depend on orientation.
	    int orientation = display.getOrientation();
	    if(orientation == 0) {
		    this.height = display.getHeight(); 
		    this.width = display.getWidth(); 
	    } 
	    else { 
		    this.height = display.getHeight(); 
		    this.width = display.getWidth(); 
	    } 

	    
		
		getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
		
		// The height loses the status bar height. For example, an 800 px display with a 38 px bar
		// gives 762. When no height was passed (0), the window is set full screen, so the whole
		// display height is used.
		this.height = this.height - statusBarHeight;
		if(statusBarHeight == 0){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		rootLayout = new FrameLayout(context);
		FrameLayout.LayoutParams rootLayoutParams = new FrameLayout.LayoutParams(this.width, this.height);
		rootLayout.setLayoutParams(rootLayoutParams);
		rootLayout.setBackgroundColor(Color.GRAY);
		setContentView(rootLayout);
		
		this.showFullScreenAd();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
	}
	
	private void showFullScreenAd() {
		fullScreenLayout = new LinearLayout(context);
		LinearLayout.LayoutParams fullScreenLayoutParams = new LinearLayout.LayoutParams(this.width, this.height);
		// The 10 px padding on each side insets the image, and the gray root background shows
		// through as a border.
		fullScreenLayout.setPadding(10, 10, 10, 10);
		fullScreenLayout.setLayoutParams(fullScreenLayoutParams);
		
		ImageView fullscreenImage = new ImageView(context);
		fullscreenImage.setLayoutParams(fullScreenLayoutParams);
		fullscreenImage.setImageBitmap(screenBitmap);
		
		// FIT_XY stretches the ad to fill the view and ignores its aspect ratio.
		fullscreenImage.setScaleType(ScaleType.FIT_XY);
		fullscreenImage.setId(FULL_SCREEN);
		fullScreenLayout.addView(fullscreenImage);
		
		rootLayout.addView(fullScreenLayout);
		
		// The image is not clickable and does not consume touches, so touches on the ad reach this
		// listener on the root.
		rootLayout.setOnTouchListener(mTouchListener);
		
		closeLayout = new LinearLayout(context);
		closeLayout.setGravity(Gravity.RIGHT);
		closeLayout.setBackgroundColor(Color.TRANSPARENT);
		LinearLayout.LayoutParams closeLayoutParams = new LinearLayout.LayoutParams(this.width, LinearLayout.LayoutParams.WRAP_CONTENT);
		closeLayout.setLayoutParams(closeLayoutParams);
		
		closeButton = new ImageView(context);
		LinearLayout.LayoutParams closeButtonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		closeButton.setLayoutParams(closeButtonParams);
		// The close icon is loaded from the classpath. Marking it high density makes Android scale
		// it as a 240 dpi image when it is drawn.
		InputStream stream = context.getClassLoader().getResourceAsStream("com/igaworks/adpopcorn/res/adpopcorn_topbar_close_bt_45.png");		
		Bitmap bitmap = BitmapFactory.decodeStream(stream);
		bitmap.setDensity(DisplayMetrics.DENSITY_HIGH);

		
		closeButton.setImageBitmap(bitmap);
		closeButton.setId(CLOSE_BTN);
		
		closeLayout.addView(closeButton);
		
		// The close row is added after the ad, so it is drawn on top along the frame's top edge.
		rootLayout.addView(closeLayout);
		
		
		
	}
	
	View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View view, MotionEvent me) {
			int w = view.getWidth();
			int h = view.getHeight();
			
			float x = me.getX();
			float y = me.getY();
			
			Log.d(TAG, "w : " + w + " h : " + h + " x : " + x + " y : " + y );
			
			switch(me.getAction()) {
				case MotionEvent.ACTION_DOWN :
					// a touch in the top-right corner acts as the close button
					if(w-30 < x && w > x && y > 0 && y < 40) {
						Log.d(TAG, "close button clicked");
						finish();
					}
					else {
						if(redirectURL != null) {
							Intent ir = new Intent(Intent.ACTION_VIEW);
							Uri uri = Uri.parse(redirectURL); 
							ir.setData(uri); 
							context.startActivity(ir);
							finish();
						}
					}
					break;
			}
			
			// Returning false on ACTION_DOWN means the root gets no further events from that
			// gesture. Only the down event triggers an action.
			return false;
		}
		
	};
	
	
	/**
	 * Switches on the ids that showFullScreenAd assigns: FULL_SCREEN redirects and finishes when a
	 * URL is present, and CLOSE_BTN finishes.
	 */
	View.OnClickListener mClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
				case FULL_SCREEN :
					if(redirectURL != null) {
						Intent ir = new Intent(Intent.ACTION_VIEW);
						Uri uri = Uri.parse(redirectURL); 
						ir.setData(uri); 
						context.startActivity(ir);
						finish();
					}
					
					break;
				case CLOSE_BTN :
					finish();
					break;
			}
			
		}
	};

}
