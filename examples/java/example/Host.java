package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.fortumo.android.Fortumo;

import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** What Corona and Marmalade hosts share here: the Fortumo scene lines and Android's part for started screens. */
class Host {

    /** "@service id secret", "@wait ms", "@await text" (until the output holds it); false for a call, and any other "@" line is refused. */
    static boolean scene(String line, Activity activity, Supplier<String> output) throws Exception {
        String[] words = line.split("\\s+");
        switch (words[0]) {
        case "@service":
            Fortumo.addService(words[1], words[2]);
            return true;
        case "@wait":
            settle(activity, Long.parseLong(words[1]));
            return true;
        case "@await":
            // The text is the rest of the line after one space, so it may contain spaces.
            String text = line.substring(words[0].length() + 1);
            // Waiting ends at ten seconds of wall-clock time with no error if the text never shows
            // up.
            for (long end = System.currentTimeMillis() + 10000; !output.get().contains(text) && System.currentTimeMillis() < end;) {
                settle(activity, 10);
            }
            return true;
        default:
            // A line not starting with "@" returns false, marking it as a call.
            if (line.startsWith("@")) {
                throw new IllegalArgumentException("unknown scene line: " + line);
            }
            return false;
        }
    }

    /** Runs the UI thread for a while, running each screen that was started for a result and handing its result back. */
    static void settle(Activity activity, long millis) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        // Unlike idleFor, idle() runs only tasks already due and doesn't move the looper clock;
        // the real 10 ms sleep gives other threads time.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            if (started != null) {
                Activity screen = Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class),
                        started.intent).setup().get();
                // The result is read right after setup, so only what the screen set while starting
                // is handed back. At most one start is handled per pass.
                shadow.receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            }
        }
    }
}
