/*
 * Stand-in for AppDriver's offerwall screen: an empty screen, closed with the back button.
 */
package net.adways.appdriver.sdk;

import android.app.Activity;

public class AppDriverPromotionActivity extends Activity {
}
