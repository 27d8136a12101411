package galnofen.android.crashreport.impl;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import galnofen.android.core.GalnofenContext;
import galnofen.android.core.GalnofenServices;
import galnofen.android.util.Logger;

/**
 * Records a crash: an uncaught exception sets "previousCrashDetect" in the preferences
 * "crashReport" (read on the next start) and, with logging on, keeps the last lines of logcat
 * that pass the filter as "crashLog". The exception then goes on to the handler that was there
 * before.
 */
public class CrashReport {
    private static final Logger log = new Logger(CrashReport.class);
    private static volatile boolean logging = false;
    /**
     * The number of logcat lines kept, passed to logcat as -t.
     */
    private static volatile int logSize = 1000;
    private static volatile String filter = "";

    private static class Recorder implements Thread.UncaughtExceptionHandler {
        private final Context context;
        private final Thread.UncaughtExceptionHandler previous;

        Recorder(Context context, Thread.UncaughtExceptionHandler previous) {
            this.context = context;
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            SharedPreferences.Editor editor = context.getSharedPreferences("crashReport", 0).edit();
            editor.putBoolean("previousCrashDetect", true);
            if (logging) {
                editor.putString("crashLog", readLogcat());
            }
            // commit, not apply, so the flag and log are on disk before the previous handler runs
            // and the process may end.
            editor.commit();
            if (previous != null) {
                previous.uncaughtException(thread, ex);
            }
        }
    }

    public static void init(GalnofenContext galnofenContext, GalnofenServices galnofenServices) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // When init runs again, the new Recorder wraps the handler the old one wrapped. The crash
        // is then recorded once and no chain of Recorders grows.
        Thread.UncaughtExceptionHandler previous = current instanceof Recorder ? ((Recorder) current).previous : current;
        Thread.setDefaultUncaughtExceptionHandler(new Recorder(galnofenContext.getContext(), previous));
    }

    public static void setLogging(Boolean enabled) {
        // A null counts as off.
        logging = Boolean.TRUE.equals(enabled);
    }

    public static void setLogSize(int size) {
        logSize = size;
    }

    /** A logcat filter spec, such as " GALNOFEN:V *:S". */
    public static void setFilter(String spec) {
        filter = spec;
    }

    /** The last logSize lines of logcat; empty where logcat cannot be run. */
    static String readLogcat() {
        List<String> command = new ArrayList<String>(Arrays.asList("logcat", "-d", "-t", String.valueOf(logSize)));
        // The filter " GALNOFEN:V *:S" trims and splits into "GALNOFEN:V" and "*:S". An empty
        // filter splits into one empty string, which the next line removes.
        command.addAll(Arrays.asList(filter.trim().split("\\s+")));
        command.remove("");
        try {
            // Merging error output into one stream lets it be drained fully before waitFor, so the
            // process cannot block on a full pipe.
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            InputStream in = process.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end; 0 cannot occur with a non-empty buffer.
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            process.waitFor();
            return out.toString("UTF-8");
        } catch (Exception e) {
            log.d("logcat not read: %s", e.getMessage());
            return "";
        }
    }
}
