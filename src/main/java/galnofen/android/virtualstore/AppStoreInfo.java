package galnofen.android.virtualstore;

import galnofen.android.virtualstore.impl.data.IapAppStoreInfo;

/** What the app store says of a package: its local price. */
public class AppStoreInfo {
    private final IapAppStoreInfo info;

    public AppStoreInfo(IapAppStoreInfo info) {
        this.info = info;
    }

    /** Such as "$ 0.99"; null when the store gave no price. */
    public String getLocalPriceWithCurrency() {
        // Only the price decides on null. Currency and price are joined with one space: "$" and
        // "0.99" give "$ 0.99".
        return info.getLocalPrice() != null ? info.getLocalCurrency() + " " + info.getLocalPrice() : null;
    }
}
