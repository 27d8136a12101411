/*
 * Stand-in for PartyTrack's install-referrer receiver: records the referrer in Track.calls.
 */
package it.partytrack.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Track.calls.add("referrer " + intent.getStringExtra("referrer"));
    }
}
