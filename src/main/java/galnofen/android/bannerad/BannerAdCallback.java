package galnofen.android.bannerad;

import galnofen.android.GalnofenException;
import galnofen.android.core.callback.GalnofenCallback;

public interface BannerAdCallback extends GalnofenCallback {
    /** Before the banner is built: the place to set its size. */
    void onBannerAdInit(BannerAdEvent event);

    void onBannerAdLoad(BannerAdEvent event, BannerAdResponse response);

    /**
     * Called on a failed request, an exception while sending, or an image that fails to load.
     */
    void onBannerAdFail(BannerAdEvent event, GalnofenException e);

    /** The banner's view left the screen. */
    void onBannerAdDismiss(BannerAdEvent event);
}
