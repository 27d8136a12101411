/*
 * Shared base for the store tests. It puts one fixed catalogue on the backend, starts the game
 * with the probe plugin and one store plugin, and records every store callback in calls. next
 * reads the calls one at a time in order, and while it waits it stands in for Android by running
 * each screen the store starts for a result and handing that result back. The field seen keeps the
 * read position, so each test must read the callbacks in the order they arrive.
 */
package galnofen.android.virtualstore;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import galnofen.android.Galnofen;
import galnofen.android.SdkTestBase;
import galnofen.android.takeover.TakeoverCallback;
import galnofen.android.takeover.TakeoverEvent;
import galnofen.android.takeover.TakeoverResponse;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** A game with a catalogue on the backend and one store plugin, recording the store's callbacks. */
public abstract class StoreTestBase extends SdkTestBase {
    /**
     * The catalogue has three products and four packages, and each package maps a store key to
     * that store's SKU. vipmonth has no Fortumo SKU, and elsewhere has no SKUs at all, so buying
     * either in a store that lacks a SKU fails with "has no sku".
     */
    protected static final String CATALOGUE = "{\"products\":["
            + "{\"productId\":\"gems\",\"name\":\"Gems\",\"type\":\"Consumable\"},"
            + "{\"productId\":\"noads\",\"name\":\"No ads\",\"type\":\"NonConsumable\"},"
            + "{\"productId\":\"vip\",\"name\":\"VIP\",\"type\":\"Subscription\"}],"
            + "\"packages\":["
            + "{\"packageId\":\"gems100\",\"name\":\"100 gems\",\"price\":\"0.99\",\"section\":\"gems\",\"bundles\":[{\"productId\":\"gems\",\"quantity\":100}],"
            + "\"appStoreSkus\":{\"amazoniap\":\"com.game.gems100\",\"fortumoiap\":\"f-gems100\",\"samsungiap\":\"s-gems100\"}},"
            + "{\"packageId\":\"noads\",\"name\":\"No ads\",\"price\":\"1.99\",\"section\":\"extras\",\"bundles\":[{\"productId\":\"noads\",\"quantity\":1}],"
            + "\"appStoreSkus\":{\"amazoniap\":\"com.game.noads\",\"fortumoiap\":\"f-noads\",\"samsungiap\":\"s-noads\"}},"
            + "{\"packageId\":\"vipmonth\",\"name\":\"VIP month\",\"price\":\"4.99\",\"section\":\"extras\",\"bundles\":[{\"productId\":\"vip\",\"quantity\":1}],"
            + "\"appStoreSkus\":{\"amazoniap\":\"com.game.vip\",\"samsungiap\":\"s-vip\"}},"
            + "{\"packageId\":\"elsewhere\",\"name\":\"Not in this store\",\"price\":\"9.99\",\"section\":\"gems\",\"bundles\":[]}]}";

    /** Each callback as [name, packages or products, exception]. */
    protected final List<Object[]> calls = new CopyOnWriteArrayList<Object[]>();

    /** Also shows each takeover in the built-in view. */
    private final class App implements VirtualStoreCallback, PurchaseStatusCallback, TakeoverCallback {
        /**
         * Of the takeover callbacks, only this one acts: it shows the takeover so a page opened
         * from it gets a dialog.
         */
        public void onTakeoverLoad(TakeoverEvent e, TakeoverResponse response) {
            response.showBuiltInView();
        }

        public void onTakeoverRequestStart(TakeoverEvent e) {
        }

        public void onTakeoverFail(TakeoverEvent e, galnofen.android.GalnofenException ex) {
        }

        public void onTakeoverDismiss(TakeoverEvent e) {
        }

        public void onTakeoverRequestEnd(TakeoverEvent e) {
        }

        public void onProductPackagesQueryComplete(ArrayList<ProductPackage> packages) {
            // Every store callback adds a triple of name, payload and exception, with null where
            // the callback has no such part.
            calls.add(new Object[] { "packages", packages, null });
        }

        public void onProductPackagesQueryFail(VirtualStoreException e) {
            calls.add(new Object[] { "packagesFail", null, e });
        }

        public void onProductsQueryComplete(ArrayList<Product> products) {
            calls.add(new Object[] { "products", products, null });
        }

        public void onProductsQueryFail(VirtualStoreException e) {
            calls.add(new Object[] { "productsFail", null, e });
        }

        public void onPurchaseCancel(ProductPackage p) {
            calls.add(new Object[] { "cancel", p, null });
        }

        public void onPurchaseComplete(ProductPackage p) {
            calls.add(new Object[] { "complete", p, null });
        }

        public void onPurchaseFail(ProductPackage p, VirtualStoreException e) {
            calls.add(new Object[] { "fail", p, e });
        }

        public void onPurchaseRestoreComplete(List<ProductPackage> packages) {
            calls.add(new Object[] { "restored", packages, null });
        }

        public void onPurchaseRestoreFail(VirtualStoreException e) {
            calls.add(new Object[] { "restoreFail", null, e });
        }
    }

    /**
     * Registering a package makes it look installed to the package manager; VirtualStoreTest
     * installs and removes one this way.
     */
    protected static void installApp(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Starts the game with the given store plugin (and the probe), the catalogue on the backend. */
    protected void startStore(String store, JSONObject storeEnvars) throws Exception {
        backend("galnofen-dev-key").setCatalogue(new JSONObject(CATALOGUE));
        // put replaces the plugins object from the string, keeping apiUrl. For example,
        // startStore("fortumoiap", x) ends with plugins set to probe as an empty object plus
        // fortumoiap set to x.
        startGame(new JSONObject("{\"apiUrl\":\"http://127.0.0.1:18080/api\",\"plugins\":{\"probe\":{}}}")
                .put("plugins", new JSONObject().put("probe", new JSONObject()).put(store, storeEnvars)).toString());
        // The callback is set after startGame, so callbacks fired during startup reach the App
        // only if they come later.
        Galnofen.setCallback(new App());
    }

    /**
     * Plays Android's part for the activities that the store starts for a result (its sign-in and
     * payment screens): each is run and its result handed back to the game, until the condition
     * holds.
     */
    protected void answerStoreScreensUntil(java.util.function.BooleanSupplier condition) throws Exception {
        org.robolectric.shadows.ShadowActivity shadow = shadowOf(game.get());
        await(() -> {
            // Each poll takes at most one started screen off the queue, and the condition is
            // checked after it. A screen and a callback can therefore be handled in the same poll.
            org.robolectric.shadows.ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            if (started != null) {
                try {
                    // The screen class is loaded by name from the intent's component, built and
                    // set up, and whatever result it has set after setup is handed back with
                    // receiveResult.
                    android.app.Activity screen = org.robolectric.Robolectric.buildActivity(
                            Class.forName(started.intent.getComponent().getClassName()).asSubclass(android.app.Activity.class), started.intent)
                            .setup().get();
                    shadow.receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
                } catch (ClassNotFoundException e) {
                    // BooleanSupplier cannot throw checked exceptions, so an unknown class is
                    // rethrown as an unchecked one.
                    throw new IllegalStateException(e);
                }
            }
            return condition.getAsBoolean();
        });
    }

    /**
     * seen is the index of the first callback not yet read, and only next advances it.
     */
    private int seen = 0;

    /** The next callback, which must be the named one. */
    protected Object[] next(String name) throws Exception {
        // Screens are answered while waiting, so a purchase that needs a payment screen can reach
        // its callback.
        answerStoreScreensUntil(() -> calls.size() > seen);
        // If the name does not match, the assertion fails before seen moves past the entry.
        org.junit.Assert.assertEquals(name, calls.get(seen)[0]);
        return calls.get(seen++);
    }

    protected static String packageId(Object[] call) {
        // This fits only callbacks whose payload is a single package (cancel, complete and fail);
        // for list payloads the cast throws.
        return ((ProductPackage) call[1]).getPackageId();
    }
}
