/*
 * Shows an offer wall: a top bar, a horizontal pager of social campaigns with page dots (hidden
 * until there are any), and a scrolling list of the other campaigns ending in a footer image that
 * opens ApCSActivity_NT. onCreate builds the views and registers CampaignListReceiver. onResume
 * shows a loading dialog and starts ApGetCampaignListTask unless the SDK parameters report a
 * download already running. On a success broadcast the receiver reads the SDK instance's campaign
 * list, splits it by badge type into the two lists behind the adapters, and refreshes both views.
 * Taps open one of two bridge activities for a result, and a result carrying offerWallFinish
 * closes the wall; a restore from saved state skips all setup and makes onResume finish.
 */
package com.igaworks.adpopcorn.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.igaworks.adpopcorn.cores.AdPOPcornParameter;
import com.igaworks.adpopcorn.cores.AdPOPcornSDKVer2;
import com.igaworks.adpopcorn.cores.common.APConfigHelper;
import com.igaworks.adpopcorn.cores.common.APLog;
import com.igaworks.adpopcorn.cores.jsonparser.RewardItemInfo;
import com.igaworks.adpopcorn.cores.listview.APListJsonParser;
import com.igaworks.adpopcorn.cores.listview.APListViewAdapter;
import com.igaworks.adpopcorn.cores.listview.APSocialCPIAdapter;
import com.igaworks.adpopcorn.cores.listview.ApListJsonArrayModel;
import com.igaworks.adpopcorn.interfaces.APConstant;
import com.igaworks.adpopcorn.interfaces.AdPOPcornLauncher;
import com.igaworks.adpopcorn.style.AdPOPcornStyler;

import java.util.ArrayList;
import java.util.List;

public class ApOfferWallActivity_NT extends Activity {
	/**
	 * Passed straight to setRequestedOrientation by setConfiguration when SDK_INT is at least
	 * ANDROID_BUILD_GINGERBREAD, in place of the fixed landscape constant.
	 */
	public static final int SCREEN_ORIENTATION_SENSOR_LANDSCAPE = 6;
	public static final int ANDROID_BUILD_GINGERBREAD = 9;
	/**
	 * Set to the current instance on each onCreate that is not a restore; being public and static,
	 * it is one slot shared by every instance.
	 */
	public static Activity showAdListActivity;

	private static final int SUCCESS_CAMPAIGN = 0;
	private static final int FAILED_CAMPAIGN = 1;
	private static final int ERROR_DIALOG = 2;
	private Context context;

	/**
	 * Read from the "adpopcorn_json_list_url" extra and handed to every ApGetCampaignListTask
	 * started from this activity, including refresh and retry.
	 */
	private String campaignJsonUrl;
	/**
	 * Latest list read from the SDK instance; makeCampaignView splits it into socialCPIListArray
	 * and normalCampaignListArray.
	 */
	private List<ApListJsonArrayModel> campaignListArray;

	private CampaignListReceiver mCampaignListReceiver;
	private ListView mADListView;

	/**
	 * Built over normalCampaignListArray; makeCampaignView refills that same list object and calls
	 * notifyDataSetChanged instead of making a new adapter.
	 */
	private APListViewAdapter mADListViewAdapter;
	private ProgressDialog mLoadingDialog;

	/**
	 * Each dialog field lets its make method skip building a second dialog while one is still
	 * showing, and lets onDestroy dismiss whichever is open.
	 */
	private AlertDialog mErrorAlertDialog;
	private AlertDialog mNoCampaignAlertDialog;
	private AlertDialog mNetworkErrorDialog;
	private AlertDialog mCampaignIndexErrorDialog;
	private AdPOPcornParameter params;

	private Intent receivedIntent;

	/**
	 * From the "adpopcorn_statusbar_h" extra, default 0; it is taken off the usable height, a
	 * value of 0 also turns on full screen, and it is forwarded to both bridge activities.
	 */
	private int statusBarHeight; // status bar height
	private APListJsonParser jsonParser;

	private final String TAG = "ApOfferWallActivity_NT";
	/**
	 * Request code shared by both bridge launches; onActivityResult acts only on this code.
	 */
	private final int BRIDGE_ACTIVITY = 0;

	/**
	 * Both lists are filled only by separateSocialCPI: the social list backs the pager and its
	 * dots, the normal list backs the ListView, and the click handlers index straight into them.
	 */
	private ArrayList<ApListJsonArrayModel> socialCPIListArray = new ArrayList<ApListJsonArrayModel>();
	private ArrayList<ApListJsonArrayModel> normalCampaignListArray = new ArrayList<ApListJsonArrayModel>();

	/**
	 * Display size minus the styler padding and the status bar, worked out once in onCreate and
	 * used for the top bar, pager width, footer height and both adapters.
	 */
	private int height, width;
	/**
	 * Static, so it outlives an instance; onCreate resets it to 0, onPageSelected updates it, and
	 * makeCampaignView redraws the dots from it when the list has not changed.
	 */
	private static int curPosition = 0;
	private FrameLayout socialCPILayout;
	private APSocialCPIAdapter mSocialCPIAdapter;
	private ViewPager mViewPager;
	private boolean isLandscape;

	private ImageView testImageButton, refreshButton;
	private Bitmap dotFillImage, dotEmptyImage;
	private RelativeLayout topBarLayout;
	private LinearLayout pageMarkLayout;
	/**
	 * Collects bitmaps decoded for the top bar and the test badge.
	 */
	private List<Bitmap> bitmaps = new ArrayList<Bitmap>();

	/**
	 * True only when onCreate got a saved state carrying the flag that onSaveInstanceState always
	 * writes; then no field below is set up and onResume finishes the activity.
	 */
	private boolean app_restart;

	private AdPOPcornSDKVer2 offerwallSDKInstance;
	private LinearLayout OfferWallRootLayout;

	/**
	 * Sent with the "open_bridge_from_offerwall" tracking event; stays "" until onCreate reads the
	 * extra.
	 */
	private String offerwallTrackingId = "";

	/**
	 * Action strings registered in onCreate and matched one by one in
	 * CampaignListReceiver.onReceive.
	 */
	private String SUCCESS_TO_GET_CAMPAIGN = "com.IGAWorks.AdPOPcorn.SUCCESS";
	private String FAIL_TO_GET_CAMPAIGN = "com.IGAWorks.AdPOPcorn.FAIL";
	private String SHOW_ERROR_DIALOG = "com.IGAWorks.AdPOPcorn.ALERT";
	private String SERVER_RESPONSE_ERROR = "com.IGAWorks.AdPOPcorn.SERVER_ERROR";
	
	/**
	 * Writes log lines at launch, page selection, bridge requests, restart close and close.
	 */
	private APLog csLog = new APLog();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate() : offerWallActivity");

		app_restart = false;

		// check savedInstanceState
		if (savedInstanceState != null) {
			Log.d(TAG, "onCreate() : savedInstanceState : " + savedInstanceState);
			// The key exists only if onSaveInstanceState ran for an earlier instance; otherwise
			// the default false keeps the normal setup path.
			app_restart = savedInstanceState.getBoolean("app_restart", false);
			Log.d(TAG, "savedInstanceState >> app_restart : " + app_restart);
		}

		context = this;
		csLog.write_cs_log("launch offerwall", context);

		if (!app_restart) {
			// Shared SDK instance that supplies the parameters, the orientation setting, the
			// campaign list and the changed flag; it must be set before setConfiguration, which
			// reads it.
			offerwallSDKInstance = AdPOPcornLauncher.getAdPOPcornSDKVer2(context);
			params = offerwallSDKInstance.getParameter();

			showAdListActivity = this;

			// prepare for JSON Parsing
			jsonParser = APListJsonParser.getAPListJsonParser();

			// The field is static, so without this reset a page index from an earlier offer wall
			// would carry into this one.
			curPosition = 0;

			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

			// get intent, and status bar height
			receivedIntent = getIntent();
			campaignJsonUrl = receivedIntent.getStringExtra("adpopcorn_json_list_url");
			statusBarHeight = receivedIntent.getIntExtra("adpopcorn_statusbar_h", 0);

			// page mark images shown under the viewpager
			dotFillImage = BitmapFactory.decodeStream(this.getClassLoader().getResourceAsStream("com/igaworks/adpopcorn/res/navi_circle_on.png"));
			dotEmptyImage = BitmapFactory.decodeStream(this.getClassLoader().getResourceAsStream("com/igaworks/adpopcorn/res/navi_circle_off.png"));

			// Must run before the footer is built below, because the isLandscape flag it sets
			// chooses the footer image and height.
			setConfiguration();

			offerwallTrackingId = receivedIntent.getStringExtra("adpopcorn_offerwall_tracking_id");

			if (display.getOrientation() == 0) {
				height = display.getHeight();
				width = display.getWidth();
			} else {
				height = display.getHeight();
				width = display.getWidth();
			}

			// Styler padding is applied to the decor view and also removed from the size, e.g. a
			// 1080 by 1920 display with 20 px on every side and a 60 px status bar gives width
			// 1040 and height 1920 - 40 - 60 = 1820.
			int top = AdPOPcornStyler.offerwall.topPadding;
			int bottom = AdPOPcornStyler.offerwall.bottomPadding;
			int left = AdPOPcornStyler.offerwall.leftPadding;
			int right = AdPOPcornStyler.offerwall.rightPadding;

			// margin setting
			getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
			getWindow().getDecorView().setPadding(left, top, right, bottom);

			height = height - top - bottom;
			width = width - left - right;
			height = height - statusBarHeight; // status bar height setting

			// A missing status bar extra arrives as 0, so the window goes full screen and no
			// height is reserved for the bar.
			if (statusBarHeight == 0)
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

			// Registered only on the non-restore path; onDestroy unregisters only when this field
			// is non-null, which keeps the two calls paired.
			mCampaignListReceiver = new CampaignListReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(SUCCESS_TO_GET_CAMPAIGN);
			intentFilter.addAction(FAIL_TO_GET_CAMPAIGN);
			intentFilter.addAction(SHOW_ERROR_DIALOG);
			intentFilter.addAction(SERVER_RESPONSE_ERROR);
			registerReceiver(mCampaignListReceiver, intentFilter);

			// layout set
			OfferWallRootLayout = new LinearLayout(this);
			LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
					android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
			OfferWallRootLayout.setOrientation(LinearLayout.VERTICAL);
			OfferWallRootLayout.setBackgroundColor(Color.parseColor("#e7e7e7"));
			OfferWallRootLayout.setLayoutParams(rootParams);
			setContentView(OfferWallRootLayout);

			// apply custom design
			initCustomDesign();

			// top bar add
			OfferWallRootLayout.addView(makeTopBarView());

			// social cpi viewpager add
			makeViewPager();

			mADListView = new ListView(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
					android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
			mADListView.setLayoutParams(lp);

			// Footer height is a share of the usable height: 9.6 percent in landscape, 6 percent
			// in portrait, e.g. 1820 px portrait gives (int) 109.2 = 109 px.
			LinearLayout footerLayout = new LinearLayout(this);
			ImageView csImageView = new ImageView(this);
			Bitmap csBitmap;

			if (isLandscape) {
				csImageView.setLayoutParams(new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
						(int) ((double) height * 0.096)));
				csImageView.setScaleType(ImageView.ScaleType.FIT_XY);
				csBitmap = BitmapFactory.decodeStream(this.getClassLoader().getResourceAsStream(APConstant.BRG_IMG.CS_LINK_LAND));
			} else {
				csImageView.setLayoutParams(new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
						(int) ((double) height * 0.06)));
				csImageView.setScaleType(ImageView.ScaleType.FIT_XY);
				csBitmap = BitmapFactory.decodeStream(this.getClassLoader().getResourceAsStream(APConstant.BRG_IMG.CS_LINK));
			}

			csImageView.setImageBitmap(csBitmap);
			footerLayout.addView(csImageView);

			// The footer takes one list position after the last campaign, which is why a click at
			// position normalCampaignListArray.size() opens the CS screen.
			mADListView.addFooterView(footerLayout);

			OfferWallRootLayout.addView(mADListView);

			mADListViewAdapter = new APListViewAdapter(context, width, height, normalCampaignListArray, jsonParser);
			mADListView.setAdapter(mADListViewAdapter);

			// Positions 0 to size - 1 are campaigns, size is the footer, and anything larger means
			// the list shrank under the view, so a dialog offers a refresh.
			mADListView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View itemView, final int position, long id) {

					try {
						if (position > normalCampaignListArray.size()) {
							Log.e(TAG, "Out of index error : onItemClick, position : " + position + "normal campaignListArray.size() "
									+ normalCampaignListArray.size());
							makeAlertDialogCampaignIndexError(jsonParser.error_need_to_refresh_campaignlist, jsonParser.refresh_string,
									jsonParser.error_alert_close_btn);
						} else if (position == normalCampaignListArray.size()) {
							// CS link click
							Intent csIntent = new Intent(context, ApCSActivity_NT.class);
							startActivity(csIntent);
						} else {
							// common campaign list clicked!
							Log.d(TAG, "onItemClick >> position :  " + position + "badgeTypeNew : " + normalCampaignListArray.get(position).getBadgeTypeNew());

							// A completed campaign only shows a long toast; nothing is opened.
							if (normalCampaignListArray.get(position).getIsComplete()) {
								Toast.makeText(context, jsonParser.error_campaign_complete_msg, Toast.LENGTH_LONG).show();
							} else {
								// Badge types 1, 2, 6 and 7 open the native bridge, 3, 4, 5 and 8
								// the web bridge, and any other value does nothing.
								switch (normalCampaignListArray.get(position).getBadgeTypeNew()) {
								case 1:
								case 2:
								case 6:
								case 7:
									if (!normalCampaignListArray.get(position).getIsComplete()) {
										if (APConfigHelper.getNetworkState(context))
											requestOpenNativeBridge(normalCampaignListArray.get(position), statusBarHeight, true);
										else
											makeNetworkAlertDialog(jsonParser.error_network_connection, jsonParser.error_alert_close_btn);
									}
									break;
								case 3:
								case 4:
								case 5:
								case 8:
									// The web bridge is requested only while point mode is off;
									// with it on, a tap on these badge types opens nothing.
									boolean isPoint = jsonParser.GetIsPointEnable();

									if (APConfigHelper.getNetworkState(context)) {
										if (!normalCampaignListArray.get(position).getIsComplete()) {
											if (!isPoint) {
												requestOpenWebviewBridge(normalCampaignListArray.get(position).getCampaignName(),
														normalCampaignListArray.get(position).getCampaignType(),
														normalCampaignListArray.get(position).getCampaignRewardInfo(),
														normalCampaignListArray.get(position).getCampaignInfo(), normalCampaignListArray.get(position).getLinkedUrl(), isPoint,
														normalCampaignListArray.get(position).getBadgeTypeNew(),
														normalCampaignListArray.get(position).getIsSNSType(),
														normalCampaignListArray.get(position).getPopupMessage(),
														normalCampaignListArray.get(position).getRewardItem());
											}
										} else {
											Toast.makeText(context, jsonParser.error_campaign_complete_msg, Toast.LENGTH_SHORT).show();
										}
									} else
										makeNetworkAlertDialog(jsonParser.error_network_connection, jsonParser.error_alert_close_btn);
									break;
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						makeAlertDialogCampaignIndexError(jsonParser.error_need_to_refresh_campaignlist, jsonParser.refresh_string,
								jsonParser.error_alert_close_btn);
					}
				}
			});

		} // end if
	}

	/**
	 * Builds the top bar with the title centred, refresh at the left and close at the right, and
	 * keeps it in topBarLayout so addTestBadge can add to it later.
	 */
	private RelativeLayout makeTopBarView() {
		int height = this.height;
		int width = this.width;
		// Using the longer side keeps the bar the same height in both orientations.
		int standard = height;
		if (this.width > this.height)
			standard = this.width;

		// top bar layout
		topBarLayout = new RelativeLayout(context);
		// Height is 8 percent of the longer side times the inverse scale, capped at 60 times that
		// factor; e.g. with a factor of 1 and a side of 1820, 145 px is capped to 60.
		RelativeLayout.LayoutParams topBarLp = new RelativeLayout.LayoutParams(width, (int) (standard * 0.08 * ApDisplaySetter.getInverseOfScale(this)));
		if (topBarLp.height > 60 * ApDisplaySetter.getInverseOfScale(this))
			topBarLp.height = (int) (60 * ApDisplaySetter.getInverseOfScale(this));
		topBarLayout.setLayoutParams(topBarLp);
		// Zero counts as unset: a styler colour wins, then a styler image resource, then the
		// bundled default image.
		if (AdPOPcornStyler.offerwall.BackgroundColor != 0)
			topBarLayout.setBackgroundColor(AdPOPcornStyler.offerwall.BackgroundColor);
		else if (AdPOPcornStyler.offerwall.BackgroundImage != 0) {
			topBarLayout.setBackgroundResource(AdPOPcornStyler.offerwall.BackgroundImage);
			bitmaps.add(BitmapFactory.decodeResource(getResources(), AdPOPcornStyler.offerwall.BackgroundImage));
		} else {
			Bitmap bgBitmap = BitmapFactory.decodeStream(this.getClassLoader().getResourceAsStream("com/igaworks/adpopcorn/res/adpopcorn_topbar_bg.png"));
			BitmapDrawable bgDrawable = new BitmapDrawable(bgBitmap);
			topBarLayout.setBackgroundDrawable(bgDrawable);
			bitmaps.add(bgBitmap);
		}

		// refresh_bt
		refreshButton = new ImageView(this);
		if (AdPOPcornStyler.offerwall.RefleshButtonImage != 0) {
			refreshButton.setImageResource(AdPOPcornStyler.offerwall.RefleshButtonImage);
			bitmaps.add(BitmapFactory.decodeResource(getResources(), AdPOPcornStyler.offerwall.RefleshButtonImage));
		} else {
			Bitmap refreshIconBitmap = BitmapFactory.decodeStream(this.getClassLoader().getResourceAsStream(
					"com/igaworks/adpopcorn/res/adpopcorn_topbar_refresh_bt_45.png"));
			// A density of 240 makes the bitmap draw scaled to the screen density instead of at
			// its raw pixel size.
			refreshIconBitmap.setDensity(240);
			refreshButton.setImageBitmap(refreshIconBitmap);
			bitmaps.add(refreshIconBitmap);
		}
		RelativeLayout.LayoutParams refreshBtnLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		refreshBtnLp.addRule(RelativeLayout.CENTER_VERTICAL);
		refreshBtnLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		refreshBtnLp.leftMargin = 5;
		refreshButton.setLayoutParams(refreshBtnLp);
		refreshButton.setScaleType(ImageView.ScaleType.FIT_XY);
		refreshButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "click refresh Button");
				// Network is checked before the loading dialog and task start; the result arrives
				// later as a broadcast to CampaignListReceiver.
				if (APConfigHelper.getNetworkState(context)) {
					makeLoadingDialog(context);
					new ApGetCampaignListTask(campaignJsonUrl, true, context, null).execute();
				} else {
					makeNetworkAlertDialog(jsonParser.error_network_connection, jsonParser.error_alert_close_btn);
				}
			}
		});

		// adpopcorn_logo, auto size
		ImageView adpopcorn_logoView = new ImageView(context);
		RelativeLayout.LayoutParams logoIconLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		logoIconLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		logoIconLp.addRule(RelativeLayout.CENTER_VERTICAL);
		adpopcorn_logoView.setLayoutParams(logoIconLp);
		adpopcorn_logoView.setMaxHeight((int) (standard * 0.08));
		adpopcorn_logoView.setBackgroundColor(Color.TRANSPARENT);
		Bitmap logoBitmap;
		BitmapFactory.Options options = new BitmapFactory.Options();
		logoBitmap = BitmapFactory.decodeStream(context.getClassLoader().getResourceAsStream("com/igaworks/adpopcorn/res/adpopcorn_logo_g35.png"), null, options);
		logoBitmap.setDensity(240);
		adpopcorn_logoView.setImageBitmap(logoBitmap);
		adpopcorn_logoView.setScaleType(ImageView.ScaleType.FIT_XY);
		bitmaps.add(logoBitmap);

		TextView centerTitleText = new TextView(context);
		if (AdPOPcornStyler.offerwall.BackgroundColor == 0)
			centerTitleText.setBackgroundColor(Color.TRANSPARENT);
		else
			centerTitleText.setBackgroundColor(AdPOPcornStyler.offerwall.BackgroundColor);

		// OFFERWALL_NO_TITLE gives a single space, an empty styler title falls back to the title
		// parsed from the campaign JSON, and anything else is shown as is.
		if (AdPOPcornStyler.offerwall.Title.equals(AdPOPcornStyler.offerwall.OFFERWALL_NO_TITLE))
			centerTitleText.setText(" ");
		else if (AdPOPcornStyler.offerwall.Title.equals(""))
			centerTitleText.setText(jsonParser.offerWallTitle);
		else
			centerTitleText.setText(AdPOPcornStyler.offerwall.Title);

		if (AdPOPcornStyler.offerwall.TitleColor == 0)
			centerTitleText.setTextColor(Color.WHITE);
		else
			centerTitleText.setTextColor(AdPOPcornStyler.offerwall.TitleColor);
		centerTitleText.setTextSize(22);
		centerTitleText.setTypeface(null, Typeface.BOLD);
		// Reuses the logo params, so the title is centred both ways in the bar.
		centerTitleText.setLayoutParams(logoIconLp);

		// close_button
		ImageView closeBtn = new ImageView(this);
		if (AdPOPcornStyler.offerwall.CloseButtonImage != 0) {
			closeBtn.setImageResource(AdPOPcornStyler.offerwall.CloseButtonImage);
			bitmaps.add(BitmapFactory.decodeResource(getResources(), AdPOPcornStyler.offerwall.CloseButtonImage));
		} else {
			Bitmap closeBtnBitmap = BitmapFactory.decodeStream(this.getClassLoader().getResourceAsStream(
					"com/igaworks/adpopcorn/res/adpopcorn_topbar_close_bt_45.png"));
			closeBtnBitmap.setDensity(240);
			closeBtn.setImageBitmap(closeBtnBitmap);
			bitmaps.add(closeBtnBitmap);
		}
		RelativeLayout.LayoutParams closeBtnLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		closeBtnLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeBtnLp.addRule(RelativeLayout.CENTER_VERTICAL);
		closeBtnLp.rightMargin = 5;
		closeBtn.setLayoutParams(closeBtnLp);
		closeBtn.setScaleType(ImageView.ScaleType.FIT_XY);
		closeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish leads to onDestroy, which dismisses open dialogs and unregisters the
				// receiver.
				finish();
			}
		});

		// The title goes in first so the two buttons are drawn above it where they overlap.
		topBarLayout.addView(centerTitleText);
		topBarLayout.addView(refreshButton);
		topBarLayout.addView(closeBtn);

		return topBarLayout;
	}

	/**
	 * Builds a frame 130 times the inverse scale high holding the pager and a dot row laid over
	 * its bottom centre, adds it to the root and hides it until makeCampaignView finds social
	 * campaigns. The adapter gets socialHandler, whose message 301 opens the social campaign at
	 * index arg1.
	 */
	private void makeViewPager() {
		socialCPILayout = new FrameLayout(context);
		FrameLayout.LayoutParams socialCpiLP = new FrameLayout.LayoutParams(width, (int) (130 * ApDisplaySetter.getInverseOfScale(context)));
		socialCPILayout.setLayoutParams(socialCpiLP);

		mViewPager = new ViewPager(context);
		mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
		mSocialCPIAdapter = new APSocialCPIAdapter(context, width, height, socialCPIListArray, jsonParser, socialHandler);
		mViewPager.setAdapter(mSocialCPIAdapter);

		socialCPILayout.addView(mViewPager);

		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Selection is the only place curPosition changes besides the resets, so the dots
				// always follow the page the user landed on.
				Log.d(TAG, "onPageSelected >> position : " + position);
				csLog.write_cs_log("viewPager Selected :" + position, context);
				curPosition = position;
				markDotStyle(curPosition);
			}
		});

		pageMarkLayout = new LinearLayout(context);
		// The dot row has the same size as the frame, so with bottom gravity the dots sit along
		// the pager's lower edge.
		LinearLayout.LayoutParams pageMarkLp = new LinearLayout.LayoutParams(width, (int) (130 * ApDisplaySetter.getInverseOfScale(context)));
		pageMarkLayout.setOrientation(LinearLayout.HORIZONTAL);
		pageMarkLayout.setBackgroundColor(Color.TRANSPARENT);
		pageMarkLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER);
		pageMarkLayout.setLayoutParams(pageMarkLp);

		socialCPILayout.addView(pageMarkLayout);
		OfferWallRootLayout.addView(socialCPILayout);
		socialCPILayout.setVisibility(View.GONE);
	}

	/**
	 * Runs on each success broadcast; it always dismisses the loading dialog first, so no success
	 * path leaves it open.
	 */
	private void makeCampaignView() {
		// get campaignList;
		campaignListArray = offerwallSDKInstance.getCampaignListArray();

		// first, loading dialog dismiss
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}

		// A null or empty list shows a dialog whose only button finishes the activity.
		if (campaignListArray == null) {
			makeAlertDialogForNoCampaign(jsonParser.error_cannotJoinInfo, jsonParser.error_alert_close_btn);
		} else if (campaignListArray != null && campaignListArray.size() == 0) {
			makeAlertDialogForNoCampaign(jsonParser.error_cannotJoinInfo, jsonParser.error_alert_close_btn);
		} else {
			separateSocialCPI(campaignListArray);

			if (socialCPIListArray.size() > 0) {
				Log.d(TAG, "social CPI is not null");
				socialCPILayout.setVisibility(View.VISIBLE);

				mSocialCPIAdapter.notifyDataSetChanged();

				// When the SDK reports a changed list the adapter is set again, which sends the
				// pager back to its first page, so curPosition is reset to 0 to match.
				if (offerwallSDKInstance.getIsChanged()) {
					// adapter new setting & first mark setting
					mViewPager.setAdapter(mSocialCPIAdapter);

					curPosition = 0;
					markDotStyle(curPosition); // set first Dot Style
				} else {
					// An unchanged list keeps the page the user was on, and the dots are rebuilt
					// for it.
					markDotStyle(curPosition); // keep the current page mark
				}
			}
			if (mADListViewAdapter != null) { // notifyDataSetChanged to normal
												// CPI list
				mADListViewAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Rebuilds both lists in place, keeping the source order; e.g. badge types [8, 1, 111, 3] give
	 * social [8, 111] and normal [1, 3]. It splits on getBadgeType while the click handlers switch
	 * on getBadgeTypeNew.
	 */
	private void separateSocialCPI(List<ApListJsonArrayModel> campaignListArray) {

		// The lists are cleared rather than replaced because both adapters were built over these
		// same objects.
		if (socialCPIListArray.size() != 0)
			socialCPIListArray.clear();
		if (normalCampaignListArray.size() != 0)
			normalCampaignListArray.clear();
		for (int i = 0; i < campaignListArray.size(); i++) {
			ApListJsonArrayModel campaign = campaignListArray.get(i);
			int tmpBadgeType = campaign.getBadgeType();
			// badge types 8 and 111 go to the social CPI pager
			if (tmpBadgeType == 8 || tmpBadgeType == 111) {
				socialCPIListArray.add(campaign);
			} else {
				normalCampaignListArray.add(campaign);
			}
		}
	}

	private void makeLoadingDialog(Context mContext) {
		// The dialog is created here so the calls below have an instance; it is then replaced by
		// ProgressDialog.show, which makes a new, cancelable one.
		if (mLoadingDialog == null)
			mLoadingDialog = new ProgressDialog(mContext);

		if (APConfigHelper.getNetworkState(mContext)) {
			Log.d(TAG, "makeLoadingDialog show");
			// The showing check stops a second dialog from stacking when refresh is tapped while
			// one is already up.
			if (mLoadingDialog == null || !mLoadingDialog.isShowing()) {
				mLoadingDialog.setCancelable(true);
				mLoadingDialog = ProgressDialog.show(mContext, null, jsonParser.noti_list_loading, true, true);
				// A transparent window background leaves only the spinner and message visible.
				mLoadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			}
		} else {
			// Offline, the reference is dropped and the error dialog is shown; closing that dialog
			// finishes the activity.
			mLoadingDialog = null;
			makeAlertDialog(jsonParser.error_network_connection, jsonParser.error_alert_close_btn);
		}
	}

	/**
	 * Shows a non-cancelable error whose only button closes the offer wall; it does nothing while
	 * one is already showing or the activity is finishing, and any exception from building or
	 * showing is printed and dropped.
	 */
	public void makeAlertDialog(String message, String closeBtnText) {

		try {
			if (mErrorAlertDialog == null || !mErrorAlertDialog.isShowing()) {
				if (!((Activity) context).isFinishing()) {
					mErrorAlertDialog = new AlertDialog.Builder(context).setTitle(jsonParser.error).setMessage(message).setCancelable(false)
							.setNegativeButton(closeBtnText, new AlertDialog.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.dismiss();
									finish();
								}
							}).show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same guards as makeAlertDialog; the positive button repeats the refresh-button logic, and
	 * the negative one finishes the activity.
	 */
	public void makeAlertDialogCampaignIndexError(String message, String refreshBtnText, String closeBtnText) {
		try {
			if (mCampaignIndexErrorDialog == null || !mCampaignIndexErrorDialog.isShowing()) {
				if (!((Activity) context).isFinishing()) {
					mCampaignIndexErrorDialog = new AlertDialog.Builder(context).setTitle(jsonParser.error).setMessage(message).setCancelable(false)
							.setPositiveButton(refreshBtnText, new AlertDialog.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {

									if (APConfigHelper.getNetworkState(context)) {
										makeLoadingDialog(context);
										new ApGetCampaignListTask(campaignJsonUrl, true, context, null).execute();
									} else {
										makeNetworkAlertDialog(jsonParser.error_network_connection, jsonParser.error_alert_close_btn);
									}
								}
							}).setNegativeButton(closeBtnText, new AlertDialog.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.dismiss();
									finish();
								}
							}).show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Used for a null or empty campaign list; its button finishes the activity, so the wall never
	 * stays open with nothing to show.
	 */
	public void makeAlertDialogForNoCampaign(String message, String closeBtnText) {
		try {
			if (mNoCampaignAlertDialog == null || !mNoCampaignAlertDialog.isShowing()) {
				if (!((Activity) context).isFinishing()) {

					mNoCampaignAlertDialog = new AlertDialog.Builder(context).setTitle(jsonParser.error).setMessage(message).setCancelable(false)
							.setNegativeButton(closeBtnText, new AlertDialog.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.dismiss();
									finish();
								}
							}).show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The only one of the four dialogs whose button just dismisses, so the offer wall stays open
	 * after a network error.
	 */
	public void makeNetworkAlertDialog(String message, String closeButtonText) {
		try {
			if (mNetworkErrorDialog == null || !mNetworkErrorDialog.isShowing()) {
				if (!((Activity) context).isFinishing()) {
					mNetworkErrorDialog = new AlertDialog.Builder(context).setTitle(jsonParser.error).setMessage(message).setCancelable(false)
							.setNegativeButton(closeButtonText, new AlertDialog.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.dismiss();
								}
							}).show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	private void addTestBadge() {
		if (jsonParser != null && jsonParser.isTest()) {
			Log.d(TAG, "isTEST!!");
			if (testImageButton == null || !testImageButton.isShown()) {
				testImageButton = new ImageView(this);

				Bitmap testIconBitmap = BitmapFactory.decodeStream(this.getClassLoader().getResourceAsStream("com/igaworks/adpopcorn/res/test_ad.png"));
				testIconBitmap.setDensity(240);
				testImageButton.setImageBitmap(testIconBitmap);

				bitmaps.add(testIconBitmap);

				RelativeLayout.LayoutParams testBtnLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				testBtnLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				testBtnLp.addRule(RelativeLayout.CENTER_VERTICAL);
				// A 60 px left margin sets the badge beside the refresh button, which also aligns
				// to the parent's left.
				testBtnLp.leftMargin = 60;

				testImageButton.setLayoutParams(testBtnLp);
				testImageButton.setScaleType(ImageView.ScaleType.FIT_XY);

				testImageButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						v.setVisibility(View.GONE);
						topBarLayout.removeView(testImageButton);
					}
				});

				topBarLayout.addView(testImageButton);
			}
		}
	}

	/**
	 * Recycles the bitmap of a BitmapDrawable shown in the view, then clears the drawable's
	 * callback.
	 */
	private static void recycleBitmap(ImageView imageView) {
		Drawable d = imageView.getDrawable();
		if (d instanceof BitmapDrawable) {
			Bitmap b = ((BitmapDrawable) d).getBitmap();
			b.recycle();
		}

		d.setCallback(null);
	}

	@Override
	protected void onDestroy() { // Release Resources
		super.onDestroy();

		Log.d(TAG, "onDestroy() : offerwall activity");
		csLog.write_cs_log("close offerwall", context);
		
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}

		if (mErrorAlertDialog != null && mErrorAlertDialog.isShowing()) {
			mErrorAlertDialog.dismiss();
			mErrorAlertDialog = null;
		}

		if (mNoCampaignAlertDialog != null && mNoCampaignAlertDialog.isShowing()) {
			mNoCampaignAlertDialog.dismiss();
			mNoCampaignAlertDialog = null;
		}

		if (mNetworkErrorDialog != null && mNetworkErrorDialog.isShowing()) {
			mNetworkErrorDialog.dismiss();
			mNetworkErrorDialog = null;
		}

		if (mCampaignIndexErrorDialog != null && mCampaignIndexErrorDialog.isShowing()) {
			mCampaignIndexErrorDialog.dismiss();
			mCampaignIndexErrorDialog = null;
		}

		if (mCampaignListReceiver != null) {
			unregisterReceiver(mCampaignListReceiver);
		}
	}

	/**
	 * Success adds the test badge and builds the views, failure starts another task with the same
	 * URL, and the two error actions show dialogs that finish the activity. Inside onReceive,
	 * context is the parameter passed in, not the activity field, so the retry task gets that
	 * context.
	 */
	private class CampaignListReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			Log.d(TAG, "onReceive : getAction >>" + action);

			if (action.equals(SUCCESS_TO_GET_CAMPAIGN)) {
				addTestBadge();
				makeCampaignView();
			} else if (action.equals(FAIL_TO_GET_CAMPAIGN)) {
				new ApGetCampaignListTask(campaignJsonUrl, true, context, null).execute();
			} else if (action.equals(SHOW_ERROR_DIALOG)) {
				makeAlertDialog(jsonParser.error_network_connection, jsonParser.error_alert_close_btn);
			} else if (action.equals(SERVER_RESPONSE_ERROR)) {
				makeAlertDialog(jsonParser.error_default, jsonParser.error_alert_close_btn);
			}

		}
	}

	/**
	 * Built as a field initialiser, so it runs on the thread that creates the activity. Code 301
	 * uses arg1 as an index into socialCPIListArray and applies the same network, completion and
	 * point checks as the list path, but passes no reward items.
	 */
	public Handler socialHandler = new Handler() {
		public void handleMessage(Message msg) {
			int index = msg.arg1;

			switch (msg.what) {
			case 301: // social CPI item clicked
				boolean isPoint = jsonParser.GetIsPointEnable();

				// no network failed
				if (APConfigHelper.getNetworkState(context)) {
					// A completed social campaign gets a short toast instead of opening.
					if (!socialCPIListArray.get(index).getIsComplete()) {
						if (!isPoint) {
							requestOpenWebviewBridge(socialCPIListArray.get(index).getCampaignName(), socialCPIListArray.get(index).getCampaignType(),
									socialCPIListArray.get(index).getCampaignRewardInfo(), socialCPIListArray.get(index).getCampaignInfo(), socialCPIListArray
											.get(index).getLinkedUrl(), isPoint, socialCPIListArray.get(index).getBadgeTypeNew(), socialCPIListArray.get(index)
											.getIsSNSType(), socialCPIListArray.get(index).getPopupMessage(), null);
						}
					} else {
						Toast.makeText(context, jsonParser.error_campaign_complete_msg, Toast.LENGTH_SHORT).show();

					}
				} else
					makeNetworkAlertDialog(jsonParser.error_network_connection, jsonParser.error_alert_close_btn);
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();

		Log.d(TAG, "onResume : offerwall activity");

		// On a restore every view field is null, so the activity closes before anything reads
		// them.
		if (app_restart) {
			csLog.write_cs_log("app_restart : close native offerwall", context);
			finish();
		} else {
			makeLoadingDialog(context);

			campaignListArray = offerwallSDKInstance.getCampaignListArray();

			// Skips starting a task while the parameters report a download in progress; the
			// loading dialog still closes when that download's success broadcast reaches
			// makeCampaignView.
			if (!params.isCampaignListDownloading()) {
				new ApGetCampaignListTask(campaignJsonUrl, true, context, null).execute();
			}
		}
	}

	/**
	 * Does nothing unless url is non-null, non-empty and free of "about:blank". The message is
	 * alertContent when non-empty, else content, and the title joins name and type with a space,
	 * e.g. "Quiz" and "CPE" give "Quiz CPE".
	 */
	private void requestOpenWebviewBridge(String campaignName, String campaignType, String rewardduration, String content, String url, boolean isPoint,
			int badgeType, boolean isSNSType, String alertContent, ArrayList<RewardItemInfo> rewardItemArray) {
		Intent intent = null;
		String message = "";

		if (url != null && !url.equals("") && !url.contains("about:blank")) {
			if (alertContent != null && alertContent.length() > 0) {
				message = alertContent;
			} else {
				message = content;
			}

			csLog.write_cs_log("requestOpenWebviewBridge : isPoint :" + isPoint, context);
			// When isPoint is true the intent stays null, and starting it below throws inside the
			// try, where it is ignored, so nothing opens.
			if (!isPoint) {
				intent = new Intent(context, ApBridgeActivity.class).putExtra("adpopcorn_link_url", url)
						.putExtra("adpopcorn_statusbar_h", statusBarHeight).putExtra("message", message).putExtra("title", campaignName + " " + campaignType)
						.putExtra("isPopiconMode", false).putExtra("isInlineMode", params.getIsDisableListButton()).putExtra("calledByOtherActivity", true)
						.putExtra("adpopcorn_bridge_trackingId", "").putParcelableArrayListExtra("rewardItem", rewardItemArray);

				intent.setFlags(Intent.FLAG_FROM_BACKGROUND);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			}

			try {
				AdPOPcornSDKVer2 apSdk = AdPOPcornLauncher.getAdPOPcornSDKVer2(this.context);
				// Tracking runs first inside the same try, so an exception from it also skips
				// starting the bridge.
				apSdk.tracking("open_bridge_from_offerwall", offerwallTrackingId);

				startActivityForResult(intent, BRIDGE_ACTIVITY);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Passes the campaign's key, auth, constructor, badge type, package and reward items to
	 * ApBridgeActivity_NT; the statusBarHeight parameter shadows the field, and the list click
	 * passes the field itself. The result comes back to onActivityResult under BRIDGE_ACTIVITY.
	 */
	private void requestOpenNativeBridge(ApListJsonArrayModel sampleData, int statusBarHeight, boolean isOpenSDK) {
		csLog.write_cs_log("requestOpenNativeBridge", context);
		startActivityForResult(
				new Intent(context, ApBridgeActivity_NT.class).putParcelableArrayListExtra("rewardItem", sampleData.getRewardItem())
						.putExtra("campaignKey", sampleData.getCampaignKey()).putExtra("auth", sampleData.getAuthKey())
						.putExtra("bridgeConstructor", sampleData.getBridgeConstructor()).putExtra("badgeType", sampleData.getBadgeTypeNew())
						.putExtra("packageName", sampleData.getPackageName()).putExtra("adpopcorn_statusbar_h", statusBarHeight)
						.putExtra("isInlineMode", params.getIsDisableListButton()).putExtra("isOfferWallExist", isOpenSDK).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
				BRIDGE_ACTIVITY);
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		Log.d(TAG, "onSaveInstanceState called!");

		savedInstanceState.putBoolean("app_restart", true);
	}

	/**
	 * Pages within one width of centre shrink to between 0.85 and 1 and fade from alpha 1 down to
	 * 0.5; pages further off get alpha 0. At position 0.1 the scale is 0.9 and alpha is 0.5 +
	 * (0.05 / 0.15) x 0.5 = 0.667; from 0.15 away on, scale stays 0.85 and alpha 0.5.
	 */
	public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
		private float MIN_SCALE = 0.85f;
		private float MIN_ALPHA = 0.5f;

		@Override
		public void transformPage(View view, float position) {
			int pageWidth = view.getWidth();
			int pageHeight = view.getHeight();

			if (position < -1) { // [-Infinity,-1)
									// This page is way off-screen to the left.
				view.setAlpha(0);
			} else if (position <= 1) { // [-1,1]
				// Modify the default slide transition to shrink the page as
										// well
				float scaleFactor = Math.max(
						MIN_SCALE, 1 - Math.abs(position));
				// The margins measure how much the shrink leaves each side, and the translation
				// moves the page back toward the centre by horzMargin - vertMargin / 2, in
				// opposite directions for left and right.
				float vertMargin = pageHeight * (1 - scaleFactor) / 2;
				float horzMargin = pageWidth * (1 - scaleFactor) / 2;
				if (position < 0)
					view.setTranslationX(horzMargin - vertMargin / 2);
				
				else
					view.setTranslationX(-horzMargin + vertMargin / 2);

				// Scale the page down (between MIN_SCALE and 1)
				view.setScaleX(scaleFactor);
				view.setScaleY(scaleFactor);

				// Fade the page relative to its size.
				view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
			} else { // (1,+Infinity]
						// This page is way off-screen to the right.
				view.setAlpha(0);
			}
		}
	}

	/**
	 * Rebuilds the dot row from scratch with one dot per social campaign, filled only at position;
	 * a position past the list end leaves every dot empty.
	 */
	private void markDotStyle(int position) {
		pageMarkLayout.removeAllViewsInLayout();

		for (int i = 0; i < socialCPIListArray.size(); i++) {
			ImageView imgView = new ImageView(context);
			// Right and bottom padding of 5 px spaces the dots and lifts them off the pager's
			// edge.
			imgView.setPadding(0, 0, 5, 5);

			if (i == position)
				imgView.setImageBitmap(dotFillImage);
			else
				imgView.setImageBitmap(dotEmptyImage);

			pageMarkLayout.addView(imgView);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		Log.d(TAG, "onRestart()");
	}

	@Override
	public void onBackPressed() {
		Log.d(TAG, "onBackPressed : offerwall activity");
		finish();
	}

	/**
	 * For each styler field still at 0, or an empty title, loads the value stored under its key in
	 * the "apStyler" preferences, so values set in code win over stored ones. Defaults are 0 and
	 * "", except EnableLogoImage, which defaults to 100.
	 */
	private void getCustomDesign() {

		SharedPreferences prefs = getSharedPreferences("apStyler", 0);

		if (AdPOPcornStyler.offerwall.BackgroundColor == 0) {
			AdPOPcornStyler.offerwall.BackgroundColor = prefs.getInt("styler_ow_topbarBgColor", 0x00000000);
		}

		if (AdPOPcornStyler.offerwall.BackgroundImage == 0) {
			AdPOPcornStyler.offerwall.BackgroundImage = prefs.getInt("styler_ow_topBarBgImg", 0x00000000);
		}

		if (AdPOPcornStyler.offerwall.TitleColor == 0) {
			AdPOPcornStyler.offerwall.TitleColor = prefs.getInt("styler_ow_topBarTextColor", 0x00000000);
		}

		if (AdPOPcornStyler.offerwall.Title.equals("")) {
			AdPOPcornStyler.offerwall.Title = prefs.getString("styler_ow_topBarText", "");
		}

		if (AdPOPcornStyler.offerwall.RefleshButtonImage == 0) {
			AdPOPcornStyler.offerwall.RefleshButtonImage = prefs.getInt("styler_ow_reflesh_btn_img", 0x00000000);
		}

		if (AdPOPcornStyler.offerwall.CloseButtonImage == 0) {
			AdPOPcornStyler.offerwall.CloseButtonImage = prefs.getInt("styler_ow_close_btn_img", 0x00000000);
		}

		if (AdPOPcornStyler.eventView.BackgroundColor == 0) {
			AdPOPcornStyler.eventView.BackgroundColor = prefs.getInt("styler_ev_topbarBgColor", 0x00000000);
		}

		if (AdPOPcornStyler.eventView.BackgroundImage == 0) {
			AdPOPcornStyler.eventView.BackgroundImage = prefs.getInt("styler_ev_topbarBgImg", 0x00000000);
		}

		if (AdPOPcornStyler.eventView.LogoImage == 0) {
			AdPOPcornStyler.eventView.LogoImage = prefs.getInt("styler_ev_topbarLogoImg", 0x00000000);
		}

		if (AdPOPcornStyler.eventView.ListButtonImage == 0) {
			AdPOPcornStyler.eventView.ListButtonImage = prefs.getInt("styler_ev_listButtonImg", 0x00000000);
		}

		if (AdPOPcornStyler.eventView.CloseButtonImage == 0) {
			AdPOPcornStyler.eventView.CloseButtonImage = prefs.getInt("styler_ev_closeButtonImg", 0x00000000);
		}

		if (AdPOPcornStyler.eventView.EnableLogoImage == 0) {
			AdPOPcornStyler.eventView.EnableLogoImage = prefs.getInt("styler_ev_enableLogoImg", 100);
		}

	}

	/**
	 * Merges stored values into the styler, then clears the preferences and writes every merged
	 * field back, so the next launch sees this run's values even after the static fields are
	 * reset.
	 */
	private void initCustomDesign() {
		getCustomDesign();

		SharedPreferences prefs = getSharedPreferences("apStyler", 0);
		SharedPreferences.Editor editor = prefs.edit();

		// The first commit applies the clear on its own; the puts below are saved by the second
		// commit.
		editor.clear();
		editor.commit();

		editor.putInt("styler_ow_topbarBgColor", AdPOPcornStyler.offerwall.BackgroundColor);
		editor.putInt("styler_ow_topBarBgImg", AdPOPcornStyler.offerwall.BackgroundImage);
		editor.putString("styler_ow_topBarText", AdPOPcornStyler.offerwall.Title);
		editor.putInt("styler_ow_topBarTextColor", AdPOPcornStyler.offerwall.TitleColor);
		editor.putInt("styler_ow_reflesh_btn_img", AdPOPcornStyler.offerwall.RefleshButtonImage);
		editor.putInt("styler_ow_close_btn_img", AdPOPcornStyler.offerwall.CloseButtonImage);

		editor.putInt("styler_ev_topbarBgColor", AdPOPcornStyler.eventView.BackgroundColor);
		editor.putInt("styler_ev_topbarBgImg", AdPOPcornStyler.eventView.BackgroundImage);
		editor.putInt("styler_ev_topbarLogoImg", AdPOPcornStyler.eventView.LogoImage);
		editor.putInt("styler_ev_listButtonImg", AdPOPcornStyler.eventView.ListButtonImage);
		editor.putInt("styler_ev_closeButtonImg", AdPOPcornStyler.eventView.CloseButtonImage);
		editor.putInt("styler_ev_enableLogoImg", AdPOPcornStyler.eventView.EnableLogoImage);

		editor.commit();

	}
	
	/**
	 * Locks the activity to the orientation it launched in and sets isLandscape for footer sizing.
	 * Landscape becomes sensor landscape when the SDK enables it and the API level allows, else
	 * fixed landscape; portrait is fixed portrait. Any other value locks nothing and leaves
	 * isLandscape false.
	 */
	private void setConfiguration() {
		Configuration config = this.getResources().getConfiguration();

		switch (config.orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			if (offerwallSDKInstance.isSensorLandscapeEnable()) {
				if (Build.VERSION.SDK_INT >= ANDROID_BUILD_GINGERBREAD)
					setRequestedOrientation(SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				else
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			isLandscape = true;
			break;
		case Configuration.ORIENTATION_PORTRAIT:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			isLandscape = false;
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Only a bridge result with RESULT_OK and a true offerWallFinish extra closes the wall;
		// any other result leaves it open for onResume to reload.
		if (requestCode == BRIDGE_ACTIVITY && resultCode == RESULT_OK && intent.getExtras().getBoolean("offerWallFinish", false)) {
			finish();
		}
	}
}
