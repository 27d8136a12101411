/*
 * Takes purchases, price queries and restores through the Samsung and Fortumo store plugins, each
 * started by startStore with its own plugin settings. Before each buy, the test sets up the items
 * and the next payment outcome on SamsungIAPHelper, or on Fortumo and FortumoPaymentActivity.
 * Results are read in order through next, which also answers the screens the store starts for a
 * result.
 */
package galnofen.android.virtualstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fortumo.android.Fortumo;
import com.fortumo.android.FortumoPaymentActivity;

import java.util.List;

import galnofen.android.Galnofen;
import galnofen.android.extensions.VirtualStoreModule;
import galnofen.android.iap.samsung.impl.helper.SamsungIAPHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorePluginsTest extends StoreTestBase {

    private void buy(String packageId) throws Exception {
        VirtualStore.purchase(packageId, game.get());
    }

    /**
     * Every item costs 0.99 in USD, and the price query expects these two parts to be joined as
     * "USD 0.99".
     */
    private static JSONObject samsungItem(String id, String type) throws Exception {
        return new JSONObject().put("mItemId", id).put("mItemName", id).put("mItemPrice", 0.99).put("mCurrencyUnit", "USD").put("mType", type);
    }

    private void startSamsung() throws Exception {
        startStore("samsungiap", new JSONObject("{\"itemGroupId\":\"group-1\"}"));
        String installId = Galnofen.getDeviceId().getInstallId();
        // Startup counts as done once this install's subscriptions have reached the backend; store
        // screens are answered while waiting.
        answerStoreScreensUntil(() -> backend.subscriptions.containsKey(installId));
    }

    @Test
    public void samsungPricesPurchasesRestoreAndSubscriptions() throws Exception {
        SamsungIAPHelper.reset();
        SamsungIAPHelper.addItem("group-1", samsungItem("s-gems100", "00"));
        SamsungIAPHelper.addItem("group-1", samsungItem("s-noads", "01"));
        SamsungIAPHelper.addItem("group-1", samsungItem("s-vip", "02"));
        startSamsung();
        VirtualStore.queryProductPackages("gems100");
        ProductPackage gems = (ProductPackage) ((List<?>) next("packages")[1]).get(0);
        assertEquals("USD 0.99", gems.getAppStoreInfo().getLocalPriceWithCurrency());

        // No payment is set up for this buy, so it is expected to end in a cancel.
        buy("gems100");
        assertEquals("gems100", packageId(next("cancel")));
        SamsungIAPHelper.payNextPurchase();
        buy("noads");
        assertEquals("noads", packageId(next("complete")));
        SamsungIAPHelper.payNextPurchase();
        buy("vipmonth");
        next("complete");
        // Only noads and vipmonth were paid, so there are two purchases; the cancelled gems100
        // adds none.
        assertEquals(2, backend.purchases.size());

        VirtualStore.restore();
        List<?> restored = (List<?>) next("restored")[1];
        // Restore is expected to return only the non-consumable noads, not the gems or the
        // subscription.
        assertEquals(1, restored.size());
        assertEquals("noads", ((ProductPackage) restored.get(0)).getPackageId());

        stop();
        startSamsung();
        // After a restart, the first subscription reported for this install is expected to carry
        // the VIP item's store SKU.
        assertEquals("s-vip", backend.subscriptions.get(Galnofen.getDeviceId().getInstallId()).getJSONObject(0).getString("appStoreSku"));
    }

    @Test
    public void samsungWithoutAnAccountBuysNothing() throws Exception {
        SamsungIAPHelper.reset();
        SamsungIAPHelper.addItem("group-1", samsungItem("s-gems100", "00"));
        // With the account signed out, a purchase is expected to fail as "not ready" even though a
        // payment is set up, and nothing reaches the backend.
        SamsungIAPHelper.signOutAccount();
        startStore("samsungiap", new JSONObject("{\"itemGroupId\":\"group-1\"}"));
        SamsungIAPHelper.payNextPurchase();
        buy("gems100");
        assertEquals("The store is not ready", ((Exception) next("fail")[2]).getMessage());
        assertTrue(backend.purchases.isEmpty());
    }

    @Test
    public void fortumoPurchasesAndRestoreWithItsFailures() throws Exception {
        Fortumo.reset();
        // Only the noads service is registered, with the same service id and app secret as the
        // f-noads settings below.
        Fortumo.addService("svc-noads", "app-2");
        // The settings map each Fortumo SKU to its service and secrets. CATALOGUE gives vipmonth
        // no Fortumo SKU, so buying it fails with "has no sku".
        startStore("fortumoiap", new JSONObject("{\"services\":{"
                + "\"f-gems100\":{\"serviceId\":\"svc-gems\",\"appSecret\":\"app-1\",\"secret\":\"s-1\",\"displayString\":\"100 gems\"},"
                + "\"f-noads\":{\"serviceId\":\"svc-noads\",\"appSecret\":\"app-2\",\"secret\":\"s-2\"}}}"));
        VirtualStoreModule store = VirtualStoreModule.getModule();
        // Buying waits until the catalogue has loaded.
        await(() -> !store.getCatalogue().isEmpty());

        buy("gems100");
        assertEquals("gems100", packageId(next("cancel")));
        // failNext, pendNext and payNext set the outcome of the next payment screen; fail and pend
        // both reach onPurchaseFail, each with its own message.
        FortumoPaymentActivity.failNext();
        buy("gems100");
        assertEquals("Fortumo purchase fail", ((Exception) next("fail")[2]).getMessage());
        FortumoPaymentActivity.pendNext();
        buy("gems100");
        assertEquals("Fortumo purchase pending", ((Exception) next("fail")[2]).getMessage());
        FortumoPaymentActivity.payNext();
        buy("noads");
        assertEquals("noads", packageId(next("complete")));
        // The stored purchase response carries the secret of the noads service.
        assertEquals("s-2", new JSONObject(backend.purchases.get(0).getString("purchaseResponse")).getString("secret"));
        FortumoPaymentActivity.payNext();
        // A second buy of the non-consumable noads is expected to be refused as already owned.
        buy("noads");
        assertTrue(((Exception) next("fail")[2]).getMessage().contains("already owned"));
        buy("vipmonth");
        assertTrue(((Exception) next("fail")[2]).getMessage().contains("has no sku"));

        VirtualStore.restore();
        List<?> restored = (List<?>) next("restored")[1];
        assertEquals(1, restored.size());
        assertEquals("noads", ((ProductPackage) restored.get(0)).getPackageId());
    }
}
