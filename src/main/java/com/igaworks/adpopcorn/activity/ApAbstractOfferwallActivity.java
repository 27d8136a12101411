/*
 * Shows a scrollable list of campaigns loaded as JSON from a URL passed in the launching intent.
 * onCreate sizes a vertical root layout to the display minus padding, lets a subclass add the top
 * and bottom bars, then starts a background HTTP GET. The response comes back to the UI thread
 * through a Handler, which parses it and starts a second thread that queues one row message per
 * campaign; each row is built and appended on the UI thread. A row click builds an intent for
 * ApBridgeActivity and hands it to the subclass's openBridge hook, while style values are kept in
 * AdPOPcornStyler statics and the "apStyler" preferences.
 */
package com.igaworks.adpopcorn.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.igaworks.adpopcorn.cores.common.APConfigHelper;
import com.igaworks.adpopcorn.cores.common.APLog;
import com.igaworks.adpopcorn.cores.listview.APListImageDownloader;
import com.igaworks.adpopcorn.cores.listview.APListJsonParser;
import com.igaworks.adpopcorn.cores.listview.APListRowContentView;
import com.igaworks.adpopcorn.cores.listview.ApListJsonArrayModel;
import com.igaworks.adpopcorn.interfaces.AdPOPcornLauncher;
import com.igaworks.adpopcorn.style.AdPOPcornStyler;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

/**
 * Subclasses supply six hooks. topbar_h and bgLogo_h are read right after initOfferwallTopLayout,
 * so values set there decide the height and starting margin of the list area.
 */
public abstract class ApAbstractOfferwallActivity extends Activity {

	private final String ADPOPCORNHTTP_TAG = "ADPOPCORNHTTP_TAG";
	
	private final String LOG_TAG = "[ADPOPCORN]";
	
	/**
	 * Message codes for AdPOPcornListHandler. HttpThread sends its requestType as msg.what on
	 * success, so GET_ADLIST_DES doubles as the request type.
	 */
	private final static int GET_ERROR_DES = 0;

	private final static int GET_ADLIST_DES = 1;
	
	/**
	 * Queued once per campaign by the row thread. It carries the campaign model in msg.obj.
	 */
	private final static int MAKE_ROW_DES = 3;

	/**
	 * Static, so the last JSON body is shared by every instance of any subclass.
	 */
	protected static String responseString;

	private static int apiVersion = 0;

	protected int statusBarHeight;

	protected String offerwallTrackingId;

	private ScrollView scrollView;

	private LinearLayout linearLayout;

	protected LinearLayout parentLayout;

	/**
	 * Static and set in onCreate. refreshListView fetches from it again.
	 */
	protected static String campaignJsonUrl;

	protected APListJsonParser jsonParser;

	private ProgressDialog loadingProgress;

	protected AlertDialog dialogs;

	protected Context context;

	private APLog adPOPcornLog = new APLog();

	private AdPOPcornListHandler aListThreadHandler;

	private List<ApListJsonArrayModel> campaignListArray;

	protected int width;

	protected int height;

	protected int bgLogo_h;

	private View rowView;

	/**
	 * Debounce flag for row clicks. A click clears it, and a TimerTask sets it back on the Timer's
	 * own thread 1000 ms later.
	 */
	private boolean listClickable = true;

	/**
	 * A single Timer per activity, so every re-enable task runs on the same background thread.
	 */
	private Timer timer = new Timer();

	private TimerTask timerTask;

	protected int topbar_h;

	private APListRowContentView listRowContent;

	/**
	 * Static reference to the most recently created list activity, assigned in onCreate.
	 */
	public static Activity showAdListActivity;

	/**
	 * ptUserId and ssoid are appended to a campaign link only when the parser reports points as
	 * enabled.
	 */
	public static String ptUserId = "";

	public static String ssoid = "";

	/**
	 * Points at the list's ScrollView once onCreate has built it.
	 */
	public static View container;

	public static String pointUserInfoString;
	
	protected Intent receivedIntent;
	
	/**
	 * Runs on the UI thread from the handler. It swaps the loading layout for a fresh vertical
	 * LinearLayout of width by (height - topbar_h); with height 1190 and topbar_h 100 that gives
	 * 1090. It then parses the JSON, which leads to the row thread.
	 */
	private void callbackGetAdListJson(String jsonArrayString){
		
		responseString = jsonArrayString;

		linearLayout = new LinearLayout(context);
		LinearLayout.LayoutParams animlp2 = new LinearLayout.LayoutParams(width, height
				- topbar_h, 0);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setLayoutParams(animlp2);
		// Clears earlier rows so a refresh does not stack a second list under the first.
		scrollView.removeAllViewsInLayout();
		LinearLayout.LayoutParams is = (LinearLayout.LayoutParams) scrollView
				.getLayoutParams();
		// The loading state centres the area with a top margin. Once content arrives, the list
		// starts at the top.
		is.topMargin = 0;
		scrollView.setLayoutParams(is);
		scrollView.addView(linearLayout);

		makeMainContent(responseString);
	}

	/**
	 * Fills each styler field still at its unset value (0, or "" for Title) from the saved
	 * preferences. Values already set in code win over saved ones. Title is compared with equals,
	 * so it is expected to be non-null.
	 */
	private void getCustomDesign() {
		SharedPreferences aSp = getSharedPreferences("apStyler", MODE_PRIVATE);
		// offerwall
		if (AdPOPcornStyler.offerwall.BackgroundColor == 0) {
			AdPOPcornStyler.offerwall.BackgroundColor = aSp.getInt(
					"styler_ow_topbarBgColor", 0);
		}

		if (AdPOPcornStyler.offerwall.BackgroundImage == 0) {
			AdPOPcornStyler.offerwall.BackgroundImage = aSp.getInt(
					"styler_ow_topBarBgImg", 0);
		}

		if (AdPOPcornStyler.offerwall.TitleColor == 0) {
			AdPOPcornStyler.offerwall.TitleColor = aSp.getInt(
					"styler_ow_topBarTextColor", 0);
		}

		if (AdPOPcornStyler.offerwall.Title.equals("")) {
			AdPOPcornStyler.offerwall.Title = aSp
					.getString("styler_ow_topBarText", "");
		}

		if (AdPOPcornStyler.offerwall.RefleshButtonImage == 0) {
			AdPOPcornStyler.offerwall.RefleshButtonImage = aSp.getInt(
					"styler_ow_reflesh_btn_img", 0);
		}

		if (AdPOPcornStyler.offerwall.CloseButtonImage == 0) {
			AdPOPcornStyler.offerwall.CloseButtonImage = aSp.getInt(
					"styler_ow_close_btn_img", 0);
		}

		// event etc..
		if (AdPOPcornStyler.eventView.BackgroundColor == 0) {
			AdPOPcornStyler.eventView.BackgroundColor = aSp.getInt(
					"styler_ev_topbarBgColor", 0);
		}

		if (AdPOPcornStyler.eventView.BackgroundImage == 0) {
			AdPOPcornStyler.eventView.BackgroundImage = aSp.getInt(
					"styler_ev_topbarBgImg", 0);
		}

		if (AdPOPcornStyler.eventView.LogoImage == 0) {
			AdPOPcornStyler.eventView.LogoImage = aSp.getInt(
					"styler_ev_topbarLogoImg", 0);
		}

		if (AdPOPcornStyler.eventView.ListButtonImage == 0) {
			AdPOPcornStyler.eventView.ListButtonImage = aSp.getInt(
					"styler_ev_listButtonImg", 0);
		}

		if (AdPOPcornStyler.eventView.CloseButtonImage == 0) {
			AdPOPcornStyler.eventView.CloseButtonImage = aSp.getInt(
					"styler_ev_closeButtonImg", 0);
		}

		// Unlike the other keys, this one falls back to 100 when it is absent from the
		// preferences.
		if (AdPOPcornStyler.eventView.EnableLogoImage == 0) {
			AdPOPcornStyler.eventView.EnableLogoImage = aSp.getInt(
					"styler_ev_enableLogoImg", 100);
		}
	}

	/**
	 * Merges saved values into the styler first. It then wipes the preferences and writes back the
	 * twelve current values, six for the offerwall and six for the event view, so the file holds
	 * exactly these keys.
	 */
	private void initCustomDesign() {
		getCustomDesign();
		SharedPreferences.Editor ed = getSharedPreferences("apStyler",
				MODE_PRIVATE).edit();
		// The clear is committed before the puts, so keys from earlier runs that are not rewritten
		// below are dropped.
		ed.clear();
		ed.commit();

		// offerwall
		ed.putInt("styler_ow_topbarBgColor",
				AdPOPcornStyler.offerwall.BackgroundColor);
		ed.putInt("styler_ow_topBarBgImg",
				AdPOPcornStyler.offerwall.BackgroundImage);
		ed.putString("styler_ow_topBarText", AdPOPcornStyler.offerwall.Title);
		ed.putInt("styler_ow_topBarTextColor",
				AdPOPcornStyler.offerwall.TitleColor);
		ed.putInt("styler_ow_reflesh_btn_img",
				AdPOPcornStyler.offerwall.RefleshButtonImage);
		ed.putInt("styler_ow_close_btn_img",
				AdPOPcornStyler.offerwall.CloseButtonImage);
		// etc..
		ed.putInt("styler_ev_topbarBgColor",
				AdPOPcornStyler.eventView.BackgroundColor);
		ed.putInt("styler_ev_topbarBgImg",
				AdPOPcornStyler.eventView.BackgroundImage);
		ed.putInt("styler_ev_topbarLogoImg",
				AdPOPcornStyler.eventView.LogoImage);
		ed.putInt("styler_ev_listButtonImg",
				AdPOPcornStyler.eventView.ListButtonImage);
		ed.putInt("styler_ev_closeButtonImg",
				AdPOPcornStyler.eventView.CloseButtonImage);
		ed.putInt("styler_ev_enableLogoImg",
				AdPOPcornStyler.eventView.EnableLogoImage);

		ed.commit();
	}

	/**
	 * Created in onCreate on the main thread, so it is bound to the main looper. Messages from
	 * both worker threads are therefore handled where views may be touched.
	 */
	private class AdPOPcornListHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_ADLIST_DES:
				callbackGetAdListJson((String) msg.obj);
				adPOPcornLog.logging(LOG_TAG,
						"Get Campaign Info Success!!!", 3);

				// The list case returns early and skips super.handleMessage. The other cases fall
				// through to it.
				return;
			case MAKE_ROW_DES:
				makeRow((ApListJsonArrayModel) msg.obj);
				break;
			// Sent by HttpThread when the request or body read throws. The spinner is closed
			// before the subclass error hook runs.
			case GET_ERROR_DES:
				adPOPcornLog.logging(LOG_TAG, "ImageDownload Thread Exception",
						0);
				if (loadingProgress != null)
					loadingProgress.dismiss();
				doAfterRequestListError();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Performs one GET with 3000 ms connect and read timeouts. It reports back only through
	 * aListThreadHandler, so the handler must exist before start.
	 */
	class HttpThread extends Thread {
		private String url = "";
		private int requestType = 0;
		private String httpResponseString = "";
		private Message message;

		public HttpThread(String url, int requestType) {
			this.url = url;
			this.requestType = requestType;
		}

		@Override
		public void run() {
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet getMethod = new HttpGet(url);
				HttpParams httpParams = httpClient.getParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
				HttpConnectionParams.setSoTimeout(httpParams, 3000);
				// Reads the whole body as a string. The status code is not examined, so any body
				// that arrives is passed on as a success.
				httpResponseString = EntityUtils.toString(httpClient.execute(getMethod).getEntity());
				adPOPcornLog.logging(ADPOPCORNHTTP_TAG, new Throwable()
						.getStackTrace(), "HTTP JSON Response = "
						+ httpResponseString,

				3);

				message = new Message();
				message.what = this.requestType;
				message.obj = httpResponseString;
				aListThreadHandler.sendMessage(message);
			} catch (Exception ex) {
				adPOPcornLog.logging(ADPOPCORNHTTP_TAG, new Throwable()
						.getStackTrace(), ex.toString(),
						0);

				// The error message records the failed request type in arg1 and the exception in
				// obj.
				message = new Message();
				message.what = GET_ERROR_DES;
				message.arg1 = requestType;
				message.obj = ex;
				aListThreadHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Replaces any showing spinner with a new one. With network it shows a cancelable spinner over
	 * a transparent window. Without network it shows the closing alert instead. Exceptions are
	 * only logged.
	 */
	private void makeLoadingProgressDialog() {
		try {

			if (loadingProgress != null && loadingProgress.isShowing()) {
				loadingProgress.dismiss();
				loadingProgress = null;
			}

			if (loadingProgress == null)
				loadingProgress = new ProgressDialog(context);

			if (APConfigHelper.getNetworkState(context)) {
				loadingProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				loadingProgress.setMessage(jsonParser.noti_list_loading);
				loadingProgress.setCancelable(true);
				loadingProgress.getWindow().setBackgroundDrawable(
						new ColorDrawable(Color.TRANSPARENT));
				loadingProgress.show();
				aListThreadHandler.sendEmptyMessage(9);
			} else {
				// Dropping the reference makes the later dismiss checks in the handler, row thread
				// and onDestroy skip it.
				loadingProgress = null;
				makeAlertDialog(jsonParser.error_network_connection,
						jsonParser.error_alert_close_btn);
			}

		} catch (Exception e) {
			adPOPcornLog.logging(LOG_TAG, e.getStackTrace(), e.getMessage(),
					0);
		}
	}

	/**
	 * Replaces any showing alert. The dialog cannot be cancelled with back, and its single button
	 * both dismisses it and finishes the activity.
	 */
	public void makeAlertDialog(String msg, String close_btn_string) {
		adPOPcornLog.logging(LOG_TAG, "[BRIDGE] Error : " + msg, 0);

		if (dialogs != null && dialogs.isShowing()) {
			dialogs.dismiss();
			dialogs = null;
		}

		dialogs = new AlertDialog.Builder(context).setTitle("adPOPcorn")
				.setMessage(msg).setCancelable(false)
				.setNegativeButton(close_btn_string, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				}).show();
	}

	public void makeMainContent(String jsonData) {
		// The parser is a shared singleton, so the string must be set before adListJsonParser
		// reads it.
		jsonParser.setJsonString(jsonData);

		try {
			campaignListArray = jsonParser.adListJsonParser(context);
			// A null list shows the join-info alert. A JSONException is logged, closes the spinner
			// and runs the error hook.
			if (campaignListArray != null) {
				makeListContentsThread();
			} else
				makeAlertDialog(jsonParser.error_cannotJoinInfo,
						jsonParser.error_alert_close_btn);
		} catch (JSONException e) {
			adPOPcornLog.logging(LOG_TAG, e.getStackTrace(),
					"Error : cannot to get campaign list array from json parser \n"
							+ e.getMessage(), 0);
			if (loadingProgress != null)
				loadingProgress.dismiss();
			doAfterRequestListError();
		}
	}

	/**
	 * Walks the parsed list on a background thread, sleeping 200 ms before each row message. With
	 * 10 campaigns, the last row is queued about 2 s after start, so rows appear one by one
	 * instead of in a single blocking pass.
	 */
	private void makeListContentsThread() {
		new Thread() {
			ApListJsonArrayModel model = null;

			public void run() {
				try {
					for (int count = 0; count < campaignListArray.size(); count++) {
						sleep(200);

						model = campaignListArray
								.get(count);
						// obtainMessage reuses pooled messages. The model goes in obj for makeRow.
						aListThreadHandler
								.sendMessage(aListThreadHandler.obtainMessage(
										MAKE_ROW_DES, model));
					}

					// This runs once every row message has been queued, on the UI thread, since it
					// touches views. The rows are drawn by then: their messages come first.
					runOnUiThread(new Runnable() {
						public void run() {
							doAfterRequestList();
						}
					});

					// The spinner stays up until every row message has been queued.
					if (loadingProgress != null) {
						loadingProgress.dismiss();
					}
				} catch (InterruptedException e) {
					adPOPcornLog.logging(LOG_TAG,
							"Error : handler Exception", 0);
					e.printStackTrace();
				} catch (Exception e) {
					adPOPcornLog.logging(LOG_TAG, "Error : Exception", 0);
					e.printStackTrace();
				}
			}

		}.start();
	}

	/**
	 * Called on the UI thread after all rows have been queued.
	 */
	protected abstract void doAfterRequestList();

	/**
	 * Called after a failed request or a JSON parse error, once the spinner has been dismissed.
	 */
	protected abstract void doAfterRequestListError();

	/**
	 * Runs before initCustomDesign, so styler values set here are merged and persisted.
	 */
	protected abstract void initOfferwallAttr();

	/**
	 * Runs after parentLayout exists and before the scroll view is added, so anything it adds sits
	 * above the list.
	 */
	protected abstract void initOfferwallTopLayout();

	/**
	 * Runs after the list area is added, so its views sit below the list.
	 */
	protected abstract void initOfferwallBottomLayout();
	
	/**
	 * Receives the fully built bridge intent. Starting it is left to the subclass.
	 */
	protected abstract void openBridge(Intent bridgeParam);

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showAdListActivity = this;
		this.context = this;
		jsonParser = APListJsonParser.getAPListJsonParser();
		// Build.VERSION.SDK is the API level as a string, parsed here only for logging.
		apiVersion = Integer.valueOf(Build.VERSION.SDK);

		adPOPcornLog.logging(LOG_TAG, "ApAbstractOfferwall OnCreate()", 2);
		adPOPcornLog.logging(LOG_TAG, "Android Version : " + apiVersion, 3);

		receivedIntent = getIntent();
		// A null or empty URL makes showAdContent finish the activity.
		campaignJsonUrl = receivedIntent.getStringExtra("adpopcorn_json_list_url");
		statusBarHeight = receivedIntent.getIntExtra("adpopcorn_statusbar_h", 0);
		offerwallTrackingId = receivedIntent.getStringExtra("adpopcorn_offerwall_tracking_id");

		// Must be created before showAdContent starts HttpThread, which posts to it.
		aListThreadHandler = new AdPOPcornListHandler();
		APListImageDownloader.setContext(this);

		initOfferwallAttr();
		initCustomDesign();

		Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		
		if (defaultDisplay.getOrientation() == 0) {
			height = defaultDisplay.getHeight();
			width = defaultDisplay.getWidth();
		} else {
			height = defaultDisplay.getHeight();
			width = defaultDisplay.getWidth();
		}

		// uiOptions holds the styler's top padding. The four paddings are applied to the decor
		// view and subtracted from the usable size.
		int uiOptions = AdPOPcornStyler.offerwall.topPadding;
		int bottomPading = AdPOPcornStyler.offerwall.bottomPadding;
		int leftPading = AdPOPcornStyler.offerwall.leftPadding;
		int rightPading = AdPOPcornStyler.offerwall.rightPadding;
		getWindow().getDecorView().setBackgroundColor(0);
		getWindow().getDecorView().setPadding(leftPading, uiOptions,
				rightPading, bottomPading);

		// Example: a 720x1280 display with top and bottom padding 20, left and right 10, and a 50
		// px status bar gives width 700 and height 1280 - 40 - 50 = 1190.
		height = height - uiOptions - bottomPading;
		width = width - leftPading - rightPading;

		height = height - statusBarHeight;
		
		// A status bar height of 0 from the caller makes the window fullscreen.
		if (statusBarHeight == 0)
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// ROOT CONTAINER
		parentLayout = new LinearLayout(context);
		LinearLayout.LayoutParams linlp = new LinearLayout.LayoutParams(width,
				height);
		parentLayout.setOrientation(LinearLayout.VERTICAL);
		parentLayout.setBackgroundColor(Color.parseColor("#e7e7e7"));
		parentLayout.setLayoutParams(linlp);
		initOfferwallTopLayout();

		// list area, centered vertically until the list is loaded
		scrollView = new ScrollView(context);
		LinearLayout.LayoutParams animlp2 = new LinearLayout.LayoutParams(
				width, height - topbar_h, 0);
		// Centres the logo vertically while loading. Example: height 1190, topbar_h 100 and
		// bgLogo_h 200 give 545 - 100 = 445.
		animlp2.topMargin = ((height - topbar_h) / 2) - (bgLogo_h / 2);
		scrollView.setBackgroundColor(Color.parseColor("#e7e7e7"));
		scrollView.setLayoutParams(animlp2);
		parentLayout.addView(scrollView);
		container = scrollView;
			
		// ROOT CONTAINER BOTTOM
		initOfferwallBottomLayout();
		setContentView(parentLayout);
		
		/* show ad list logic */
		showAdContent(campaignJsonUrl);
		makeLoadingProgressDialog();
	}

	/**
	 * Empties the list, re-centres the margin from the layout height (height - topbar_h from
	 * onCreate), and repeats the spinner and fetch steps.
	 */
	protected void refreshListView() {

		scrollView.removeAllViewsInLayout();
		LinearLayout.LayoutParams is = (LinearLayout.LayoutParams) scrollView
				.getLayoutParams();
		is.topMargin = (is.height / 2) - (bgLogo_h / 2);

		makeLoadingProgressDialog();
		showAdContent(campaignJsonUrl);
	}

	private void showAdContent(String url) {

		// An empty or null URL logs an error and closes the activity instead of fetching.
		if (url != null && !url.equals("")) {

			adPOPcornLog.logging(LOG_TAG, "CampaignJsonUrl : \n " + url
					, 2);
			// A new row factory is created for each fetch, sized to the current width and height.
			listRowContent = new APListRowContentView(context, width, height);

			HttpThread newThread = new HttpThread(url, GET_ADLIST_DES);
			newThread.start();
		} else {
			adPOPcornLog.logging(LOG_TAG,
					"CampaignJsonUrl is null or empty string", 0);
			finish();
		}

	}

	/**
	 * Unpacks the model for setRowContents and passes null for the icon bitmap. snsType and the
	 * popup message are used only by the click handler.
	 */
	private void makeRow(ApListJsonArrayModel model) {
		 setRowContents(model.getImageUrl(),
		 model.getCampaignName(),
		 model.getCampaignInfo(),
		 model.getCampaignRewardInfo(),
		 model.getCampaignType(),
		 model.getBadgeType(),
		 model.getIsSNSType(),
		 model.getTag(),
		 null,
		 model.getLinkedUrl(),
		 model.getIsComplete(),
		 model.getPopupMessage(),
		 model.getRemainDay(),
		 model.getCompleteCount(),
		 model.getEarnRewardString());
	}


	/**
	 * Builds one row view through listRowContent and appends it to the layout made in
	 * callbackGetAdListJson. That layout exists by now, because row messages are only queued after
	 * parsing. The click listener captures the final parameters.
	 */
	private void setRowContents(String imgUrl,
								final String cName,
								final String cInfo,
								final String cReward,
								final String cType,
								final int badgeType, 
								final boolean snsType,
								final String tag, 
								Bitmap icon, 
								final String linkUrl,
								final boolean isComplete,
								final String popDes,
								final int remainDay,
								final int completeCount, 
								String earnRewardString) {

		if (listRowContent == null) {
			listRowContent = new APListRowContentView(context, width, height);
		}
		rowView = listRowContent.makeListRowView(imgUrl,
				cName, cInfo,
				cReward, cType,
				badgeType, tag,
				icon, linkUrl,
				isComplete, remainDay, completeCount, earnRewardString);

		rowView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A second click within one second of the first is ignored, even on a different
				// row, because the flag is shared.
				if (listClickable) {
					listClickable = false;
					final boolean isPointEnabled = jsonParser.GetIsPointEnable();
					if (APConfigHelper.getNetworkState(context)) {
						if (!isComplete) {
							if (isPointEnabled) {
								// With points enabled, the user id and sso id pair is appended as
								// two query parameters. For example, ptUserId "u1" and ssoid "s1"
								// add "&ptUserId=u1&ssoid=s1".
								final String addParam = "&ptUserId=" + ptUserId
										+ "&ssoid=" + ssoid;
								requestOpenBridge(cName,
										cType,
										cReward,
										cInfo,
										linkUrl + addParam,
										isPointEnabled,
										badgeType,
										snsType,
										popDes);
							} else {
								requestOpenBridge(cName,
										cType,
										cReward,
										cInfo,
										linkUrl,
										isPointEnabled,
										badgeType,
										snsType,
										popDes);
							}
						} else {
							// A completed campaign only shows a toast and does not open the
							// bridge.
							Toast.makeText(
									context,
									jsonParser.error_campaign_complete_msg,
									Toast.LENGTH_SHORT).show();
						}
					} else {
						makeAlertDialog(
								jsonParser.error_network_connection,
								jsonParser.error_alert_close_btn);
					}

					// re-enable clicks after one second
					timerTask = new TimerTask() {

						@Override
						public void run() {
							listClickable = true;
						}
					};
					// The timer runs regardless of which branch was taken above, so clicks are
					// always re-enabled after 1000 ms.
					timer.schedule(timerTask, 1000);
				}
			}
		});

		linearLayout.addView(rowView);
	}

	@Override
	protected void onResume() {
		// Refills any styler statics still unset from the saved preferences before the activity
		// becomes visible again.
		getCustomDesign();

		super.onResume();

		adPOPcornLog.logging(LOG_TAG, "[ApAbstractBridgeActivity] onResume()", 3);
	}

	private void requestOpenBridge(String cName,
								   String cType,
								   String cReward,
								   String cInfo,
								   String linkUrl,
								   boolean isPointEnable,
								   int badgeType,
								   boolean isSNSType,
								   String popDes) {
		
		// Links that are null, empty or contain "about:blank" are only logged and open nothing.
		if (linkUrl != null && !linkUrl.equals("")
				&& !linkUrl.contains("about:blank")) {

			adPOPcornLog.logging(LOG_TAG, "link url \n"
					+ linkUrl,
					3);

			String msgMessage = cInfo;

			// A non-empty popup description replaces the campaign info as the bridge message.
			if (popDes != null && popDes.length() > 0) {
				msgMessage = popDes;
			}

			Intent wr = null;
			if (isPointEnable) {
				// In the point branch the link already carries the user id and sso id pair from the
				// click handler. This branch also sends no bridge tracking id extra.
				wr = new Intent(this, ApBridgeActivity.class).putExtra(
						 "adpopcorn_link_url",
						 linkUrl)
						.putExtra( "adpopcorn_statusbar_h", statusBarHeight)
                        .putExtra("message", msgMessage)
                        .putExtra("title", cName + " " + cType)
						.putExtra("isPopiconMode", false)
						.putExtra("calledByOtherActivity", true);

				// setFlags replaces all flags, and addFlags then adds single-top, so both branches
				// carry exactly these two flags.
				wr.setFlags(Intent.FLAG_FROM_BACKGROUND);
				wr.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			} else {
				wr = new Intent(this,
						ApBridgeActivity.class)
						.putExtra("adpopcorn_link_url", linkUrl)
						.putExtra("adpopcorn_statusbar_h", statusBarHeight)
                        .putExtra("message", msgMessage)
                        .putExtra("title", cName + " " + cType)
						.putExtra("isPopiconMode", false)
						.putExtra("calledByOtherActivity", true)
						.putExtra("adpopcorn_bridge_trackingId", offerwallTrackingId);

				wr.setFlags(Intent.FLAG_FROM_BACKGROUND);
				wr.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			}

            // Tracking and opening share one try block, so a throw from tracking skips openBridge
            // and is only logged.
            try{
                AdPOPcornLauncher.getAdPOPcornSDKVer2(context).tracking("open_bridge_from_offerwall", offerwallTrackingId);
                openBridge(wr);
            }catch (Exception e){
                adPOPcornLog.logging(LOG_TAG, "open Bridge Error : " + e.getMessage(), 0);
            }
		} else {
			adPOPcornLog.logging(LOG_TAG, "[OFFERWALL] error - Webview.loadurl's parameter is set to null or empty string : "
					+ linkUrl,
					0);
		}
	}

	@Override
	protected void onDestroy() {
		// Showing dialogs are dismissed here so their windows do not outlive the activity.
		super.onDestroy();
		
		if (dialogs != null && dialogs.isShowing()) {
			dialogs.dismiss();
			dialogs = null;
		}
		if (loadingProgress != null && loadingProgress.isShowing()) {
			loadingProgress.dismiss();
			loadingProgress = null;
		}
	}

	/**
	 * Draws a shape twice, first filled with one colour and then outlined with a stroke in another
	 * colour and width.
	 */
	class CustomShapeDrawable extends ShapeDrawable {

		private final Paint fillpaint, // inside color
				strokepaint; // border color

		public CustomShapeDrawable(Shape s, int color, int stroke,
				int strokeWidth) {
			// must call super to set shape parameter
			super(s);
			// init paint attribute with fill color and set as default paint
			fillpaint = new Paint(this.getPaint());
			// fillpaint copies the drawable's own paint and only changes its colour. strokepaint
			// then copies fillpaint and switches to stroke style.
			fillpaint.setColor(color);
			// init paint for stroke with fill color
			strokepaint = new Paint(fillpaint);
			// set style and stroke width
			strokepaint.setStyle(Paint.Style.STROKE);
			strokepaint.setStrokeWidth(strokeWidth);
			// set stroke color
			strokepaint.setColor(stroke);
		}

		@Override
		protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
			// use the paint prepared in constructor
			shape.draw(canvas, fillpaint); // draw inside
			// The stroke is drawn after the fill, so the border sits on top of the interior.
			shape.draw(canvas, strokepaint); // draw stroke
		}
	}

}
