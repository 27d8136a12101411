/*
 * Tests the Amazon store plugin end to end, along with a takeover link that leads into the store's
 * recover handler. Before each test, amazonCatalogue sets up three Amazon items, installs the
 * store app package, starts the store, and waits until subscriptions reach the backend. Each test
 * then sets up payments on PurchasingManager, buys through VirtualStore, and reads callbacks in
 * order through next. Other tests cover ending the game straight after startup, and running with
 * the store app removed.
 */
package galnofen.android.virtualstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.PurchasingManager;

import android.webkit.WebView;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import galnofen.android.Galnofen;
import galnofen.android.GameActivity;
import galnofen.android.plugins.ProbePlugin;
import galnofen.android.core.method.MethodHandler;
import galnofen.android.core.method.MethodHandlerRegistry;
import galnofen.android.takeover.TakeoverAndBannerTest;
import galnofen.android.takeover.Takeovers;
import galnofen.android.virtualstore.impl.method.IapRecoverMethodHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class VirtualStoreTest extends StoreTestBase {

    @Before
    public void amazonCatalogue() throws Exception {
        // Reset first, because PurchasingManager's items and staged payments are static and would
        // otherwise carry over between tests.
        PurchasingManager.reset();
        PurchasingManager.addItem(new Item("com.game.gems100", Item.ItemType.CONSUMABLE, "$0.99", "100 gems"));
        // noads is the only entitled item, which is why a second purchase of it is refused and why
        // it alone is restored.
        PurchasingManager.addItem(new Item("com.game.noads", Item.ItemType.ENTITLED, "$1.99", "No ads"));
        PurchasingManager.addItem(new Item("com.game.vip", Item.ItemType.SUBSCRIPTION, "$4.99", "VIP"));
        // The store app package is installed before start; withoutTheStoreAppNothingIsBought
        // removes it and expects purchases to fail as "not ready".
        installApp("com.amazon.mas.test");
        startStore("amazoniap", new JSONObject());
        String installId = Galnofen.getDeviceId().getInstallId();
        await(() -> backend.subscriptions.containsKey(installId));
    }

    @Test
    public void aPaidPurchaseCompletesAndIsRecordedOnce() throws Exception {
        PurchasingManager.payNextPurchase();
        VirtualStore.purchase("noads", game.get());
        assertEquals("noads", packageId(next("complete")));
        assertEquals("com.game.noads", backend.purchases.get(0).getString("appStoreSku"));
        ProbePlugin probe = (ProbePlugin) Galnofen.getInstance().getPluginManager().getPlugin("probe");
        // The probe plugin is expected to see the SKU with the price 1.99 and the sign "$" as
        // separate parts of the item's "$1.99".
        assertTrue(probe.events.contains("purchaseComplete com.game.noads 1.99 $"));

        PurchasingManager.payNextPurchase();
        VirtualStore.purchase("noads", game.get());
        // The second noads buy fails as already entitled, and elsewhere has no SKU. Neither is
        // recorded, so the backend holds one purchase.
        assertEquals("ALREADY_ENTITLED", ((Exception) next("fail")[2]).getMessage());
        VirtualStore.purchase("elsewhere", game.get());
        assertTrue(((Exception) next("fail")[2]).getMessage().contains("has no sku"));
        assertEquals(1, backend.purchases.size());
    }

    @Test
    public void restoreListsOwnedPackagesAndSubscriptionsReachTheBackend() throws Exception {
        // All three packages are bought, each with a payment set up just before it.
        for (String id : new String[] { "noads", "gems100", "vipmonth" }) {
            PurchasingManager.payNextPurchase();
            VirtualStore.purchase(id, game.get());
            next("complete");
        }
        VirtualStore.restore();
        List<?> restored = (List<?>) next("restored")[1];
        // Of the three paid packages, only noads is expected back from restore.
        assertEquals(1, restored.size());
        assertEquals("noads", ((ProductPackage) restored.get(0)).getPackageId());

        stop();
        startStore("amazoniap", new JSONObject());
        String installId = Galnofen.getDeviceId().getInstallId();
        await(() -> backend.subscriptions.containsKey(installId));
        // After a restart, the first subscription reported for this install is expected to name
        // the vipmonth package.
        assertEquals("vipmonth", backend.subscriptions.get(installId).getJSONObject(0).getString("appSku"));
    }

    @Test
    public void endingTheGameRightAfterItsStartDropsTheBackendsAnswers() throws Exception {
        // The game started by the setup is stopped first. A fresh activity is then taken through
        // its whole lifecycle straight away, while its catalogue request is still on the way.
        stop();
        backend("galnofen-dev-key").setCatalogue(new JSONObject(CATALOGUE));
        Robolectric.buildActivity(GameActivity.class).setup().pause().stop().destroy();
        // Waiting for the catalogue request to reach the backend makes sure the answers arrive
        // only after the game has already ended.
        await(() -> backend.received.stream().anyMatch(request -> "vsCatalogue".equals(request.optString("method"))));
        long end = System.currentTimeMillis() + 2000;
        await(() -> System.currentTimeMillis() > end); // the answers come meanwhile, and nothing may throw
        // With the game destroyed, the SDK instance is expected to be cleared.
        assertNull(Galnofen.getInstance());
    }

    /** A web view whose page loads at once and ends where it was sent, as a takeover's link page. */
    @Implements(WebView.class)
    public static class ShadowLoadingWebView extends ShadowWebView {
        @Implementation
        protected void loadUrl(String url) {
            // Robolectric's page load callbacks run on the client before the URL is recorded, so
            // the client sees the page start and finish at once.
            performSuccessfulPageLoadClientCallbacks();
            super.loadUrl(url);
        }
    }

    @Test
    @Config(shadows = ShadowLoadingWebView.class)
    public void aTakeoversRecoverLinkReachesTheStore() throws Exception {
        // The real iapRecover handler is kept so the proxy registered below can forward every call
        // to it.
        MethodHandlerRegistry registry = Galnofen.getInstance().getGalnofenServices().getMethodHandlerRegistry();
        MethodHandler recover = registry.getMethodHandler("iapRecover");
        assertTrue(recover instanceof IapRecoverMethodHandler);
        List<String> invoked = new CopyOnWriteArrayList<String>();
        // The proxy forwards getMethod as well and so returns "iapRecover". The test relies on
        // registering under the same name replacing the original handler.
        registry.registerMethodHandler((MethodHandler) Proxy.newProxyInstance(MethodHandler.class.getClassLoader(), new Class<?>[] { MethodHandler.class },
                (proxy, method, args) -> {
                    // args is null for methods that take no arguments. For handleWebInvoke, the
                    // first argument is the params JSON, so the entry is the method name followed
                    // by that JSON.
                    invoked.add(method.getName() + (args != null ? " " + args[0] : ""));
                    return method.invoke(recover, args);
                }));
        backend.files.put("recover.png", TakeoverAndBannerTest.png(300, 200));
        backend.takeovers.put("recover", new JSONObject().put("takeoverId", "recover-1")
                .put("link", "galnofen+hmi://galnofen.io/iapRecover?params=" + android.net.Uri.encode("{\"actions\":[{\"consumePackages\":true}]}"))
                .put("images", new JSONArray().put(TakeoverAndBannerTest.image(300, 200, "recover.png"))));
        // The recover takeover was added after startup, so the list is asked for again and the
        // test then waits until the takeover is known.
        Galnofen.executeApi("takeoverList", null);
        await(() -> Takeovers.hasTakeover("recover"));
        Takeovers.loadTakeover("recover", null, null, game.get());
        await(() -> ShadowDialog.getLatestDialog() != null);
        // Clicking the image follows the takeover's link, which the shadow web view loads at once.
        TakeoverAndBannerTest.findImage(ShadowDialog.getLatestDialog()).performClick();
        await(() -> invoked.contains("handleWebInvoke {\"actions\":[{\"consumePackages\":true}]}"));
    }

    @Test
    public void withoutTheStoreAppNothingIsBought() throws Exception {
        stop();
        // With the store app package removed, the store is restarted and the purchase is expected
        // to fail as "not ready" even though a payment is set up.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.amazon.mas.test");
        startStore("amazoniap", new JSONObject());
        PurchasingManager.payNextPurchase();
        VirtualStore.purchase("noads", game.get());
        assertEquals("The store is not ready", ((Exception) next("fail")[2]).getMessage());
    }
}
