/*
 * Builds a campaign's native page in code from intent extras: the title and description, a line
 * for each reward, a join-button image and the Join and Close buttons. Join opens the app or its
 * store page for app campaigns, or reports completion for others. Join, Close and back all end
 * with RESULT_OK, so the caller reads "offerWallFinish" to tell them apart. onDestroy reports the
 * close to AdPOPcornSDK in every case.
 */
package com.igaworks.adpopcorn.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.igaworks.adpopcorn.cores.AdPOPcornSDK;
import com.igaworks.adpopcorn.cores.jsonparser.RewardItemInfo;
import com.igaworks.adpopcorn.interfaces.APConstant;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A campaign's native page, built from "bridgeConstructor" ({"Title", "Description", ...}): its
 * rewards, and a join button, which for an app campaign (badge 6, 7) opens the app's
 * "packageName" when installed or its store page. It answers RESULT_OK with "offerWallFinish":
 * true once joined, which closes the offerwall too, or false when closed (back to the list).
 */
public class ApBridgeActivity_NT extends Activity {

	private void image(LinearLayout page, String path) {
		// The image is read through the class loader as a class-path resource. If it is not found,
		// no view is added and nothing fails.
		InputStream in = getClass().getClassLoader().getResourceAsStream(path);
		if (in != null) {
			ImageView view = new ImageView(this);
			view.setImageBitmap(BitmapFactory.decodeStream(in));
			page.addView(view);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JSONObject bridge;
		try {
			// A missing extra becomes the text "null", which fails to parse, so the page falls
			// back to an empty object and shows empty title and description.
			bridge = new JSONObject(String.valueOf(getIntent().getStringExtra("bridgeConstructor")));
		} catch (Exception e) {
			bridge = new JSONObject();
		}
		LinearLayout page = new LinearLayout(this);
		page.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText(bridge.optString("Title"));
		page.addView(title);
		TextView description = new TextView(this);
		description.setText(bridge.optString("Description"));
		page.addView(description);
		ArrayList<RewardItemInfo> rewards = getIntent().getParcelableArrayListExtra("rewardItem");
		for (int i = 0; rewards != null && i < rewards.size(); i++) {
			TextView reward = new TextView(this);
			// A reward named "Gold" with quantity 100 shows as "Gold x100".
			reward.setText(rewards.get(i).getName() + " x" + rewards.get(i).getQuantity());
			page.addView(reward);
		}
		final int badge = getIntent().getIntExtra("badgeType", 0);
		// Badges 6 and 7 get the app-campaign image; every other badge, including the default 0,
		// gets the event image.
		image(page, badge == 6 || badge == 7 ? APConstant.BRG_IMG.CPI_JOIN_BTN : APConstant.BRG_IMG.EVENT_JOIN_BTN);
		Button join = new Button(this);
		join.setText("Join");
		join.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				join(badge);
			}
		});
		page.addView(join);
		Button close = new Button(this);
		close.setText("Close");
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWith(false);
			}
		});
		page.addView(close);
		setContentView(page);
	}

	private void join(int badge) {
		String packageName = getIntent().getStringExtra("packageName");
		// Only an app badge with a package name takes this branch. Any other case, including badge
		// 6 without "packageName", reports completion to the SDK instead.
		if ((badge == 6 || badge == 7) && packageName != null) {
			Intent open = getPackageManager().getLaunchIntentForPackage(packageName);
			// A launch intent exists only when the app is installed; otherwise the store's details
			// page for that package is opened.
			startActivity(open != null ? open : new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id=" + packageName)));
		} else {
			AdPOPcornSDK.onCompletedEvent();
		}
		finishWith(true);
	}

	private void finishWith(boolean closeAll) {
		// The result is always RESULT_OK; only the boolean extra tells a join (true) from a close
		// (false).
		setResult(RESULT_OK, new Intent().putExtra("offerWallFinish", closeAll));
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back acts like Close, so the caller gets RESULT_OK with false rather than
		// RESULT_CANCELED.
		finishWith(false);
	}

	@Override
	protected void onDestroy() {
		// This runs however the page ends, so the SDK hears of every close, joined or not.
		AdPOPcornSDK.onClosedAdPage();
		super.onDestroy();
	}
}
