/*
 * Stand-in for the Marmalade extension's native (C) side: a Robolectric shadow that records each
 * OnStatusChangeCallback with what it was given, in the order that the native side would get them.
 */
package plugin.fortumo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(S3ELoader.class)
public class ShadowS3ELoader {
    /** Each callback as [object, status]. */
    public static final List<Object[]> calls = new CopyOnWriteArrayList<Object[]>();

    @Implementation
    protected void OnStatusChangeCallback(Object user, int status) {
        calls.add(new Object[] { user, status });
    }
}
