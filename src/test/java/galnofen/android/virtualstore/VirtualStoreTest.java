package galnofen.android.virtualstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.PurchasingManager;

import java.util.List;

import galnofen.android.Galnofen;
import galnofen.android.plugins.ProbePlugin;
import galnofen.android.util.LinkHanlder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VirtualStoreTest extends StoreTestBase {

    @Before
    public void amazonCatalogue() throws Exception {
        PurchasingManager.reset();
        PurchasingManager.addItem(new Item("com.game.gems100", Item.ItemType.CONSUMABLE, "$0.99", "100 gems"));
        PurchasingManager.addItem(new Item("com.game.noads", Item.ItemType.ENTITLED, "$1.99", "No ads"));
        PurchasingManager.addItem(new Item("com.game.vip", Item.ItemType.SUBSCRIPTION, "$4.99", "VIP"));
        installApp("com.amazon.mas.test");
        startStore("amazoniap", new JSONObject());
        String installId = Galnofen.getDeviceId().getInstallId();
        await(() -> backend.subscriptions.containsKey(installId));
    }

    @Test
    public void catalogueByIdsAndSectionsWithStorePrices() throws Exception {
        VirtualStore.queryProducts("gems", "unknown");
        List<?> products = (List<?>) next("products")[1];
        assertEquals(1, products.size());
        assertEquals(ProductType.Consumable, ((Product) products.get(0)).getType());

        VirtualStore.queryProductPackages("gems100");
        ProductPackage gems = (ProductPackage) ((List<?>) next("packages")[1]).get(0);
        assertEquals(100, gems.getProductPackageBundles().get(0).getQuantity());
        assertEquals("gems", gems.getProductPackageBundles().get(0).getProduct().getProductId());
        assertEquals("$ 0.99", gems.getAppStoreInfo().getLocalPriceWithCurrency());

        VirtualStore.queryProductPackages(new ProductPackageQuery().sections("extras"));
        assertEquals(2, ((List<?>) next("packages")[1]).size());
        VirtualStore.queryProductPackages("unknown");
        assertTrue(((List<?>) next("packages")[1]).isEmpty());
    }

    @Test
    public void unpaidFailsAndPaidCompletesAndIsRecorded() throws Exception {
        VirtualStore.purchase("gems100", game.get());
        Object[] unpaid = next("fail");
        assertEquals("gems100", packageId(unpaid));
        assertEquals("FAILED", ((Exception) unpaid[2]).getMessage());
        assertTrue(backend.purchases.isEmpty());

        PurchasingManager.payNextPurchase();
        VirtualStore.purchase("noads", game.get());
        assertEquals("noads", packageId(next("complete")));
        assertEquals("com.game.noads", backend.purchases.get(0).getString("appStoreSku"));
        ProbePlugin probe = (ProbePlugin) Galnofen.getInstance().getPluginManager().getPlugin("probe");
        assertTrue(probe.events.contains("purchaseComplete com.game.noads 1.99 $"));

        PurchasingManager.payNextPurchase();
        VirtualStore.purchase("noads", game.get());
        assertEquals("ALREADY_ENTITLED", ((Exception) next("fail")[2]).getMessage());
        VirtualStore.purchase("elsewhere", game.get());
        assertTrue(((Exception) next("fail")[2]).getMessage().contains("has no sku"));
        assertEquals(1, backend.purchases.size());
    }

    @Test
    public void restoreListsOwnedPackagesAndSubscriptionsReachTheBackend() throws Exception {
        for (String id : new String[] { "noads", "gems100", "vipmonth" }) {
            PurchasingManager.payNextPurchase();
            VirtualStore.purchase(id, game.get());
            next("complete");
        }
        VirtualStore.restore();
        List<?> restored = (List<?>) next("restored")[1];
        assertEquals(1, restored.size());
        assertEquals("noads", ((ProductPackage) restored.get(0)).getPackageId());

        stop();
        startStore("amazoniap", new JSONObject());
        String installId = Galnofen.getDeviceId().getInstallId();
        await(() -> backend.subscriptions.containsKey(installId));
        assertEquals("vipmonth", backend.subscriptions.get(installId).getJSONObject(0).getString("appSku"));

        LinkHanlder.HmiLinkHandler link = new LinkHanlder.HmiLinkHandler(null, true, true, "takeover-1",
                Galnofen.getInstance().getGalnofenServices().getMethodHandlerRegistry());
        String recover = "galnofen+hmi://galnofen.io/iapRecover?params=" + android.net.Uri.encode("{\"actions\":[{\"consumePackages\":true}]}");
        assertTrue(link.handle(recover, "galnofen.io"));
        assertFalse(link.handle(recover, "elsewhere.example"));
        assertFalse(link.handle("galnofen+hmi://galnofen.io/noSuchMethod", "galnofen.io"));
    }

    @Test
    public void withoutTheStoreAppNothingIsBought() throws Exception {
        stop();
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.amazon.mas.test");
        startStore("amazoniap", new JSONObject());
        PurchasingManager.payNextPurchase();
        VirtualStore.purchase("noads", game.get());
        assertEquals("The store is not ready", ((Exception) next("fail")[2]).getMessage());
    }
}
