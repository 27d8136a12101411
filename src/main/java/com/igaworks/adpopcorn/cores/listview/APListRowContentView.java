/*
 * Builds one offerwall row in code: a square thumbnail loaded through APListImageDownloader, a
 * weighted column of texts, and either a badge bitmap or the campaign type as text. Sizes come
 * from the width and height passed to the constructor.
 */
package com.igaworks.adpopcorn.cores.listview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A row of the classic offerwall: thumbnail, name, condition and reward, and the type badge. */
public class APListRowContentView {
	private final Context context;
	private final int width;
	private final int height;

	public APListRowContentView(Context context, int width, int height) {
		this.context = context;
		this.width = width;
		this.height = height;
	}

	private TextView text(String value, float size, int color) {
		TextView view = new TextView(context);
		// A null value shows as an empty line rather than the text "null".
		view.setText(value != null ? value : "");
		view.setTextSize(size);
		view.setTextColor(color);
		return view;
	}

	public View makeListRowView(String imgUrl, String cName, String cInfo, String cReward, String cType, int badgeType, String tag, Bitmap icon,
			String linkUrl, boolean isComplete, int remainDay, int completeCount, String earnRewardString) {
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		// For example, a 720x1280 area gives a minimum row height of 160 px and a 120 px square
		// thumbnail.
		row.setMinimumHeight(height / 8);
		row.setTag(tag);
		ImageView thumb = new ImageView(context);
		// The floor of 1 keeps the thumbnail visible when width is under 6.
		int side = Math.max(width / 6, 1);
		row.addView(thumb, new LinearLayout.LayoutParams(side, side));
		APListImageDownloader.download(imgUrl, thumb);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.addView(text(cName, 16, Color.BLACK));
		texts.addView(text(cInfo, 13, Color.DKGRAY));
		// A completed campaign shows the earned-reward text in gray; otherwise the reward text
		// shows in blue.
		texts.addView(text(isComplete ? earnRewardString : cReward, 13, isComplete ? Color.GRAY : Color.rgb(0, 102, 204)));
		// A negative remainDay hides the countdown; 0 shows "D-0".
		if (remainDay >= 0) {
			texts.addView(text("D-" + remainDay, 12, Color.RED));
		}
		// Width 0 with weight 1 lets the texts take whatever width the thumbnail and the badge
		// leave.
		row.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		// A null icon shows the campaign type as gray text in place of the badge.
		if (icon != null) {
			ImageView badge = new ImageView(context);
			badge.setImageBitmap(icon);
			row.addView(badge);
		} else {
			row.addView(text(cType, 12, Color.DKGRAY));
		}
		return row;
	}
}
