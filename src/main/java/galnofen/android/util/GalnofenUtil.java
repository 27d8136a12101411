/*
 * Returns the value, or the fallback in its place when the value is null.
 */
package galnofen.android.util;

public class GalnofenUtil {

    public static <T> T getOrElse(T value, T fallback) {
        return value != null ? value : fallback;
    }
}
