/*
 * Base for the Robolectric tests. It starts a BackendServer on port 18080 and points the game's
 * configuration at a JSON bundle. It then builds GameActivity and polls until the SDK reports
 * ready. Tests call backend(...) before startGame(...), or start() for both with the default key.
 * Afterwards the @After methods reset the billing libraries' in-memory purchases, clear the
 * activity callback, and tear the activity down before stopping the server.
 */
package galnofen.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import galnofen.backend.BackendServer;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the backend stand-in and the game's activity, and waits on the main looper. */
public abstract class SdkTestBase {
    protected BackendServer backend;
    protected ActivityController<GameActivity> game;

    protected BackendServer backend(String apiKey) throws Exception {
        return backend = new BackendServer(18080, apiKey);
    }

    /** Starts the game with the bundled configuration, or the given one, and waits for the SDK. */
    protected void startGame(String bundle) throws Exception {
        // The bundle goes in a static field, and the package's manifest metadata names
        // TestConfiguration as the configuration class, so the SDK reads this bundle when the
        // activity is built.
        GameActivity.TestConfiguration.bundle = bundle;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("cocos2dx.galnofen")
                .applicationInfo.metaData.putString(Galnofen.CONFIGURATION_META_DATA, GameActivity.TestConfiguration.class.getName());
        game = Robolectric.buildActivity(GameActivity.class).setup();
        await(Galnofen::isReady);
    }

    protected void start() throws Exception {
        backend("galnofen-dev-key");
        startGame(null);
    }

    /** The billing stand-ins keep purchases in memory: each test starts without them. */
    @After
    public void forgetPurchases() {
        com.amazon.inapp.purchasing.PurchasingManager.reset();
        galnofen.android.iap.samsung.impl.helper.SamsungIAPHelper.reset();
        com.fortumo.android.Fortumo.reset();
    }

    @After
    public void stop() {
        GameActivity.callback = null;
        // Setting the fields to null lets stop() run twice, since some tests call it by hand to
        // restart the game and @After calls it again.
        if (game != null) {
            game.pause().stop().destroy();
            game = null;
        }
        if (backend != null) {
            backend.stop();
            backend = null;
        }
    }

    /**
     * Polls every 10 ms for up to 10 seconds, idling the main looper before each check so posted
     * work runs. After the deadline the condition is checked once more, and a false result fails
     * with "timed out".
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
