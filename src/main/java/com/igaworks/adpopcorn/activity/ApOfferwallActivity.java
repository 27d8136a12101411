/*
 * Fills in the hooks of ApAbstractOfferwallActivity: it sets up the window, builds a top bar,
 * leaves the bottom area empty, and reacts to list-request results. The top bar is a
 * RelativeLayout with a refresh button at the left, a centered title and a close button at the
 * right; its final height is stored in topbar_h. The refresh button stays unclickable until the
 * base class reports a finished or failed list request. Every bitmap decoded while building the
 * bar goes into a list that onDestroy recycles.
 */
package com.igaworks.adpopcorn.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.igaworks.adpopcorn.cores.common.APConfigHelper;
import com.igaworks.adpopcorn.cores.common.RecycleUtils;
import com.igaworks.adpopcorn.cores.listview.APListJsonParser;
import com.igaworks.adpopcorn.style.AdPOPcornStyler;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ApOfferwallActivity extends ApAbstractOfferwallActivity {
	
	/**
	 * This field is read by doAfterRequestList and doAfterRequestListError, so makeTopBarView must
	 * have run before either callback fires.
	 */
	private ImageView refreshButton;
	private List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	
	@Override
	protected void initOfferwallAttr(){
		// Locks the window to its current orientation, so the screen does not rotate while the
		// offerwall is open. Any orientation other than portrait or landscape is left unlocked.
		setConfiguration();
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.WHITE));
		// requestWindowFeature only takes effect if it is called before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	@Override
	protected void initOfferwallTopLayout() {
		parentLayout.addView(makeTopBarView());
	}

	@Override
	protected void initOfferwallBottomLayout() {
	}
	
	private void setConfiguration() {
	    int orientation = getResources().getConfiguration().orientation;
	    if(orientation == Configuration.ORIENTATION_PORTRAIT) {
		    // phone is portrait 
			super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    } else if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
		    // phone is landscape 
	    	super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    }
	}
	
	private RelativeLayout makeTopBarView() {
	    
		int toolbarWidthSize = this.width;
		int toolbarHeightSize = this.height;
		int maxSideSize = 0;
		
		if(this.width > this.height) {
			maxSideSize = this.width;
		} else {
			maxSideSize = this.height;
		}
		
		RelativeLayout toolbarView = new RelativeLayout(context);
		
		// The bar height is 8% of the longer side times the inverse scale, capped at 60 times the
		// inverse scale. For a 480x800 screen at 240 dpi, 800 × 0.08 = 64, which is capped to 60.
		// For a 1080x1920 screen at 480 dpi, 1920 × 0.08 × 2 ≈ 307, which is capped to 120.
		RelativeLayout.LayoutParams toolbarLayoutParams = new RelativeLayout.LayoutParams(toolbarWidthSize, (int)(maxSideSize * 0.08 * ApDisplaySetter.getInverseOfScale(this)));
		
		if(toolbarLayoutParams.height > (60 * ApDisplaySetter.getInverseOfScale(this))) {
			toolbarLayoutParams.height = (int)(60 * ApDisplaySetter.getInverseOfScale(this));
		}
		
		
		toolbarView.setLayoutParams(toolbarLayoutParams);
		
		
		// Background priority: the styler color first, then the styler image resource, then the
		// bundled image. A value of 0 means the option is unset.
		if(AdPOPcornStyler.offerwall.BackgroundColor != 0 ) {
			toolbarView.setBackgroundColor(AdPOPcornStyler.offerwall.BackgroundColor);
		}
		else {
			if(AdPOPcornStyler.offerwall.BackgroundImage != 0) {
				toolbarView.setBackgroundResource(AdPOPcornStyler.offerwall.BackgroundImage);
				bitmaps.add(BitmapFactory.decodeResource(this.getResources(), AdPOPcornStyler.offerwall.BackgroundImage));
			}
			else {			
				InputStream resourceInputStream = getClassLoader().getResourceAsStream("com/igaworks/adpopcorn/res/adpopcorn_topbar_bg.png");
				Bitmap bitmap = BitmapFactory.decodeStream(resourceInputStream);
				toolbarView.setBackgroundDrawable(new BitmapDrawable(bitmap));
				bitmaps.add(bitmap);
			}
		}
		
			
		refreshButton = new ImageView(this);
		if(AdPOPcornStyler.offerwall.RefleshButtonImage != 0){
			refreshButton.setImageResource(AdPOPcornStyler.offerwall.RefleshButtonImage);
			bitmaps.add(BitmapFactory.decodeResource(this.getResources(), AdPOPcornStyler.offerwall.RefleshButtonImage));
		}
		else {						
			InputStream refreshInputStream = getClassLoader().getResourceAsStream("com/igaworks/adpopcorn/res/adpopcorn_topbar_refresh_bt_45.png");
			Bitmap refreshButtonBitmap45 = BitmapFactory.decodeStream(refreshInputStream);
			refreshButtonBitmap45.setDensity(DisplayMetrics.DENSITY_HIGH);
			refreshButton.setImageBitmap(refreshButtonBitmap45);
			bitmaps.add(refreshButtonBitmap45);
		}
		
		RelativeLayout.LayoutParams refreshButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		refreshButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
		refreshButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		refreshButtonParams.leftMargin = 5;
		refreshButton.setLayoutParams(refreshButtonParams);
		refreshButton.setScaleType(ScaleType.FIT_XY);
		// A click reloads the list. With network available, the button disables itself until a
		// request callback enables it again. Offline, it stays clickable so the user can retry.
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			
				refreshListView();
				
				if(APConfigHelper.getNetworkState(context)) {
					refreshButton.setClickable(false);
				}
			}
		});	
		// The button starts disabled, and the first list-request callback enables it.
		refreshButton.setClickable(false);

		ImageView centerLogo = new ImageView(context);
		RelativeLayout.LayoutParams centerLogoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		centerLogoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		centerLogoParams.addRule(RelativeLayout.CENTER_VERTICAL);
		centerLogo.setLayoutParams(centerLogoParams);
		// The logo is capped at 8% of the longer side in raw pixels, with no scale factor applied.
		centerLogo.setMaxHeight((int)(maxSideSize* 0.08));
		centerLogo.setBackgroundColor(Color.TRANSPARENT);
		
		BitmapFactory.Options resourceBitmapOptions = new BitmapFactory.Options();		
		InputStream resourceInputStream = context.getClassLoader().getResourceAsStream("com/igaworks/adpopcorn/res/adpopcorn_logo_g35.png");
		Bitmap centerLogoBitmap = BitmapFactory.decodeStream(resourceInputStream, null, resourceBitmapOptions);
		centerLogoBitmap.setDensity(DisplayMetrics.DENSITY_HIGH);
		centerLogo.setImageBitmap(centerLogoBitmap);
		centerLogo.setScaleType(ScaleType.FIT_XY);
		bitmaps.add(centerLogoBitmap);
		
		TextView titleText = new TextView(context);
		
		// When a bar color is set, the title uses the same background color, so it blends into the
		// bar.
		if(AdPOPcornStyler.offerwall.BackgroundColor == 0)
			titleText.setBackgroundColor(Color.TRANSPARENT);
		else
			titleText.setBackgroundColor(AdPOPcornStyler.offerwall.BackgroundColor);
		
		// The NO_TITLE value shows a blank title. An empty Title shows the title the parser read
		// from the server. Any other text is shown as given.
		if(AdPOPcornStyler.offerwall.Title.equals(AdPOPcornStyler.offerwall.OFFERWALL_NO_TITLE)) {
			titleText.setText(" ");
		} 
		else if(AdPOPcornStyler.offerwall.Title.equals("")) {
			titleText.setText(jsonParser.offerWallTitle);
		}
		else {
			titleText.setText(AdPOPcornStyler.offerwall.Title);
		}
		
		if(AdPOPcornStyler.offerwall.TitleColor == 0)
			titleText.setTextColor(Color.WHITE);
		else
			titleText.setTextColor(AdPOPcornStyler.offerwall.TitleColor);
		
		titleText.setTextSize(22f);
		titleText.setTypeface(null, Typeface.BOLD);
	
		// Reusing the logo's parameters centers the title both horizontally and vertically in the
		// bar.
		titleText.setLayoutParams(centerLogoParams);
		
		
		ImageView closeButton = new ImageView(this);
		if(AdPOPcornStyler.offerwall.CloseButtonImage != 0){
			closeButton.setImageResource(AdPOPcornStyler.offerwall.CloseButtonImage);
			bitmaps.add(BitmapFactory.decodeResource(this.getResources(), AdPOPcornStyler.offerwall.CloseButtonImage));
		}
		else {						
			InputStream closeInputStream = getClassLoader().getResourceAsStream("com/igaworks/adpopcorn/res/adpopcorn_topbar_close_bt_45.png");
			Bitmap closeButtonImageBitmap = BitmapFactory.decodeStream(closeInputStream);
			closeButtonImageBitmap.setDensity(DisplayMetrics.DENSITY_HIGH);	
			closeButton.setImageBitmap(closeButtonImageBitmap);		
			bitmaps.add(closeButtonImageBitmap);
		}
		
		RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
		closeButtonParams.rightMargin = 5;
		closeButton.setLayoutParams(closeButtonParams);
		closeButton.setScaleType(ScaleType.FIT_XY);
		closeButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {		
				finish();	
			}
		});
	
		// Stores the capped bar height, not the 8% value, for the base class to use.
		topbar_h = toolbarLayoutParams.height;
		
		toolbarView.addView(titleText);
		toolbarView.addView(refreshButton);
		toolbarView.addView(closeButton);

		return toolbarView;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A new parser is taken only if the base class's onCreate left the field null.
		if(jsonParser == null) {
			jsonParser = APListJsonParser.getAPListJsonParser();
		}
	}
	
	@Override
	protected void doAfterRequestList() {
		if(!refreshButton.isClickable())
			refreshButton.setClickable(true);
	}
	
	@Override
	protected void doAfterRequestListError() {
		refreshButton.setClickable(true);
	}
	
	@Override
	protected void onDestroy() {
		try {
			// Recycles each collected bitmap, then walks the view tree. Any exception is caught
			// and printed, so super.onDestroy still runs.
			for(int i=0; i<bitmaps.size(); i++) {
				bitmaps.get(i).recycle();
			}
			if(this.getWindow() != null) {
				RecycleUtils.recursiveRecycle(getWindow().getDecorView());
			}
			System.gc();		
			
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void openBridge(Intent bridge) {
		// Bridge intents are started through the stored context instead of directly from this
		// activity.
		context.startActivity(bridge);
	}
	
}
