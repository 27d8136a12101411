/*
 * Tests AdPOPcorn through scripts run by AdSdkExample and asserts substrings of the transcript.
 * The tests cover messages, offerwall screens, popicons, the classic factory API, rewards, error
 * cases and the bridge activities. Each script is prefixed with the popicon image, and most reuse
 * one install campaign. Some tests change the test package's metadata or phone permission before
 * playing. The web bridge test also builds ApBridgeActivity directly and inspects its WebView.
 */
package com.igaworks.adpopcorn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.igaworks.adpopcorn.activity.ApBridgeActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import example.AdSdkExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/** AdPOPcorn's jobs, as an app calls them (see AdSdkExample). */
@RunWith(AdSdkExample.Runner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AdPOPcornTest {
    /**
     * An install campaign for com.example.gamex. Its BridgeConstructor is a JSON string nested in
     * the campaign, giving the title "Game X" and description "Install it" that the native bridge
     * is expected to show. Its single reward item, Gem with quantity "100", is expected to show as
     * "Gem x100".
     */
    private static final String CAMPAIGN = "@campaign {\"CampaignKey\":\"c1\",\"CampaignName\":\"Install Game X\",\"CampaignInfo\":\"Install and open\","
            + "\"RewardInfo\":\"100 gems\",\"BadgeType\":7,\"BadgeTypeNew\":7,\"PackageName\":\"com.example.gamex\",\"RedirectURL\":\"http://live.adserver.example/c1\","
            + "\"PopiconImageURL\":\"http://live.adserver.example/files/popicon.png\","
            + "\"BridgeConstructor\":\"{\\\"Title\\\":\\\"Game X\\\",\\\"Description\\\":\\\"Install it\\\"}\","
            + "\"RewardItems\":[{\"ItemKey\":\"gem\",\"Name\":\"Gem\",\"Quantity\":\"100\"}]}";

    /** The campaigns' popicon image is on the server. */
    private static String play(String... lines) throws Exception {
        // The image line goes first so it precedes every line the test passes.
        List<String> all = new ArrayList<String>(Arrays.asList("@image popicon.png 80 80"));
        all.addAll(Arrays.asList(lines));
        return String.join("\n", AdSdkExample.run(all));
    }

    /**
     * Checks each fragment on its own and prints the whole transcript when one is missing.
     */
    private static void has(String out, String... parts) {
        for (String part : parts) {
            assertTrue(part + " not in\n" + out, out.contains(part));
        }
    }

    /**
     * The message is expected to be fetched and marked read with a receiver built from the media
     * key and the user number. The offerwall lists the SNS campaign (badge 111) under EVENT before
     * the install campaign.
     */
    @Test
    public void initShowsAndReadsMessagesAndTheOfferwallListsTheCampaigns() throws Exception {
        has(play("@message {\"ID\":\"m1\",\"From\":\"ops\",\"Title\":\"Welcome\",\"Body\":\"Gems for you\",\"Status\":\"1\",\"Time\":\"2026-12-13\"}", CAMPAIGN,
                "@campaign {\"CampaignKey\":\"s1\",\"CampaignName\":\"Coupon for friends\",\"CampaignInfo\":\"Share it\",\"RewardInfo\":\"5 gems\",\"BadgeType\":111,"
                        + "\"BadgeTypeNew\":111,\"IsSNSType\":true,\"RewardItems\":[]}",
                "AdPOPcornLauncher.setUsn [\"player-1\"]", "AdPOPcornLauncher.initAdPOPcorn", "AdPOPcornLauncher.setClientRewardListener [\"$listener\"]",
                "@wait 1500", "AdPOPcornLauncher.openOfferWall", "@wait 1500"),
                "GetMessageByReceiverEncode: msgReceiver=adpopcorn-media-key_player-1", "GetCampaignDataByEncodedQuery: mc=adpopcorn-media-key usn=player-1",
                "< screen ApOfferWallActivity_NT [EVENT, Coupon for friends, Share it, Max , 5 gems, +0, Install Game X, Install and open,", "ReadMessageEncode: msgReceiver=adpopcorn-media-key_player-1 msgId=m1");
    }

    @Test
    public void popiconShowsTheServersImageAndOpenBannerTheCampaignsPage() throws Exception {
        // without a view first: the launcher keeps the view that it was last given
        has(play(CAMPAIGN, "AdPOPcornLauncher.initAdPOPcorn", "AdPOPcornLauncher.setAdEventListener [\"$listener\"]",
                "AdPOPcornLauncher.setClientRewardListener [\"$listener\"]", "@wait 1000", "AdPOPcornLauncher.showPopicon", "@wait 1000",
                "param = AdPOPcornFactory.GetAdPOPcornParameter", "param.setMc [\"adpopcorn-media-key\"]", "param.setHashKey [\"adpopcorn-hash-key-01\"]",
                "sdk = AdPOPcornFactory.GetAdPOPcornSDK [\"$param\"]", "sdk.openBanner [\"c1\"]", "@wait 500"),
                "< listener Onpopicon_info[null, android.graphics.Bitmap@",
                "> sdk.openBanner [\"c1\"]\n< screen ApBridgeActivity [List, Close", "GetEventPageByEncodedQuery: mc=adpopcorn-media-key", "campaignkey=c1");
        // With a popicon view given, the popicon request is reported, and clicking it is expected
        // to open the native bridge for the campaign.
        has(play(CAMPAIGN, "AdPOPcornLauncher.initAdPOPcorn", "AdPOPcornLauncher.setAdEventListener [\"$listener\"]",
                "AdPOPcornLauncher.setClientRewardListener [\"$listener\"]", "@wait 1000", "AdPOPcornLauncher.showPopicon [\"$popicon\"]", "@wait 1500",
                "popicon.performClick", "@wait 1000"),
                "< listener OnRequestedGetPopicon[{getCode=", "< listener OnClickedPopicon[]", "< screen ApBridgeActivity_NT [Game X, Install it, Gem x100, Join, Close");
    }

    @Test
    public void classicApiOpensTheOfferwallAndGivesAPopCode() throws Exception {
        has(play(CAMPAIGN, "param = AdPOPcornFactory.GetAdPOPcornParameter", "param.setMc [\"adpopcorn-media-key\"]", "param.setHashKey [\"adpopcorn-hash-key-01\"]",
                "param.setUsn [\"player-2\"]", "sdk = AdPOPcornFactory.GetAdPOPcornSDK [\"$param\"]", "sdk.setEventListener [\"$listener\"]", "sdk.beginAdpopcorn",
                "@wait 1000", "sdk.showAdList", "@wait 1500", "sdk.setPopCodeEventListener [\"$listener\"]", "sdk.activePopcode [true]", "sdk.requestPopCode", "@wait 500",
                "icon = sdk.getPopiconView", "icon.performClick", "@wait 500", "@delay 3500", "sdk.requestPopCode", "@wait 3500"),
                "< listener OnRequestedGetPopicon[{getCode=1, getMessage=success, isSuccess=true}]", "< screen ApBridgeActivity [List, Close",
                "< screen ApOfferwallActivity [EVENT, Install Game X, Install and open, 100 gems]", "< listener GetPopcodeResult[true, 1, ",
                "< listener GetPopcodeResult[false, 100, , java.net.SocketTimeoutException");
    }

    @Test
    public void clientRewardsGivenTracerUserAndMarket() throws Exception {
        // Turns on the app-marketing flag in the test package's metadata, which the expected
        // MobileTracerEncode request relies on.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("cocos2dx.galnofen").applicationInfo.metaData
                .putBoolean("adPOPcorn_use_app_marketing", true);
        // an app without the phone-state permission gets no device id
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        // Two rewards with different RTIDs are pending. Both gives are expected to succeed with
        // code 1, and giving rt-1 again is expected to fail with code 1000 "no such reward". After
        // the user number and market change, onResume is expected to fetch pending rewards for
        // player-3.
        has(play("@reward {\"CampaignKey\":\"c0\",\"CampaignName\":\"Earlier offer\",\"ItemKey\":\"gem\",\"ItemName\":\"Gem\",\"RTID\":\"rt-1\",\"Quantity\":50}",
                "@reward {\"CampaignKey\":\"c2\",\"CampaignName\":\"Later offer\",\"ItemKey\":\"gem\",\"ItemName\":\"Gem\",\"RTID\":\"rt-2\",\"Quantity\":20}",
                "AdPOPcornLauncher.initAdPOPcorn", "AdPOPcornLauncher.setClientRewardListener [\"$listener\"]", "@wait 1000",
                // both rewards are given before the server answers either
                "@delay 1000", "item0.didGiveRewardItem", "item1.didGiveRewardItem", "@wait 1500", "@delay 0", "item0.didGiveRewardItem", "@wait 500",
                "AdPOPcornLauncher.setUsn [\"player-3\"]", "AdPOPcornLauncher.setMarketPlace [\"tstore\"]", "AdPOPcornLauncher.onResume", "@wait 500"),
                "< listener onGetRewardInfo[true, success, [{getCampaignKey=c0, getCampaignTitle=Earlier offer, getItemKey=gem, getItemName=Gem, getRTID=rt-1, getRewardQuantity=50}, ",
                "MobileTracerEncode: appKey=adpopcorn-media-key", "< listener onDidGiveRewardItemResult[true, success, 1, rt-1]",
                "< listener onDidGiveRewardItemResult[true, success, 1, rt-2]",
                "< listener onDidGiveRewardItemResult[false, no such reward, 1000, rt-1]",
                "GetPendingRewardItems: mc=adpopcorn-media-key usn=player-3");
    }

    /**
     * With no campaigns, the popicon request reports code 0 and the offerwall shows only its
     * header. A campaign query is also expected in the transcript.
     */
    @Test
    public void emptyListServerErrorAndMissingMediaKey() throws Exception {
        has(play("AdPOPcornLauncher.initAdPOPcorn", "AdPOPcornLauncher.setAdEventListener [\"$listener\"]",
                "AdPOPcornLauncher.setClientRewardListener [\"$listener\"]", "@wait 1000", "AdPOPcornLauncher.showPopicon [\"$popicon\"]", "@wait 1000",
                "AdPOPcornLauncher.openOfferWall", "@wait 1000", "@refuse", "AdPOPcornLauncher.showPopicon", "@wait 1000"),
                "< listener OnRequestedGetPopicon[{getCode=0, getMessage=campaignList ",
                "< screen ApOfferWallActivity_NT [EVENT, Galnofen]", "GetCampaignDataByEncodedQuery");
        // Removes the media key so the second script runs without it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("cocos2dx.galnofen").applicationInfo.metaData
                .remove("adPOPcorn_media_key");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("cocos2dx.galnofen").applicationInfo.metaData
                .remove("adPOPcorn_use_app_marketing");
        String withoutKey = play("AdPOPcornLauncher.initAdPOPcorn", "AdPOPcornLauncher.setClientRewardListener [\"$listener\"]", "@wait 500",
                "AdPOPcornLauncher.openOfferWall", "@wait 500");
        // Without the key, the init line is echoed with nothing after it, the campaign query
        // carries no parameters and pending rewards are asked for with mc=null. The offerwall
        // still opens empty.
        has(withoutKey, "> AdPOPcornLauncher.initAdPOPcorn\n", "GetCampaignDataByEncodedQuery:\n", "GetPendingRewardItems: mc=null", "< screen ApOfferWallActivity_NT [EVENT, Galnofen]");
    }

    /**
     * Clicking the install campaign on the offerwall opens the native bridge. Close shuts only the
     * bridge.
     */
    @Test
    public void nativeBridgeClosesBackAndItsJoinClosesTheOfferwall() throws Exception {
        String out = play(CAMPAIGN, "AdPOPcornLauncher.initAdPOPcorn", "AdPOPcornLauncher.setClientRewardListener [\"$listener\"]", "@wait 1000",
                "AdPOPcornLauncher.openOfferWall", "@wait 1000", "@click Install Game X", "@wait 500", "@click Close", "@wait 500");
        has(out, "< screen ApBridgeActivity_NT [Game X, Install it, Gem x100, Join, Close", "< closed ApBridgeActivity_NT");
        // The offerwall must stay open when the bridge is closed.
        assertFalse(out, out.contains("< closed ApOfferWallActivity_NT"));
        // Join is expected to start a market VIEW intent and then close the bridge and the
        // offerwall, in that order on consecutive lines.
        has(play(CAMPAIGN, "AdPOPcornLauncher.initAdPOPcorn", "AdPOPcornLauncher.setClientRewardListener [\"$listener\"]", "@wait 1000",
                "AdPOPcornLauncher.openOfferWall", "@wait 1000", "@click Install Game X", "@wait 500", "@click Join", "@wait 500"),
                "< started Intent { act=android.intent.action.VIEW dat=market://details/", "< closed ApBridgeActivity_NT\n< closed ApOfferWallActivity_NT");
    }

    @Test
    public void webBridgeFromARowAndFromOpenEventView() throws Exception {
        // A campaign with a LinkedURL opens the web bridge from its offerwall row, and
        // openEventView opens the same kind of screen.
        has(play("@campaign {\"CampaignKey\":\"c3\",\"CampaignName\":\"Visit our page\",\"CampaignInfo\":\"Open the page\",\"RewardInfo\":\"10 gems\",\"BadgeType\":3,"
                + "\"BadgeTypeNew\":3,\"LinkedURL\":\"http://live.adserver.example/c3\",\"RewardItems\":[]}", "AdPOPcornLauncher.initAdPOPcorn",
                "AdPOPcornLauncher.setClientRewardListener [\"$listener\"]", "@wait 1000", "AdPOPcornLauncher.openOfferWall", "@wait 1000", "@click Visit our page",
                "@wait 500", "@click Close", "@wait 500",
                "AdPOPcornLauncher.openEventView [\"http://live.adserver.example/event?e=1\", \"http://live.adserver.example/banner.png\"]", "@wait 500"),
                "> @click Visit our page\n< screen ApBridgeActivity [List, Close", "< closed ApBridgeActivity",
                "> AdPOPcornLauncher.openEventView [\"http://live.adserver.example/event?e=1\", \"http://live.adserver.example/banner.png\"]\n< screen ApBridgeActivity [List, Close");
        // The WebView is found as the second child of the first child of the content view. The
        // cast fails if that layout changes.
        WebView page = (WebView) ((ViewGroup) ((ViewGroup) Robolectric.buildActivity(ApBridgeActivity.class, new Intent().putExtra("adpopcorn_link_url", "http://x.example/p?a=1")
                .putExtra("adpopocorn_bridge_tracking_id", "t1").putExtra("isInlineMode", true)).setup().get().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        // The tracking id is appended as a trackid parameter after the link's own query, joined
        // with "&".
        assertEquals("http://x.example/p?a=1&trackid=t1", shadowOf(page).getLastLoadedUrl());
        // the page's own links stay beside the bridge; another host's open outside the app
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://x.example/next"));
        // A link to another host is taken over by the client and started as an outside activity
        // with that URL.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://other.example/"));
        assertEquals("http://other.example/", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // Without a link extra, the bridge loads nothing.
        page = (WebView) ((ViewGroup) ((ViewGroup) Robolectric.buildActivity(ApBridgeActivity.class).setup().get().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        assertNull(shadowOf(page).getLastLoadedUrl());
    }

    /**
     * Clicking the offerwall's footer row is expected to open the customer service screen, with
     * "launch offerwall" in the transcript.
     */
    @Test
    public void theOfferwallsFooterOpensTheCustomerServicePage() throws Exception {
        has(play(CAMPAIGN, "AdPOPcornLauncher.initAdPOPcorn", "AdPOPcornLauncher.setClientRewardListener [\"$listener\"]", "@wait 1000",
                "AdPOPcornLauncher.openOfferWall", "@wait 1000", "@click row 1", "@wait 500"),
                "< screen ApCSActivity_NT [", "launch offerwall");
    }
}
