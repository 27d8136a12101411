/*
 * Tests that AppState keeps name/value pairs per owner and saves each owner's set to the backend.
 * It also checks that restoring one owner replaces only that owner's local values. The anonymous
 * AppStateCallback records each callback with its owner, and next() waits for the following
 * record.
 */
package galnofen.android.appstate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import galnofen.android.Galnofen;
import galnofen.android.SdkTestBase;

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

    /**
     * Takes the count before waiting, so only a record added after this call passes; it then
     * checks the name and owner of that one record, even if more arrive.
     */
    private Object[] next(String name, String owner) throws InterruptedException {
        int n = calls.size();
        await(() -> calls.size() > n);
        assertEquals(name, calls.get(n)[0]);
        assertEquals(owner, calls.get(n)[1]);
        return calls.get(n);
    }

    @Test
    public void restoreBringsBackTheSavedValuesOfItsOwnerOnly() throws Exception {
        start();
        Galnofen.setCallback(app);
        AppState.set("p1", "gold", "10");
        AppState.set("p1", "level", "2");
        AppState.set("p2", "gold", "5");
        AppState.save("p1");
        AppState.save("p2");
        // Waiting for both saved states on the backend ensures the local changes below are made
        // only after the saves.
        await(() -> backend.appStates.size() == 2);

        AppState.set("p1", "gold", "99");
        AppState.unset("p1", "level");
        AppState.set("p2", "gold", "6");
        // The unset takes effect locally at once, before any restore.
        assertFalse(AppState.containsName("p1", "level"));
        // Only p1 is restored: its gold goes back from 99 to 10 and the unset level returns, while
        // p2 keeps its unsaved 6.
        AppState.restore("p1");
        next("restoreComplete", "p1");
        assertEquals("10", AppState.get("p1", "gold"));
        assertTrue(AppState.containsName("p1", "level"));
        assertEquals("6", AppState.get("p2", "gold"));
    }
}
