package galnofen.android.downloadmanager;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import galnofen.android.core.callback.CallbackCenter;
import galnofen.android.downloadmanager.callback.DownloadManagerCallback;
import galnofen.android.downloadmanager.exception.DownloadEntryAlreadyExistsException;
import galnofen.android.downloadmanager.exception.DownloadEntryNotFoundException;
import galnofen.android.util.Logger;

import org.json.JSONObject;

/**
 * Downloads files into the app's "galnofen_downloads" folder, one DownloadTask per entry; the
 * tasks share one lock and one pool, and each starts once the network is online. Entries are kept
 * across restarts: one that was downloading goes on, resumed where it can be.
 */
public class DownloadManager {
    private static final Logger log = new Logger(DownloadManager.class);
    private final ReentrantLock lock = new ReentrantLock();
    /**
     * One thread, so downloads run one at a time in the order they are handed in.
     */
    private final ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    /**
     * Handed to each DownloadTask; cancel treats a task found here as running.
     */
    private final ConcurrentHashMap<String, DownloadTask> taskMap = new ConcurrentHashMap<String, DownloadTask>();
    /**
     * The latest task for each file name; start replaces any earlier one.
     */
    private final Map<String, DownloadTask> tasks = new ConcurrentHashMap<String, DownloadTask>();
    private final Map<String, Entry> entries = new ConcurrentHashMap<String, Entry>();
    /**
     * The runnable each task handed to the pool, by file name, so withdraw can pull it out of the
     * pool's queue.
     */
    private final Map<String, Runnable> queued = new ConcurrentHashMap<String, Runnable>();
    private final SharedPreferences store;
    private final File dir;
    private final CallbackCenter callbackCenter;

    public DownloadManager(Context context, CallbackCenter callbackCenter) {
        this.callbackCenter = callbackCenter;
        this.store = context.getSharedPreferences("galnofen.downloads", Context.MODE_PRIVATE);
        this.dir = new File(context.getFilesDir(), "galnofen_downloads");
        dir.mkdirs();
        // A task paused as the pool took it still marks its entry DOWNLOADING when it runs, then
        // stops at its first read: its pause report marks the entry PAUSED again, so that resume
        // restarts it. A report after a resume leaves the entry as the resume set it.
        callbackCenter.addCallbackToSystemChannel(new DownloadManagerCallback() {
            public void onDownloadPause(DownloadEntry paused) {
                Entry entry = entries.get(paused.getFileName());
                if (entry != null && entry.getStatus() == DownloadEntry.STATUS.DOWNLOADING) {
                    entry.setStatus(DownloadEntry.STATUS.PAUSED);
                    entry.save();
                }
            }

            public void onDownloadStart(DownloadEntry entry) {
            }

            public void onDownloadProgressChange(DownloadEntry entry, int progress) {
            }

            public void onDownloadComplete(DownloadEntry entry) {
            }

            public void onDownloadCancel(DownloadEntry entry) {
            }

            public void onDownloadFail(DownloadEntry entry, Exception e) {
            }
        });
        // Only INIT and DOWNLOADING entries restart, as resumes; PAUSED entries wait for resume. A
        // record that cannot be read, or whose status is unknown, is logged and skipped.
        for (Object json : store.getAll().values()) {
            try {
                Entry entry = Entry.load(store, entries, dir, new JSONObject((String) json));
                entries.put(entry.getFileName(), entry);
                if (entry.getStatus() == DownloadEntry.STATUS.INIT || entry.getStatus() == DownloadEntry.STATUS.DOWNLOADING) {
                    start(entry, true);
                }
            } catch (Exception e) {
                log.e("download entry not read", e);
            }
        }
    }

    /** Each task hands its runnable to the pool through its own executor, which keeps it in queued. */
    private void start(final Entry entry, boolean resume) {
        // Clears the runnable of any earlier task for this name, so withdraw cannot take that one
        // for this task's.
        queued.remove(entry.getFileName());
        // This executor runs nothing itself: execute records the runnable and passes it to the
        // shared pool.
        tasks.put(entry.getFileName(), new DownloadTask(lock, entry, callbackCenter, taskMap, resume,
                new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>()) {
                    @Override
                    public void execute(Runnable runnable) {
                        queued.put(entry.getFileName(), runnable);
                        pool.execute(runnable);
                    }
                }));
    }

    /** Keeps a task that has not run from running: true when it still waited for the network or in the pool's queue. */
    private boolean withdraw(String fileName) {
        // Unhooks the task from the system channel, so a task still waiting for the network never
        // starts.
        callbackCenter.removeCallbackOnSystemChannel(tasks.get(fileName));
        Runnable runnable = queued.remove(fileName);
        // No runnable means the task never reached the pool. pool.remove is false once the pool
        // has taken the runnable to run.
        return runnable == null || pool.remove(runnable);
    }

    private DownloadManagerCallback callback() {
        // Reaches the download callbacks on both the default and the system channel.
        return callbackCenter.getCallback(DownloadManagerCallback.class, callbackCenter.getChannelManager().getDefaultChannel(),
                callbackCenter.getChannelManager().getSystemChannel());
    }

    private Entry find(String fileName) throws DownloadEntryNotFoundException {
        Entry entry = fileName != null ? entries.get(fileName) : null;
        if (entry == null) {
            throw new DownloadEntryNotFoundException(fileName);
        }
        return entry;
    }

    public void download(String fileName, String url, String checksum, JSONObject cargo) throws DownloadEntryAlreadyExistsException {
        Entry entry = new Entry(store, entries, dir, fileName, url, checksum, cargo);
        // putIfAbsent means only one of two calls with the same name starts; the other's entry is
        // dropped unsaved.
        if (entries.putIfAbsent(fileName, entry) != null) {
            throw new DownloadEntryAlreadyExistsException(fileName);
        }
        // Saved before starting, so that a restart finds the entry as INIT and starts it again.
        entry.save();
        start(entry, false);
    }

    public void pause(String fileName) throws DownloadEntryNotFoundException {
        Entry entry = find(fileName);
        // Entries in other states are left as they are.
        if (entry.getStatus() == DownloadEntry.STATUS.INIT || entry.getStatus() == DownloadEntry.STATUS.DOWNLOADING) {
            entry.setStatus(DownloadEntry.STATUS.PAUSED);
            entry.save();
            // A withdrawn task never reports, so the pause is announced here. A task already
            // running is asked to stop and reports the pause itself.
            if (withdraw(fileName)) {
                callback().onDownloadPause(new DownloadEntry(entry));
            } else {
                tasks.get(fileName).setShouldPause(true);
            }
        }
    }

    public void resume(String fileName) throws DownloadEntryNotFoundException {
        Entry entry = find(fileName);
        if (entry.getStatus() == DownloadEntry.STATUS.PAUSED) {
            // Set back to INIT so that a restart also starts it. resume true lets the task go on
            // with a partial file.
            entry.setStatus(DownloadEntry.STATUS.INIT);
            entry.save();
            start(entry, true);
        }
    }

    /** A running download stops and drops its entry; any other is dropped at once, and its task never runs. */
    public void cancel(String fileName) throws DownloadEntryNotFoundException {
        Entry entry = find(fileName);
        // A running task stops and drops the entry itself.
        DownloadTask running = taskMap.get(fileName);
        if (running != null) {
            running.setShouldCancel(true);
        } else {
            withdraw(fileName);
            // true: the partial file is deleted too.
            entry.delete(true);
            callback().onDownloadCancel(new DownloadEntry(entry));
        }
    }

    public void pauseAll() {
        for (String fileName : entries.keySet()) {
            try {
                pause(fileName);
            } catch (DownloadEntryNotFoundException e) {
                // cancelled meanwhile
            }
        }
    }

    public void resumeAll() {
        for (String fileName : entries.keySet()) {
            try {
                resume(fileName);
            } catch (DownloadEntryNotFoundException e) {
                // cancelled meanwhile
            }
        }
    }

    /** The entries of the given names that exist. */
    public List<DownloadEntry> query(String... fileNames) {
        List<DownloadEntry> found = new ArrayList<DownloadEntry>();
        for (String fileName : fileNames) {
            Entry entry = fileName != null ? entries.get(fileName) : null;
            if (entry != null) {
                found.add(new DownloadEntry(entry));
            }
        }
        return found;
    }

    /** Every entry. */
    public List<DownloadEntry> query() {
        // Copies the names first, so an entry dropped meanwhile is simply left out.
        return query(entries.keySet().toArray(new String[0]));
    }

    public void shutdown() {
        // Interrupts the running download and drops queued ones. Entries stay in the store, so
        // INIT and DOWNLOADING ones restart with the next manager.
        pool.shutdownNow();
    }
}
