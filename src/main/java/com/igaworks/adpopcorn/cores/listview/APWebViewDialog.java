/*
 * Shows a web page in a full-window dialog. The caller sets the URL with SetHttpUrl before showing
 * the dialog; onCreate then sizes a LinearLayout to the display and builds the WebView in
 * setWebview, or dismisses at once when no URL was set. The WebView runs JavaScript and registers
 * an inner bridge object under the name inApp. Its client keeps links on the current URL's host
 * inside the view and sends all others to an external ACTION_VIEW activity. Back walks the WebView
 * history before closing, and changeUrl rebuilds the WebView with the current URL, which the
 * bridge can replace through setRedirectUrl.
 */
package com.igaworks.adpopcorn.cores.listview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.igaworks.adpopcorn.activity.ApOfferwallActivity;
import com.igaworks.adpopcorn.cores.AdPOPcornSDK;
import com.igaworks.adpopcorn.cores.common.APLog;

import java.lang.ref.WeakReference;

public class APWebViewDialog extends Dialog implements DialogInterface.OnDismissListener {

	private APLog aplog = new APLog();

	private Context mContext = null;

	private String mHttpUrl = null;

	/**
	 * Held weakly; the layout added in setWebview holds the strong reference while the view is
	 * shown. Methods that call get() assume setWebview has already run.
	 */
	private WeakReference<WebView> webView;
	private ProgressDialog webViewProgressDialog;
	LinearLayout linearLayout;

	/**
	 * Self reference; onStop clears it after dismissing, so later onStop calls skip the dismiss.
	 */
	private APWebViewDialog dialog = null;

	private int width, height;

	private final String ADPOPCORNHTTP_TAG = "ADPOPCORNHTTP_TAG";
	private String logMessage;

	/**
	 * Static, so the last page-start URL seen by any instance is shared by all of them.
	 */
	private static String dynamicWebUrl = null;

	/**
	 * The second argument is not stored; each constructor only keeps the context and the self
	 * reference.
	 */
	public APWebViewDialog(Context context, AdPOPcornSDK adPOPcornSDK) {
		super(context);
		mContext = context;
		dialog = this;
	}
	
	public APWebViewDialog(Context context, ApOfferwallActivity activity) {
		super(context);
		mContext = context;
		dialog = this;
	}

	public APWebViewDialog(Context context) {
		super(context);
		mContext = context;
		dialog = this;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the WebView history. Only when none is left does it dismiss the
		// dialog, then it falls through to the default key handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.get().canGoBack()) {
			webView.get().goBack();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				this.dismiss();
				this.finalize();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Must be called before the dialog is shown; onCreate reads it and dismisses when it is null
	 * or empty.
	 */
	public void SetHttpUrl(String _mHttpUrl) {
		mHttpUrl = _mHttpUrl;
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (webViewProgressDialog != null)
			webViewProgressDialog.dismiss();
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}

		aplog.logging("[ADPOPCORN]", "[WVD] WebView onStop", 0);
	}

	/**
	 * Calls awake() on the page's window.ap_cores object by loading a javascript: URL into the
	 * current WebView.
	 */
	public void awake() {
		logMessage = "adPOPCornHttpDialog awake";
		aplog.logging(ADPOPCORNHTTP_TAG, logMessage, 3);

		webView.get().loadUrl("javascript:window.ap_cores.awake();");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		aplog.logging("[ADPOPCORN]", "[WVD] OnCreate!! ", 3);


		Display display = ((WindowManager) this.mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		this.getWindow()
		.setBackgroundDrawable(new ColorDrawable(0));

		// The context is cast to Activity, so the dialog must be created with an Activity context;
		// that activity is locked to portrait.
		Activity activity = (Activity) this.mContext;
		if(activity != null)
			activity.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		
		// requestWindowFeature has to come before any content is set, which setWebview only does
		// at its end.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (display.getOrientation() == 0) {
			height = display.getHeight();
			width = display.getWidth();
		} else {
			height = display.getHeight();
			width = display.getWidth();
		}
		linearLayout = new LinearLayout(mContext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height, 0);  
		linearLayout.setLayoutParams(params);

		// With no URL, the dialog closes before any WebView exists, so webView stays null.
		if (mHttpUrl == null || mHttpUrl.length() == 0)
			dialog.dismiss();
		else {
			setWebview();
		}
		this.setOnDismissListener(this);
	}

	private void setWebview() {
		// On a rebuild, the previous WebView is taken out of the layout before a new one replaces
		// the weak reference.
		if (webView != null)
			linearLayout.removeView(webView.get());
		WebView view = new WebView(mContext);
		webView = new WeakReference<WebView>(view);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height, 0);
		webView.get().setLayoutParams(params);
		webView.get().setHorizontalScrollBarEnabled(false);
		webView.get().setVerticalScrollBarEnabled(false);

		webView.get().setBackgroundColor(Color.WHITE);

		webView.get().setWebViewClient(new AdPOPcornWebViewClient());
		webView.get().setWebChromeClient(new AdPOPcornWebChromeClient());
		// Page scripts reach the bridge as window.inApp; it uses the context given to the dialog.
		webView.get().addJavascriptInterface(
				new AndroidBridgeEventHandler(mContext), "inApp");

		if (APLog.GetLogStatus() == true) {
			webView.get().loadUrl(mHttpUrl);
		}
		else {
			webView.get().loadUrl(mHttpUrl);
		}




		webView.get().getSettings().setJavaScriptEnabled(true);
		//javascript 새창허용
		webView.get().getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.get().getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

		aplog.logging("[ADPOPCORN]", "[WVD] open webView by link url : " + mHttpUrl, 3);

		webView.get().setWebViewClient(new AdPOPcornWebViewClient());
		
		logMessage = "adPOPCornHttpDialog HTTP URL = " + mHttpUrl;
		aplog.logging(ADPOPCORNHTTP_TAG, logMessage, 3);
		// setContentView runs on every build, so changeUrl also installs the layout again as the
		// dialog content.
		linearLayout.addView(view, 0);
		setContentView(linearLayout);
	}

	/**
	 * Broadcasts an intent with the action string below, then dismisses the dialog.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			Intent intent = new Intent("com.IGAWorks.AdPOPcorn");
			mContext.sendBroadcast(intent);
			logMessage = "adPOPCornHttpDialog callback is called by button";
			Log.i(ADPOPCORNHTTP_TAG, logMessage);
			dismiss();
		}		
	};

	@Override
	public void onDismiss(DialogInterface dialog) {

	}

	/**
	 * Hands the link to whichever activity handles ACTION_VIEW for it; the dialog stays open.
	 */
	public void showAdPage(String _link) {
		aplog.logging("[ADPOPCORN]", "[WVD] open web browser by link url : "
				+ _link, 2);

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(_link));
		mContext.startActivity(intent);
	}

	/**
	 * watch this dialog redirect web address changing
	 */
	private class AdPOPcornWebViewClient extends WebViewClient {
		public AdPOPcornWebViewClient() {
		}

		public String GetDynamicWebUrl() {
			return dynamicWebUrl;
		}


		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Only pages of the ad page's own host stay in this view, which holds the inApp
			// bridge; any other link opens outside the app.
			String host = Uri.parse(url).getHost();
			// A URL with no host, such as a mailto: or javascript: string, has a null host and is
			// also sent out. The check reads mHttpUrl at call time, so after setRedirectUrl the
			// new URL's host decides.
			if (host != null && host.equals(Uri.parse(mHttpUrl).getHost())) {
				view.loadUrl(url);
			} else {
				showAdPage(url);
			}
			// Returns true in both branches, since the URL was either loaded by the view itself or
			// handed off.
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			aplog.logging("[ADPOPCORN]", "[WVD] WebPage Loading Error", 0);
		}
		
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Records every page start, including in-view redirects, into the static field that
			// GetDynamicWebUrl returns.
			dynamicWebUrl = url;

		}
	}

	private class AdPOPcornWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);

		}

	}

	/**
	 * Its methods are called from page scripts through the inApp name; alert shows a
	 * non-cancelable dialog whose two buttons each only dismiss it.
	 */
	private class AndroidBridgeEventHandler {

		private Context context = null;
		public AndroidBridgeEventHandler(Context _context) {
			this.context = _context;
		}
		public void alert(String message) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("adPOPcorn");
			builder.setMessage(message);
			builder.setCancelable(false);
			builder.setNegativeButton("닫기",
					new DialogInterface.OnClickListener() {
				public void onClick(
						DialogInterface dialog,
						int whichButton) {
					dialog.dismiss();
				}
			}
					);
			builder.setPositiveButton("확인",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			}
					);
			builder.show();
		}

		/**
		 * Only stores the URL: nothing reloads until changeUrl rebuilds the WebView, and from then
		 * on the client's host check compares against it.
		 */
		public void setRedirectUrl(String url) {
			mHttpUrl = url;
		}

		/**
		 * The same external hand-off as the dialog's showAdPage, but through the bridge's context
		 * and without logging.
		 */
		public void showAdPage(String url) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri
					.parse(url));
			context.startActivity(intent);
		}

		public void throwError(String error) {
			aplog.logging("[ADPOPCORN]", "[WVD] error : "
					+ error, 0);
		}

	}

	/**
	 * Does nothing until setWebview has run once, because webView stays null before that.
	 */
	public void changeUrl() {
		if (webView != null)
			setWebview();
	}

	public void showAdWebBrowser(String _link) {
		AndroidBridgeEventHandler eventHandler = new AndroidBridgeEventHandler(
				mContext);
		eventHandler.showAdPage(_link);

	}
}
