/*
 * Carries the banner's built view to onBannerAdLoad, for the app to place on screen.
 */
package galnofen.android.bannerad;

import android.view.View;

public class BannerAdResponse {
    private final View bannerAdView;

    public BannerAdResponse(View bannerAdView) {
        this.bannerAdView = bannerAdView;
    }

    public View getBannerAdView() {
        return bannerAdView;
    }
}
