/*
 * Tests TinyIdModule's create and find against the test backend, with results delivered to a
 * TinyIdCallback that records each id and exception. It also checks that a missing plugin or a
 * stopped backend is reported as an exception through the same callback.
 */
package galnofen.android.extensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import galnofen.android.Galnofen;
import galnofen.android.SdkTestBase;
import galnofen.android.tinyid.TinyIdCallback;
import galnofen.android.tinyid.TinyIdException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TinyIdModuleTest extends SdkTestBase {
    private final List<Object[]> created = new CopyOnWriteArrayList<Object[]>();
    private final List<Object[]> found = new CopyOnWriteArrayList<Object[]>();
    private final TinyIdCallback app = new TinyIdCallback() {
        @Override
        public void onTinyIdCreate(String tinyId, TinyIdException e) {
            created.add(new Object[] { tinyId, e });
        }

        @Override
        public void onTinyIdFind(String tinyId, TinyIdException e) {
            found.add(new Object[] { tinyId, e });
        }
    };

    @Test
    public void createThenFindReachesTheAppCallback() throws Exception {
        start();
        Galnofen.setCallback(app);
        // The created id is then found again, while an unknown id yields a null id with a
        // TINYID_NOT_FOUND message.
        TinyIdModule.getModule().create();
        await(() -> created.size() == 1);
        String id = (String) created.get(0)[0];
        assertNotNull(id);

        TinyIdModule.getModule().find(id);
        TinyIdModule.getModule().find("unknown");
        await(() -> found.size() == 2);
        assertEquals(id, found.get(0)[0]);
        assertNull(found.get(1)[0]);
        assertTrue(((TinyIdException) found.get(1)[1]).getMessage().contains("TINYID_NOT_FOUND"));
    }

    @Test
    public void missingPluginOrBackendIsReportedToTheCallback() throws Exception {
        backend("galnofen-dev-key");
        // With no plugins configured, create reports "Internal Error" before it returns, so the
        // check below needs no await.
        startGame("{\"apiUrl\":\"http://127.0.0.1:18080/api\",\"plugins\":{}}");
        Galnofen.setCallback(app);
        TinyIdModule.getModule().create();
        assertEquals("Internal Error", ((TinyIdException) created.get(0)[1]).getMessage());

        stop();
        start();
        Galnofen.setCallback(app);
        // The backend is stopped after the game is ready, so find fails with NETWORK_ERROR.
        backend.stop();
        TinyIdModule.getModule().find("abc");
        await(() -> found.size() == 1);
        assertTrue(((TinyIdException) found.get(0)[1]).getMessage().contains("NETWORK_ERROR"));
    }
}
