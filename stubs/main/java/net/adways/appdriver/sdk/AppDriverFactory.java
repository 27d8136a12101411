/*
 * Stand-in for AppDriver's factory: its offerwall screen is AppDriverPromotionActivity.
 */
package net.adways.appdriver.sdk;

import android.content.Context;

public class AppDriverFactory {
    public static Class<?> getPromotionClass(Context context) {
        return AppDriverPromotionActivity.class;
    }
}
