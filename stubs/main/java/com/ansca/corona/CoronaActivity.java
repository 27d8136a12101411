/*
 * Stand-in for the Corona SDK host (a whole host program that cannot be had here): only what the
 * plugin calls. See CoronaEnvironment.
 */
package com.ansca.corona;

import android.app.Activity;
import android.os.Bundle;

/** Corona's activity: the current one is CoronaEnvironment's. */
public class CoronaActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CoronaEnvironment.activity = this;
    }

    @Override
    protected void onDestroy() {
        CoronaEnvironment.exit();
        CoronaEnvironment.activity = null;
        super.onDestroy();
    }
}
