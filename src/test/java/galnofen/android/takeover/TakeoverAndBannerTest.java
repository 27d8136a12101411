/*
 * Tests takeovers and banner ads against a backend loaded with generated PNG images and the JSON
 * that describes them. startGame fills the backend's files, takeovers and banners, and starts the
 * game with an API URL and appdriver plugin settings. It then registers App and waits until the
 * welcome takeover is known. App records each callback in events, shows every loaded takeover in
 * its built-in view, and asks for 728x90 banners at init. The virtual store tests also use the
 * static png, image and findImage helpers.
 */
package galnofen.android.takeover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;

import galnofen.android.Galnofen;
import galnofen.android.GalnofenException;
import galnofen.android.SdkTestBase;
import galnofen.android.bannerad.BannerAdCallback;
import galnofen.android.bannerad.BannerAdEvent;
import galnofen.android.bannerad.BannerAdResponse;
import galnofen.android.bannerad.BannerAds;
import galnofen.android.bannerad.BannerSize;
import galnofen.android.core.ui.GalnofenWebImageView;
import galnofen.android.downloadmanager.DownloadManager;
import galnofen.android.util.LinkHanlder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TakeoverAndBannerTest extends SdkTestBase {
    private final List<String> events = new CopyOnWriteArrayList<String>();
    private volatile BannerAdResponse banner;

    /** The game: shows every takeover in the built-in view and asks for 728x90 banners. */
    private class App implements TakeoverCallback, BannerAdCallback {
        public void onTakeoverRequestStart(TakeoverEvent e) {
            events.add("start " + e.getName());
        }

        public void onTakeoverLoad(TakeoverEvent e, TakeoverResponse response) {
            events.add("load " + e.getName() + " " + e.getCargo().optString("from"));
            // Showing the built-in view here is what puts up the dialog that the first test
            // inspects.
            response.showBuiltInView();
        }

        public void onTakeoverFail(TakeoverEvent e, GalnofenException ex) {
            events.add("fail " + e.getName() + " " + ex.getMessage());
        }

        public void onTakeoverDismiss(TakeoverEvent e) {
            events.add("dismiss " + e.getName());
        }

        public void onTakeoverRequestEnd(TakeoverEvent e) {
            events.add("end " + e.getName());
        }

        public void onBannerAdInit(BannerAdEvent e) {
            // The size is set at init, before any load. The expected "banner 728x90" shows that
            // this choice, and not the served image, ends up in the cargo.
            e.setBannerSize(BannerSize.Size728x90);
        }

        public void onBannerAdLoad(BannerAdEvent e, BannerAdResponse response) {
            banner = response;
            events.add("banner " + e.getCargo().optString("bannerSize"));
        }

        public void onBannerAdFail(BannerAdEvent e, GalnofenException ex) {
            events.add("bannerFail " + e.getName() + " " + ex.getMessage());
        }

        public void onBannerAdDismiss(BannerAdEvent e) {
            events.add("bannerDismiss " + e.getName());
        }
    }

    /**
     * ImageIO writes a blank RGB image of the given size as PNG, so the backend serves bytes that
     * can really be decoded.
     */
    public static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /**
     * The JSON for one image is its width and height plus a URL naming the file on the local test
     * backend.
     */
    public static JSONObject image(int width, int height, String file) throws Exception {
        return new JSONObject().put("width", width).put("height", height).put("url", "http://127.0.0.1:18080/files/" + file);
    }

    private void startGame() throws Exception {
        backend("galnofen-dev-key").files.put("welcome.png", png(300, 200));
        backend.files.put("small.png", png(320, 50));
        backend.files.put("wide.png", png(728, 90));
        // huge.png is listed but never put into files, so only the 300x200 image has bytes behind
        // it.
        backend.takeovers.put("welcome", new JSONObject().put("takeoverId", "welcome-1").put("link", "http://offers.example/welcome")
                .put("images", new org.json.JSONArray().put(image(300, 200, "welcome.png")).put(image(9000, 9000, "huge.png"))));
        backend.banners.put("bottom", new JSONObject().put("bannerId", "bottom-1")
                .put("images", new org.json.JSONArray().put(image(320, 50, "small.png")).put(image(728, 90, "wide.png"))));
        // The appdriver mediaId of 77 set here must come back as the MEDIA_ID extra on the
        // offerwall intent.
        startGame("{\"apiUrl\":\"http://127.0.0.1:18080/api\",\"plugins\":{\"appdriver\":{\"siteId\":5,\"siteKey\":\"key\",\"mediaId\":77}}}");
        Galnofen.setCallback(new App());
        // Waiting here means each test starts only after the takeover list has arrived from the
        // backend.
        await(() -> Takeovers.hasTakeover("welcome"));
    }

    @Test
    public void backendTakeoverShowsInTheBuiltInViewUntilItsLinkLeaves() throws Exception {
        startGame();
        assertFalse(Takeovers.hasTakeover("unknown"));
        Takeovers.loadTakeover("welcome", null, new JSONObject("{\"from\":\"menu\"}"), game.get());
        await(() -> events.contains("end welcome"));
        // The whole list is compared, so both the order of the callbacks and the absence of any
        // others are checked.
        assertEquals("[start welcome, load welcome menu, end welcome]", events.toString());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        GalnofenWebImageView view = findImage(dialog);
        await(() -> view.getDrawable() != null);

        // The private linkHandler field is read through reflection so the test can feed links to
        // it directly.
        Field links = GalnofenWebImageView.class.getDeclaredField("linkHandler");
        links.setAccessible(true);
        LinkHanlder.AbstractLinkHandler handler = (LinkHanlder.AbstractLinkHandler) links.get(view);
        // The takeover's own link returns false and leaves the dialog up. A market link returns
        // true and is expected to dismiss the takeover.
        assertFalse(handler.handle("http://offers.example/welcome", null));
        assertTrue(dialog.isShowing());
        assertTrue(handler.handle("market://details?id=some.game", null));
        await(() -> events.contains("dismiss welcome"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void anotherFilesPausedOrCancelledDownloadLeavesTheBannerLoading() throws Exception {
        // asked is counted down when the slow server receives the banner image request. answer
        // holds back the response until the test releases it, or for at most 10 seconds.
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch answer = new CountDownLatch(1);
        byte[] image = png(320, 50);
        // Port 0 lets the system pick a free port, which the test reads back with
        // getAddress().getPort().
        HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        slow.createContext("/", exchange -> {
            asked.countDown();
            try {
                answer.await(10, TimeUnit.SECONDS);
                exchange.sendResponseHeaders(200, image.length);
                exchange.getResponseBody().write(image);
            } catch (InterruptedException e) {
            }
            exchange.close();
        });
        slow.start();
        try {
            startGame();
            // The slow banner's only image is served by the slow server, so its load stays pending
            // until answer is released.
            backend.banners.put("slow", new JSONObject().put("bannerId", "slow-1").put("images", new org.json.JSONArray()
                    .put(image(320, 50, "slow.png").put("url", "http://127.0.0.1:" + slow.getAddress().getPort() + "/slow.png"))));
            BannerAds.loadBannerAd("slow", null, game.get());
            await(() -> asked.getCount() == 0);
            DownloadManager downloads = Galnofen.getDownloadManager();
            // An unrelated download is started, paused and cancelled while the banner image is
            // still pending; the banner load is expected to be unaffected.
            downloads.download("other.bin", "http://127.0.0.1:18080/files/small.png", null, null);
            downloads.pause("other.bin");
            downloads.cancel("other.bin");
            answer.countDown();
            await(() -> !events.isEmpty());
            // The expected size is the one App asked for, even though the only image served is
            // 320x50.
            assertEquals("[banner 728x90]", events.toString());
        } finally {
            // stop(0) shuts the server down without a grace period. It sits in finally so a failed
            // assertion does not leave the port bound.
            slow.stop(0);
        }
    }

    /**
     * The helper relies on the image view being the first child of the dialog's content view; any
     * other layout makes the cast throw.
     */
    public static GalnofenWebImageView findImage(Dialog dialog) {
        android.view.ViewGroup content = (android.view.ViewGroup) dialog.findViewById(android.R.id.content);
        return (GalnofenWebImageView) content.getChildAt(0);
    }

    @Test
    public void offerwallGoesThroughAppdriverAndOtherFeaturesFail() throws Exception {
        startGame();
        Takeovers.loadTakeover("wall", "offerwall", null, game.get());
        // This is checked without waiting, so the load callback is expected to run inside
        // loadTakeover. No cargo was passed, so from is empty and the event ends in a space.
        assertTrue(events.contains("load wall "));
        Intent wall = shadowOf(game.get()).getNextStartedActivity();
        assertEquals("net.adways.appdriver.sdk.AppDriverPromotionActivity", wall.getComponent().getClassName());
        assertEquals(77, wall.getIntExtra("MEDIA_ID", 0));
        // Pausing and resuming the game stands for coming back from the offerwall, after which a
        // dismiss is expected.
        game.pause().resume();
        assertTrue(events.contains("dismiss wall"));

        Takeovers.loadTakeover("clip", "video", null, game.get());
        // The video feature has no takeover for this name and is expected to fail at once with the
        // message shown.
        assertTrue(events.contains("fail clip No takeover clip for video"));
    }
}
