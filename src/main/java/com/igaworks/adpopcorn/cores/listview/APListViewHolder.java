/*
 * Holds references to the parts of one offerwall row, plus its cached view, position and badge
 * type, as public fields with no logic. Nothing is set at construction, so every field stays null
 * or 0 until the row builder fills it.
 */
package com.igaworks.adpopcorn.cores.listview;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/** The views of one offerwall row, kept with the row for reuse. */
public class APListViewHolder {
	public LinearLayout listRowLinearLayout, ivLinearLayout, completeLayout, socialFriendLayout, socialD_dayLayout, typeLinearLayout, infoLayout;
	public RelativeLayout socialLayout;
	public ImageView couponBadgeImageView, thumbImageView, badgeIv, arrowIv;
	public TextView campaignNameText, campaignInfoText, campaignRewardInfo1, campaignRewardText, friendText, d_dayText, completeTv1, completeTv2;
	public View cached_view;
	public int position;
	public int badgeType;
}
