package galnofen.android.appstate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import galnofen.android.Galnofen;
import galnofen.android.SdkTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStateTest extends SdkTestBase {
    /** Each callback as [name, owner, conflict or exception]. */
    private final List<Object[]> calls = new CopyOnWriteArrayList<Object[]>();
    private final AppStateCallback app = new AppStateCallback() {
        public void onAppStateBackupComplete(String owner) {
            calls.add(new Object[] { "backupComplete", owner, null });
        }

        public void onAppStateBackupFail(String owner, AppStateException e) {
            calls.add(new Object[] { "backupFail", owner, e });
        }

        public void onAppStateConflict(String owner, AppStateConflict conflict) {
            calls.add(new Object[] { "conflict", owner, conflict });
        }

        public void onAppStateRestoreComplete(String owner) {
            calls.add(new Object[] { "restoreComplete", owner, null });
        }

        public void onAppStateRestoreFail(String owner, AppStateException e) {
            calls.add(new Object[] { "restoreFail", owner, e });
        }
    };

    private Object[] next(String name, String owner) throws InterruptedException {
        int n = calls.size();
        await(() -> calls.size() > n);
        assertEquals(name, calls.get(n)[0]);
        assertEquals(owner, calls.get(n)[1]);
        return calls.get(n);
    }

    /** Another device saves the owner's state on the backend. */
    private void otherDeviceSaves(String owner, String gold) throws Exception {
        JSONObject state = backend.appStates.get(owner);
        backend.appStates.put(owner, new JSONObject(state.toString()).put("version", state.getLong("version") + 1)
                .put("data", new JSONObject().put("gold", gold)).put("deviceName", "Tablet"));
    }

    @Test
    public void valuesAreSavedRestoredBackedUpAndConflictsResolvedEachWay() throws Exception {
        start();
        Galnofen.setCallback(app);
        AppState.set("p1", "gold", "10");
        AppState.set("p1", "level", "2");
        AppState.set("p2", "gold", "5");
        AppState.save("p1");
        AppState.save("p2");
        await(() -> backend.appStates.size() == 2);

        AppState.set("p1", "gold", "99");
        AppState.unset("p1", "level");
        assertFalse(AppState.containsName("p1", "level"));
        AppState.restore("p1");
        next("restoreComplete", "p1");
        assertEquals("10", AppState.get("p1", "gold"));
        assertTrue(AppState.containsName("p1", "level"));
        assertEquals("5", AppState.get("p2", "gold"));

        AppState.backup("p2");
        next("backupComplete", "p2");
        assertEquals("5", backend.backups.get("p2").getJSONObject("data").getString("gold"));

        otherDeviceSaves("p1", "50");
        AppState.set("p1", "gold", "70");
        AppState.save("p1");
        AppStateConflict conflict = (AppStateConflict) next("conflict", "p1")[2];
        assertEquals("50", conflict.getData().getString("gold"));
        assertEquals("Tablet", conflict.getDeviceName());
        conflict.replace();
        await(() -> "70".equals(backend.appStates.get("p1").optJSONObject("data").optString("gold")));

        otherDeviceSaves("p1", "80");
        AppState.set("p1", "gold", "75");
        AppState.restore("p1");
        ((AppStateConflict) next("conflict", "p1")[2]).restore();
        assertEquals("restoreComplete", calls.get(calls.size() - 1)[0]);
        assertEquals("80", AppState.get("p1", "gold"));
        assertNull(AppState.get("p1", "level"));

        AppState.restore("nobody");
        assertTrue(((Exception) next("restoreFail", "nobody")[2]).getMessage().contains("APPSTATE_NOT_FOUND"));
    }
}
