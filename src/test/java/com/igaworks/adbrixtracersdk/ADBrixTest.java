/*
 * Checks ADBrix through scripted app calls run by AdSdkExample, whose Runner also runs the tests,
 * with Conscrypt off. The transcript lines starting with "< " and a request path are read as the
 * requests sent to the server. One long script covers sessions, refused and accepted connections,
 * delayed responses and demographics.
 */
package com.igaworks.adbrixtracersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import example.AdSdkExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.ConscryptMode;

/** ADBrix sessions, events, demographics and referral, as an app calls them (see AdSdkExample). */
@RunWith(AdSdkExample.Runner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ADBrixTest {

    @Test
    public void sessionsEventsDemographicsAndReferral() throws Exception {
        // The script opens and closes several sessions. Between "@refuse" and "@accept" a custom
        // event with three arguments is recorded, and one session runs while "@delay 10500" is in
        // force, ahead of an "@wait 11000".
        List<String> out = AdSdkExample.run(Arrays.asList("@referral ref-42 conv-7", "setAge [30]", "startSession", "buy [\"gems\", \"100\"]",
                "error [\"network\", \"timeout\"]", "firstTimeExperience [\"menu\"]", "retention [\"day2\"]", "viral [\"invite\"]",
                "custom [\"tutorial\", \"step1\"]", "setGender [1]", "setUserId [\"player-1\"]", "endSession", "startSession", "endSession",
                "@refuse", "startSession", "custom [\"shop\", \"open\", \"x\"]", "endSession", "@accept", "startSession", "endSession",
                "@delay 10500", "startSession", "custom [\"quest\", \"start\"]", "endSession", "@wait 11000", "@delay 0", "startSession", "endSession"));
        String all = String.join("\n", out);
        assertTrue(all, all.contains("< /v1/conversion/GetReferral: session/start() [launch 1, referral unknown"));
        // Takes the first tracking request; get() throws if none exists, which fails the test.
        // That request must carry all the first session's events, its start, the referral and the
        // user number.
        String tracking = out.stream().filter(l -> l.startsWith("< /v1/tracking:")).findFirst().get();
        for (String event : new String[] { "buy/gems(100)", "error/network(timeout)", "fte/menu()", "ret/day2()", "viral/invite()", "tutorial/step1()",
                "session/start()", "referral ref-42, user 1000" }) {
            assertTrue(tracking, tracking.contains(event));
        }
        assertTrue(all, all.contains("< /v1/tracking/SetUserDemographic: ") && all.contains("userId=player-1") && all.contains("age=30"));
        // The referral is fetched exactly once across all the sessions.
        assertEquals(all, 1, out.stream().filter(l -> l.contains("GetReferral")).count());
        // The event recorded while connections were refused must go out in the first session
        // started after "@accept".
        assertTrue(all, all.contains("> @accept\n> startSession\n< /v1/tracking: shop/open(x)"));
        // the events of a request that timed out go with the next session
        assertTrue(all, out.get(out.size() - 2).startsWith("< /v1/tracking: quest/start()"));
    }

    @Test
    public void theAdPOPcornLaunchersTrackingReachesADBrix() throws Exception {
        // Opening the offerwall inside an ADBrix session should produce an
        // adpopcorn/open_offerwall tracking event.
        String out = String.join("\n", AdSdkExample.run(Arrays.asList("startSession", "AdPOPcornLauncher.initAdPOPcorn",
                "AdPOPcornLauncher.setClientRewardListener [\"$listener\"]", "@wait 500", "AdPOPcornLauncher.openOfferWall", "@wait 500", "endSession")));
        assertTrue(out, out.contains("< /v1/tracking: adpopcorn/open_offerwall()"));
    }
}
