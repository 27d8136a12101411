/*
 * Tests the opt-out sync and crash reporting of the SDK, using the backend, game controller, start
 * helpers and await from SdkTestBase. Opt-out changes are set off by firing the registered
 * OptOutChangeCallback directly. The test counts the optOut requests the backend receives and
 * re-sends connectivity broadcasts until a change reaches a restarted backend. The crash test
 * injects an exception into the SDK's default handler and checks that only the next run's callback
 * hears of it.
 */
package galnofen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import java.util.concurrent.atomic.AtomicInteger;

import galnofen.android.crashreport.CrashReportCallback;
import galnofen.android.optout.OptOutChangeCallback;
import galnofen.android.plugins.ProbePlugin;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OptOutAndCrashReportTest extends SdkTestBase {

    /**
     * Fires the opt-out callback that the SDK registered in its callback center, as a real change
     * of setting would.
     */
    private static void changeOptOut() {
        Galnofen.getInstance().getGalnofenServices().getCallbackCenter().getCallback(OptOutChangeCallback.class).onChanged();
    }

    /**
     * Counts the requests received by the test backend whose method field is "optOut".
     */
    private long optOutCalls() throws Exception {
        return backend.received.stream().filter(r -> "optOut".equals(r.optString("method"))).count();
    }

    @Test
    public void optOutChangeIsSentAndConfirmedOrRetriedWhenOnline() throws Exception {
        start();
        String installId = Galnofen.getDeviceId().getInstallId();
        changeOptOut();
        await(() -> backend.optOuts.containsKey(installId));
        // A connectivity broadcast after confirmation must not resend the change.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Thread.sleep(200);
        await(() -> true);
        // Exactly one optOut request proves the confirmed change was not retried.
        assertEquals(1, optOutCalls());

        // With the backend down, the next change is refused and must be kept for later.
        backend.stop();
        changeOptOut();
        Thread.sleep(500); // refused at once: no backend
        backend("galnofen-dev-key");
        // The broadcast is re-sent on each poll until the kept change reaches the restarted
        // backend.
        await(() -> {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            return backend.optOuts.containsKey(installId);
        });
    }

    @Test
    public void crashIsReportedToTheCallbackOfTheNextRunOnly() throws Exception {
        Thread.UncaughtExceptionHandler host = Thread.getDefaultUncaughtExceptionHandler();
        // Clears the host's handler before the game starts; finally restores it for later tests.
        Thread.setDefaultUncaughtExceptionHandler(null);
        try {
            // Enables logcat capture of up to 20 lines through the envars the backend serves.
            backend("galnofen-dev-key").envars = new JSONObject("{\"crashreport\":{\"logcat\":{\"enabled\":true,\"logSize\":20}}}");
            startGame("{\"apiUrl\":\"http://127.0.0.1:18080/api\",\"plugins\":{\"crashreport\":{},\"probe\":{}}}");
            // Cycles the game through pause, stop, restart, start and resume before the crash, so
            // the handler must work after a restart.
            game.pause().stop().restart().start().resume();
            ProbePlugin probe = (ProbePlugin) Galnofen.getInstance().getPluginManager().getPlugin("probe");
            await(() -> probe.events.contains("envarsUpdate"));
            // Calls the now-installed default handler directly rather than throwing, so the test
            // thread keeps running.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException("boom"));
            SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("crashReport", 0);
            assertTrue(prefs.contains("crashLog"));

            final AtomicInteger reports = new AtomicInteger();
            CrashReportCallback app = reports::incrementAndGet;
            // Two fresh runs each set the counting callback after starting. One report in total
            // means only the first run after the crash reports it.
            for (int run = 0; run < 2; run++) {
                game.pause().stop().destroy();
                startGame(null);
                Galnofen.setCallback(app);
            }
            assertEquals(1, reports.get());
            // The default true makes a missing key fail, so the flag must have been stored as
            // false.
            assertFalse(prefs.getBoolean("previousCrashDetect", true));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(host);
        }
    }
}
