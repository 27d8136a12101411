/*
 * Stand-in for AppDriver's offerwall view: an empty view that records what it is asked to show in
 * AppDriverTracker.calls.
 */
package net.adways.appdriver.sdk;

import android.app.Activity;
import android.widget.FrameLayout;

public class AppDriverPromotionLayout extends FrameLayout {
    private int promotionId;

    public AppDriverPromotionLayout(Activity activity) {
        super(activity);
    }

    public void setPromotionId(int promotionId) {
        this.promotionId = promotionId;
    }

    public void showPromotionView(int mediaId, String identifier) {
        AppDriverTracker.calls.add("promotion " + mediaId + " " + identifier + " " + promotionId);
    }
}
