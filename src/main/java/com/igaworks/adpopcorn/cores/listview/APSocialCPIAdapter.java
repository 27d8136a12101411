/*
 * Shows one campaign row per ViewPager page. instantiateItem builds the row layout through
 * RowListView.MakeRowListView, finds its child views by numeric id, and fills them with the row's
 * name, info, reward text and completion count. It also adds a D-day label when the remaining-day
 * value is not negative. Background and badge bitmaps come from classpath resources through
 * getImageByCode, which keeps them in a static cache shared by every adapter instance. Clicking a
 * page posts a message with its position to the supplied handler, and destroyItem takes the page
 * view back out of the pager.
 */
package com.igaworks.adpopcorn.cores.listview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class APSocialCPIAdapter extends PagerAdapter{

	private String TAG = "socialCPIAdapter";
	private int width;
	private int height;
	private Context context;
	private List<ApListJsonArrayModel> data;
 	/**
 	 * Copied from the row being built; each instantiateItem call overwrites these, so they only
 	 * hold the values of the most recently created page.
 	 */
 	private String imageUrl;
	private String campaignInfo;
	private String campaignName;
	private String campaignRewardInfo;
	private String earnRewardString; 
	private boolean isComplete;
	private int remainDay;
	private int completeCount;
	
	/**
	 * Text views of the most recently built page, reassigned on every instantiateItem call.
	 */
	private TextView campaignNameText;
	private TextView campaignRewardInfo1;
	private TextView campaignInfoText;
	private TextView campaignRewardText;	

	private APListJsonParser jsonParser;
	private Handler clickHandler;
	
	/**
	 * Static, so decoded bitmaps are shared by all adapter instances and last as long as the
	 * class; keyed by the code passed to getImageByCode.
	 */
	private static HashMap<Integer, Bitmap> mImageCache = new HashMap<Integer,Bitmap>();
	
	/**
	 * Gets one entry for each bitmap handed to a page, so cached bitmaps are added again for every
	 * page: a page with remainDay 3 adds four entries, and one with -1 adds three.
	 */
	public List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	

	
	public APSocialCPIAdapter(Context context, int width, int height, ArrayList<ApListJsonArrayModel> data,
							   APListJsonParser jsonParser, Handler clickHandler){
		this.context = context;
		this.data = data;
		this.jsonParser = jsonParser;
		this.width = width;
		this.height = height;
		this.clickHandler = clickHandler;
		
	}
	
	/**
	 * Checks the cache first. On a miss it maps 96, 97, 95 and 94 to the list background, badge,
	 * D-day background and friend icon, decodes the stream through the context's class loader and
	 * caches the result; a null decode is cached too and returned on later calls.
	 */
	private Bitmap getImageByCode(int imageCode){
		String path = "";
		
		Bitmap bitmap;		
		if(mImageCache.containsKey(imageCode)){
			bitmap = mImageCache.get(imageCode);		
		}else{
			switch(imageCode){
			case 96:
				path = "com/igaworks/adpopcorn/res/social/adpopcorn_coupon_list_bg.png";	
				break;	
			case 97:
				path = "com/igaworks/adpopcorn/res/social/adpopcorn_coupon_badge.png";	
				break;
			case 95:
				path = "com/igaworks/adpopcorn/res/social/adpopcorn_d_day_bg.png";	
				break;
			case 94:
				path = "com/igaworks/adpopcorn/res/social/adpopcorn_friend_icon.png";
				break;
			default:
				break;
			}
			
			bitmap = BitmapFactory.decodeStream(context.getClassLoader().getResourceAsStream(path));
			mImageCache.put(imageCode,bitmap);
		}		
		
		return bitmap;
	}
	
	@Override
	public int getCount() {
		// One page per row in the list passed to the constructor.
		return data.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key object, so an identity
		// comparison is enough.
		return view == object;
	}	
	
	@Override
	public Object instantiateItem(View pager, int position) {
		ApListJsonArrayModel row = data.get(position);
		Log.d(TAG, "instantiateItem : pager = " + pager +" position >> " +  position);
		View ll = RowListView.MakeRowListView(context, width, height, row, jsonParser);
		// The tag carries the position so the click listener below can read it back from the
		// clicked view.
		ll.setTag(position);
		
		imageUrl = row.getImageUrl();		
		campaignName = row.getCampaignName();
		campaignInfo = row.getCampaignInfo();
		campaignRewardInfo = row.getCampaignRewardInfo();
		earnRewardString = row.getEarnRewardString();
		isComplete = row.getIsComplete();
		remainDay = row.getRemainDay();
		completeCount = row.getCompleteCount();
		
		// Child views are looked up by the numeric ids the row builder assigns; each cast assumes
		// the builder made a view of that type under that id.
		LinearLayout parentLayout = (LinearLayout)ll.findViewById(1);		
		parentLayout.setBackgroundColor(Color.parseColor("#F3F3F3"));		
		
		RelativeLayout subLayout = (RelativeLayout)ll.findViewById(2);
		
		ImageView couponIcon = (ImageView)ll.findViewById(3);
		parentLayout.setBackgroundColor(Color.TRANSPARENT);		
		
		Bitmap couponBg = getImageByCode(96);
		Bitmap couponIc = getImageByCode(97);
		
		subLayout.setBackgroundDrawable(new BitmapDrawable(couponBg));
		bitmaps.add(couponBg);				
		
		couponIcon.setImageBitmap(couponIc);
		bitmaps.add(couponIc);
		
		LinearLayout campaignLayout = (LinearLayout)ll.findViewById(4);
		campaignLayout.setBackgroundColor(Color.TRANSPARENT);
		
		ImageView driveBtn = (ImageView)ll.findViewById(5);
		PaintDrawable socialBtn = new PaintDrawable();
		socialBtn.setCornerRadius(15);
		socialBtn.setAlpha(10);
		driveBtn.setBackgroundDrawable(socialBtn);

		campaignNameText = (TextView)ll.findViewById(7);
		campaignInfoText = (TextView)ll.findViewById(8);
		
		campaignRewardInfo1 = (TextView)ll.findViewById(9);
		
		
		campaignRewardText = (TextView)ll.findViewById(11);		

		makeTextView(campaignNameText, campaignName , 15, 0, Color.parseColor("#4c332d"), null, Typeface.BOLD, true, TextUtils.TruncateAt.END);
		makeTextView(campaignInfoText, campaignInfo , 12, 0, Color.parseColor("#5c4c48"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END);
		
		
		// Reward texts are capped at a share of the page width: with width 720 the reward-info
		// label gets at most 72 px and the reward text 288 px.
		makeTextView(campaignRewardInfo1, jsonParser.rewardInfo1, 12, (int) (width * 0.1) , Color.parseColor("#1668E4"), null, Typeface.BOLD, true, TextUtils.TruncateAt.END);
		makeTextView(campaignRewardText, campaignRewardInfo, 13, (int) (width * 0.4), Color.parseColor("#E5566A"), null, Typeface.BOLD, true, TextUtils.TruncateAt.END);
		
		TextView completeBtn = (TextView)ll.findViewById(12);
		Bitmap completeBtnBg = getImageByCode(94);
		// The completion count is shown with a leading plus, so 5 becomes "+5".
		String completeStr = "+" + String.valueOf(completeCount);
		completeBtn.setText(completeStr);		
		completeBtn.setBackgroundDrawable(new BitmapDrawable(completeBtnBg));
		completeBtn.setTextColor(Color.WHITE);
		completeBtn.setTypeface(null, Typeface.BOLD);
		
		bitmaps.add(completeBtnBg);
		
		// A negative remaining-day value leaves view 13 untouched; 0 still shows "D-0".
		if(remainDay >= 0){
			//d-day
			TextView d_dayBtn = (TextView)ll.findViewById(13);		
			
			String d_day = "D-"+String.valueOf(remainDay);
			
			d_dayBtn.setText(d_day);
			
			
			Bitmap d_dayBg = getImageByCode(95);
			d_dayBtn.setLines(1);
			d_dayBtn.setBackgroundDrawable(new BitmapDrawable(d_dayBg));	
			d_dayBtn.setTextColor(Color.parseColor("#5B4D43"));
			d_dayBtn.setTypeface(null, Typeface.BOLD);
			
			bitmaps.add(d_dayBg);
		}	
		
		((ViewPager) pager).addView(ll, 0);
		
		ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reads the position from the tag set above. When a handler was supplied, it posts
				// the position as arg1 of a message with what code 301.
				int position = (Integer)v.getTag();
				Log.d(TAG, "position : " + position + "clicked");
				
				if(clickHandler != null)
					clickHandler.sendMessage(Message.obtain(clickHandler, 301, position, 0));
			}
		});		
		
		
		return ll;
	}
	
	/**
	 * Applies text, size in the TextView's default unit, colour, typeface and single-line
	 * ellipsizing; a maxWidth of 0 leaves the view's max width unchanged.
	 */
	private void makeTextView(TextView tv, String txt , int textSize, int maxWidth, int color, Typeface type, int style, 
								boolean singleLine, TextUtils.TruncateAt ellipsize) {
		tv.setText(txt);
		tv.setTextSize(textSize);
		if(maxWidth != 0)tv.setMaxWidth(maxWidth);
		tv.setTextColor(color);
		tv.setTypeface(type, style);
		tv.setSingleLine(singleLine);
		tv.setEllipsize(ellipsize);			
	}	
	
	/**
	 * Removes the view returned by instantiateItem; its bitmaps stay in the static cache and in
	 * the bitmaps list.
	 */
	@Override
	public void destroyItem(View pager, int position, Object view) {
		((ViewPager) pager).removeView((View) view);
	}	
}
