/*
 * Stand-in for the Samsung account sign-in screen: see SamsungIAPHelper.
 */
package galnofen.android.iap.samsung.impl.helper;

import android.app.Activity;
import android.os.Bundle;

public class SamsungAccountActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(SamsungIAPHelper.accountSignedIn ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
