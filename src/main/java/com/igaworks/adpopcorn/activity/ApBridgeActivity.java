/*
 * Shows a campaign web page whose whole view is built in code: a vertical layout holding the
 * styled bar and a WebView below it. The link URL from the intent is loaded with a tracking id
 * added. Script on the page calls completeEvent and close through the "inApp" object. onDestroy
 * tells AdPOPcornSDK that the page closed, whichever of the close button, the list button, page
 * script or back finished it.
 */
package com.igaworks.adpopcorn.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.igaworks.adpopcorn.cores.AdPOPcornSDK;
import com.igaworks.adpopcorn.interfaces.AdPOPcornLauncher;
import com.igaworks.adpopcorn.style.AdPOPcornStyler;

/**
 * A campaign's web page: the page at "adpopcorn_link_url", under a top bar styled by
 * AdPOPcornStyler.eventView, with a list button (to the offerwall) unless "isInlineMode". The page
 * reports through "inApp": completeEvent() and close().
 */
public class ApBridgeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout page = new LinearLayout(this);
		page.setOrientation(LinearLayout.VERTICAL);
		LinearLayout bar = new LinearLayout(this);
		// A background image set in the style wins over a color; zero counts as unset, with dark
		// gray rgb(40, 40, 40) as the fallback.
		if (AdPOPcornStyler.eventView.BackgroundImage != 0) {
			bar.setBackgroundResource(AdPOPcornStyler.eventView.BackgroundImage);
		} else {
			bar.setBackgroundColor(AdPOPcornStyler.eventView.BackgroundColor != 0 ? AdPOPcornStyler.eventView.BackgroundColor : Color.rgb(40, 40, 40));
		}
		if (!getIntent().getBooleanExtra("isInlineMode", false)) {
			Button list = new Button(this);
			list.setText("List");
			list.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// After opening the offerwall, the page finishes so it does not stay beneath
					// it.
					AdPOPcornLauncher.openOfferWall(ApBridgeActivity.this);
					finish();
				}
			});
			bar.addView(list);
		}
		Button close = new Button(this);
		close.setText("Close");
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bar.addView(close);
		page.addView(bar);
		WebView web = new WebView(this);
		web.getSettings().setJavaScriptEnabled(true);
		final String url = getIntent().getStringExtra("adpopcorn_link_url");
		web.setWebViewClient(new WebViewClient() {
			// Only pages of the campaign page's own host stay here, beside the inApp bridge; any
			// other link opens outside the app.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String link) {
				String host = Uri.parse(link).getHost();
				// Returning false lets the WebView load the link itself. Hosts must match exactly,
				// so a subdomain opens outside.
				if (host != null && host.equals(Uri.parse(url).getHost())) {
					return false;
				}
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
				return true;
			}
		});
		web.addJavascriptInterface(this, "inApp");
		// Zero height with weight 1 lets the page fill all the height left below the bar.
		page.addView(web, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(page);
		// Both extra names are tried, this one first.
		String tracking = getIntent().getStringExtra("adpopocorn_bridge_tracking_id");
		if (tracking == null) {
			tracking = getIntent().getStringExtra("adpopcorn_bridge_trackingId");
		}
		if (url != null) {
			web.loadUrl(tracking != null && !url.contains("trackid=") ? url + (url.contains("?") ? "&" : "?") + "trackid=" + tracking : url);
		}
	}

	@JavascriptInterface
	public void completeEvent() {
		AdPOPcornSDK.onCompletedEvent();
	}

	@JavascriptInterface
	public void close() {
		finish();
	}

	@Override
	protected void onDestroy() {
		AdPOPcornSDK.onClosedAdPage();
		super.onDestroy();
	}
}
