package galnofen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import galnofen.android.plugins.ProbePlugin;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GalnofenTest extends SdkTestBase {

    @Test
    public void startAuthorizesLoadsPluginsAndAnswersFromBackend() throws Exception {
        // The backend answers only for this key; a different key leaves the app unauthorized, as
        // the next test shows.
        backend("galnofen-dev-key").status = "TESTING";
        backend.cargo = new JSONObject("{\"event\":\"summer\"}");
        backend.envars = new JSONObject("{\"probe\":{\"b\":2}}");
        // An unknown plugin name ("nosuch") must not stop startup. The probe's bundled settings
        // are a:1, b:1.
        startGame("{\"apiUrl\":\"http://127.0.0.1:18080/api\",\"plugins\":{\"nosuch\":{},\"tinyid\":{},\"probe\":{\"a\":1,\"b\":1}}}");

        assertTrue(Galnofen.getInstance().getGalnofenContext().isApplicationAuthorized());
        assertEquals(Constants.AppStatus.TESTING, Galnofen.getAppStatus());
        assertEquals("summer", Galnofen.getCargo().getString("event"));
        JSONObject appStart = backend.received.get(0);
        assertEquals(Galnofen.getDeviceId().getInstallId(), appStart.getString("installId"));
        assertEquals(Galnofen.getDeviceId().getAndroidId(), appStart.getJSONObject("params").getJSONObject("device").optString("androidId", null));

        ProbePlugin probe = (ProbePlugin) Galnofen.getInstance().getPluginManager().getPlugin("probe");
        assertEquals("init", probe.events.get(0));
        assertTrue(probe.events.contains("resume"));
        // Backend envars override the bundled plugin settings key by key: b goes from 1 to 2, and
        // a keeps its bundled 1.
        assertTrue(probe.events.contains("envarsLoaded {\"a\":1,\"b\":2}"));
        game.pause();
        assertTrue(probe.events.contains("pause"));

        Galnofen.executeApi("scoreSubmit", new JSONObject("{\"score\":10}"));
        // The call reaches the backend off the main thread, so wait until the last request
        // received is this one.
        await(() -> "scoreSubmit".equals(backend.received.get(backend.received.size() - 1).optString("method")));
        assertEquals(10, backend.received.get(backend.received.size() - 1).getJSONObject("params").getInt("score"));
    }

    @Test
    public void wrongApiKeyLeavesTheAppUnauthorized() throws Exception {
        backend("another-key");
        startGame(null);
        assertFalse(Galnofen.getInstance().getGalnofenContext().isApplicationAuthorized());
        assertNull(Galnofen.getAppStatus());
    }
}
