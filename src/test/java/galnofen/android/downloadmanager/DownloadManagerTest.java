/*
 * Drives the download manager against a local HTTP server that serves in-memory files in slow
 * 4096-byte chunks and honours "Range: bytes=N-". Each test starts the game and registers a
 * callback that turns every download callback into a line in events. It then waits on those lines
 * to check starting, progress, pausing, resuming across a game restart, cancelling, checksum
 * failure, and queued downloads paused, resumed or cancelled while another runs. The ranges list
 * shows the offsets that resumed downloads asked for.
 */
package galnofen.android.downloadmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import galnofen.android.Galnofen;
import galnofen.android.SdkTestBase;
import galnofen.android.downloadmanager.callback.DownloadManagerCallback;
import galnofen.android.downloadmanager.exception.DownloadEntryAlreadyExistsException;
import galnofen.android.downloadmanager.exception.DownloadEntryNotFoundException;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest extends SdkTestBase {
    /**
     * Bodies to serve, keyed by the request path without its leading slash.
     */
    private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    /**
     * Each Range header received, in order. Plain requests add nothing, so ranges.get(0) is the
     * first resume's request.
     */
    private final List<String> ranges = new CopyOnWriteArrayList<String>();
    /**
     * Callback lines such as "progress b.bin 37", whose prefixes awaitEvent waits for.
     */
    private final List<String> events = new CopyOnWriteArrayList<String>();
    private HttpServer server;
    private String url;

    private final DownloadManagerCallback app = new DownloadManagerCallback() {
        public void onDownloadStart(DownloadEntry e) {
            events.add("start " + e.getFileName());
        }

        public void onDownloadProgressChange(DownloadEntry e, int progress) {
            events.add("progress " + e.getFileName() + " " + progress);
        }

        public void onDownloadPause(DownloadEntry e) {
            events.add("pause " + e.getFileName());
        }

        public void onDownloadComplete(DownloadEntry e) {
            events.add("complete " + e.getFileName());
        }

        public void onDownloadCancel(DownloadEntry e) {
            events.add("cancel " + e.getFileName());
        }

        public void onDownloadFail(DownloadEntry e, Exception ex) {
            events.add("fail " + e.getFileName() + " " + ex.getMessage());
        }
    };

    /** Serves the files slowly, taking "Range: bytes=N-". */
    private void serve() throws Exception {
        // Port 0 takes a free port, so a server made again after a restart gets a new one and url
        // is rebuilt to match.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = files.get(exchange.getRequestURI().getPath().substring(1));
            String range = exchange.getRequestHeaders().getFirst("Range");
            // All non-digits are stripped from the header, so "bytes=1234-" gives 1234; without
            // the header, the whole body is sent from 0.
            int from = range != null ? Integer.parseInt(range.replaceAll("\\D", "")) : 0;
            if (range != null) {
                ranges.add(range);
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
            }
            exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
            // An offset at or past the end, as when the file on disk is already whole, gets 416
            // with no body.
            if (from >= body.length) {
                exchange.sendResponseHeaders(416, -1);
                exchange.close();
                return;
            }
            // 206 for a range request, 200 otherwise, with the length of the bytes left: 400000
            // bytes from offset 150000 gives 250000.
            exchange.sendResponseHeaders(range != null ? 206 : 200, body.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                // The 5 ms pause per chunk keeps a download running long enough to pause or cancel
                // it: 400000 bytes is 98 chunks, so at least about half a second.
                for (int i = from; i < body.length; i += 4096) {
                    out.write(body, i, Math.min(4096, body.length - i));
                    out.flush();
                    Thread.sleep(5);
                }
            } catch (Exception e) {
                // the client went away
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * The generator is seeded with the size, so files of equal size get the same bytes; b.bin and
     * c.bin in the first test are identical.
     */
    private byte[] file(String name, int size) {
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        files.put(name, bytes);
        return bytes;
    }

    /**
     * Lower-case hex MD5 of the bytes, the checksum form passed to download.
     */
    private static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * Matches by prefix, so awaitEvent("progress b.bin") passes on any progress value.
     */
    private void awaitEvent(String event) throws InterruptedException {
        await(() -> events.stream().anyMatch(e -> e.startsWith(event)));
    }

    @Test
    public void downloadsArePausedResumedAcrossARestartCancelledAndChecked() throws Exception {
        serve();
        start();
        Galnofen.setCallback(app);
        byte[] a = file("a.bin", 200000);
        byte[] b = file("b.bin", 400000);
        file("c.bin", 400000);
        DownloadManager manager = Galnofen.getDownloadManager();
        // a.bin carries a cargo object, which is read back from the finished entry below.
        manager.download("a.bin", url + "a.bin", md5(a), new JSONObject("{\"slot\":1}"));
        manager.download("b.bin", url + "b.bin", md5(b), null);
        try {
            // A second download under a name already entered is refused, as is pausing a name
            // never entered.
            manager.download("a.bin", url + "a.bin", null, null);
            fail();
        } catch (DownloadEntryAlreadyExistsException expected) {
        }
        try {
            manager.pause("nothing.bin");
            fail();
        } catch (DownloadEntryNotFoundException expected) {
        }

        awaitEvent("complete a.bin");
        assertEquals("start a.bin", events.get(0));
        assertTrue(events.contains("progress a.bin 100"));
        DownloadEntry done = manager.query("a.bin").get(0);
        assertEquals(DownloadEntry.STATUS.DOWNLOADED, done.getStatus());
        assertEquals(1, done.getCargo().getInt("slot"));
        assertArrayEquals(a, Files.readAllBytes(done.getFile().toPath()));

        awaitEvent("progress b.bin");
        manager.pause("b.bin");
        awaitEvent("pause b.bin");
        assertEquals(DownloadEntry.STATUS.PAUSED, manager.query("b.bin").get(0).getStatus());
        assertEquals(2, manager.query().size());

        // stop() tears down the game and backend while b.bin is paused. After a new server and
        // game, the paused entry and its partial file are still listed.
        stop();
        serve();
        start();
        Galnofen.setCallback(app);
        manager = Galnofen.getDownloadManager();
        long part = manager.query("b.bin").get(0).getFile().length();
        assertTrue(part > 0 && part < b.length);
        manager.resume("b.bin");
        awaitEvent("complete b.bin");
        // The resume asks only for the bytes after the part already on disk, and the finished file
        // matches b byte for byte.
        assertEquals("bytes=" + part + "-", ranges.get(0));
        assertArrayEquals(b, Files.readAllBytes(manager.query("b.bin").get(0).getFile().toPath()));

        manager.download("c.bin", url + "c.bin", null, null);
        awaitEvent("progress c.bin");
        manager.cancel("c.bin");
        awaitEvent("cancel c.bin");
        assertTrue(manager.query("c.bin").isEmpty());

        // d.bin fetches a.bin's bytes but expects b's checksum. It therefore fails with "checksum
        // not match", and its entry is removed without a complete event.
        manager.download("d.bin", url + "a.bin", md5(b), null);
        awaitEvent("fail d.bin checksum not match");
        assertTrue(manager.query("d.bin").isEmpty());
        assertFalse(events.contains("complete d.bin"));
    }

    @Test
    public void aResumedDownloadWhoseFileIsAlreadyWholeKeepsIt() throws Exception {
        serve();
        start();
        Galnofen.setCallback(app);
        byte[] b = file("b.bin", 400000);
        DownloadManager manager = Galnofen.getDownloadManager();
        manager.download("b.bin", url + "b.bin", md5(b), null);
        awaitEvent("progress b.bin");
        manager.pause("b.bin");
        awaitEvent("pause b.bin");
        // the game ended after the last bytes were written, before the download was marked done
        File file = manager.query("b.bin").get(0).getFile();
        // The whole body is written over the partial file, so the resume asks for "bytes=400000-"
        // and the server answers 416. The test expects the download to complete anyway and the
        // file to stay whole.
        Files.write(file.toPath(), b);
        manager.resume("b.bin");
        // Waiting for either outcome lets a failure show up in the assertions below rather than as
        // a timeout.
        await(() -> events.stream().anyMatch(e -> e.startsWith("complete b.bin") || e.startsWith("fail b.bin")));
        assertEquals("bytes=" + b.length + "-", ranges.get(0));
        assertTrue(events.contains("complete b.bin"));
        assertArrayEquals(b, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void aQueuedDownloadPausedWithTheRunningOneResumesWithIt() throws Exception {
        serve();
        start();
        Galnofen.setCallback(app);
        byte[] a = file("a.bin", 400000);
        byte[] b = file("b.bin", 200000);
        DownloadManager manager = Galnofen.getDownloadManager();
        manager.download("a.bin", url + "a.bin", md5(a), null);
        manager.download("b.bin", url + "b.bin", md5(b), null);
        awaitEvent("progress a.bin");
        // b.bin is still queued when pauseAll runs. Its pause event is awaited, after which every
        // entry must be paused and resumeAll must finish both downloads.
        manager.pauseAll();
        awaitEvent("pause b.bin");
        for (DownloadEntry entry : manager.query()) {
            assertEquals(DownloadEntry.STATUS.PAUSED, entry.getStatus());
        }
        manager.resumeAll();
        awaitEvent("complete a.bin");
        awaitEvent("complete b.bin");
        assertArrayEquals(b, Files.readAllBytes(manager.query("b.bin").get(0).getFile().toPath()));
    }

    @Test
    public void queuedDownloadsPausedAndResumedOrCancelledWhileTheFirstRuns() throws Exception {
        serve();
        start();
        Galnofen.setCallback(app);
        byte[] a = file("a.bin", 400000);
        byte[] b = file("b.bin", 200000);
        file("c.bin", 200000);
        DownloadManager manager = Galnofen.getDownloadManager();
        manager.download("a.bin", url + "a.bin", md5(a), null);
        manager.download("b.bin", url + "b.bin", md5(b), null);
        manager.download("c.bin", url + "c.bin", null, null);
        awaitEvent("progress a.bin");
        manager.pause("b.bin");
        // Pausing and resuming a queued entry change its status at once, before any callback is
        // awaited.
        assertEquals(DownloadEntry.STATUS.PAUSED, manager.query("b.bin").get(0).getStatus());
        manager.resume("b.bin");
        // Events after this index must hold no pause for b.bin, so a late pause from the earlier
        // call fails the test.
        int resumed = events.size();
        assertNotEquals(DownloadEntry.STATUS.PAUSED, manager.query("b.bin").get(0).getStatus());
        // Where c.bin's file sits under the activity's files directory; after the cancel, no file
        // may exist there.
        File c = new File(game.get().getFilesDir(), "galnofen_downloads/c.bin");
        manager.cancel("c.bin");
        assertTrue(manager.query("c.bin").isEmpty());

        awaitEvent("complete b.bin");
        assertArrayEquals(b, Files.readAllBytes(manager.query("b.bin").get(0).getFile().toPath()));
        assertFalse(events.subList(resumed, events.size()).contains("pause b.bin"));
        // The only c.bin event is its cancel, so it never started, progressed or failed.
        assertEquals(Arrays.asList("cancel c.bin"), events.stream().filter(e -> e.contains("c.bin")).collect(Collectors.toList()));
        assertFalse(c.exists());
    }
}
