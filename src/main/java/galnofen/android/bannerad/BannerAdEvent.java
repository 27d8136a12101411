package galnofen.android.bannerad;

import org.json.JSONException;
import org.json.JSONObject;

/** One banner request; its cargo carries the banner size once set ("bannerSize"). */
public class BannerAdEvent {
    private final String name;
    private final JSONObject cargo;
    /**
     * Used when the app sets none; the cargo gets no "bannerSize" entry unless set.
     */
    private BannerSize bannerSize = BannerSize.Size320x50;

    public BannerAdEvent(String name, JSONObject cargo) {
        this.name = name;
        // A null cargo becomes an empty object so setBannerSize can always write.
        this.cargo = cargo != null ? cargo : new JSONObject();
    }

    public String getName() {
        return name;
    }

    public JSONObject getCargo() {
        return cargo;
    }

    public BannerSize getBannerSize() {
        return bannerSize;
    }

    /** Takes effect when set in onBannerAdInit, before the banner is built. */
    public void setBannerSize(BannerSize bannerSize) {
        this.bannerSize = bannerSize;
        try {
            // Example: 320 by 50 is stored as "320x50".
            cargo.put("bannerSize", bannerSize.getWidth() + "x" + bannerSize.getHeight());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
