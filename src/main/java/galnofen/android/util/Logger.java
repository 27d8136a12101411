/*
 * Each logger keeps a fixed prefix built from the class and an optional subtag. Every level method
 * sends its message through a single private path, which decides whether to format the message and
 * whether to add a stack trace.
 */
package galnofen.android.util;

import android.util.Log;

/**
 * The SDK's logger: every line goes out under the "GALNOFEN" tag, prefixed with the class (and
 * subtag). Messages are String.format patterns; a trailing Throwable argument is logged with its
 * stack trace.
 */
public class Logger {
    public static final String TAG = "GALNOFEN";
    private final String prefix;

    public Logger(Class<?> clazz) {
        this(clazz, null);
    }

    private Logger(Class<?> clazz, String subtag) {
        // For a class named VirtualStore with subtag "iab", the prefix is "[VirtualStore/iab] ";
        // without a subtag it is "[VirtualStore] ".
        this.prefix = "[" + clazz.getSimpleName() + (subtag != null ? "/" + subtag : "") + "] ";
    }

    public static Logger getLogger(Class<?> clazz) {
        return new Logger(clazz);
    }

    public static Logger getLogger(Class<?> clazz, String subtag) {
        return new Logger(clazz, subtag);
    }

    private void log(int level, String fmt, Object... args) {
        // Only the last argument is checked, so a Throwable passed earlier in the list is treated
        // as an ordinary format argument.
        Throwable t = args.length > 0 && args[args.length - 1] instanceof Throwable ? (Throwable) args[args.length - 1] : null;
        // The message is formatted only when there are arguments other than the Throwable, so a
        // message given alone is printed as written, even if it contains a % sign.
        String msg = args.length > (t != null ? 1 : 0) ? String.format(fmt, args) : fmt;
        Log.println(level, TAG, prefix + msg + (t != null ? "\n" + Log.getStackTraceString(t) : ""));
    }

    public void d(String fmt, Object... args) {
        log(Log.DEBUG, fmt, args);
    }

    public void d(Throwable t) {
        // String.valueOf turns a missing message into "null"; the message is then printed as
        // written, because the Throwable is its only argument.
        log(Log.DEBUG, String.valueOf(t.getMessage()), t);
    }

    public void e(String fmt, Object... args) {
        log(Log.ERROR, fmt, args);
    }

    public void e(Throwable t) {
        log(Log.ERROR, String.valueOf(t.getMessage()), t);
    }

    public void w(String fmt, Object... args) {
        log(Log.WARN, fmt, args);
    }

    public void i(String msg) {
        // No arguments are passed, so the message is never formatted.
        log(Log.INFO, msg);
    }
}
