package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.facebook.Session;
import com.fortumo.android.Fortumo;

import cocos2dx.galnofen.GalnofenCocosActivity;
import cocos2dx.galnofen.ShadowGalnofenCallBack;
import galnofen.android.iap.samsung.impl.helper.SamsungIAPHelper;
import galnofen.backend.BackendServer;
import it.partytrack.sdk.Track;
import net.adways.appdriver.sdk.AppDriverTracker;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.localnotification.NotificationUtilities;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The native game's part: it launches GalnofenCocosActivity (with the backend stand-in running),
 * then makes the bridge calls of a file, one a line, as JNI would: "name [json args]", from a
 * thread of its own. It prints each call with what it returned ("> ") and each native callback
 * with its JSON ("< "). Lines starting with "@" set the scene: "@catalogue json", "@takeover name
 * json", "@banner name json", "@image file width height", "@file file bytes" (served by the
 * backend at /files/), "@install package" (an app on the device), the stores' items: "@amazon sku
 * TYPE price title", "@samsung itemGroupId json" (its ItemVO fields), "@fortumo serviceId
 * appSecret", and "@latestVersion version [critical]" (the app's newest version that the backend
 * knows), which come before the game starts; then "@state owner json" (another device saves the
 * owner's state), "@outbox json" (a message for the game, sent with the backend's next answer),
 * "@push json" (a received push: its extras, such as "message" and "invoke"), "@network
 * offline|wifi|mobile", "@referrer text" (the install referrer broadcast), "@cancelFacebook" (the
 * player cancels the next Facebook login or dialog), "@tracked" (what PartyTrack and AppDriver
 * recorded since the last "@tracked"), "@wait ms", "@pause", "@resume", "@alarms" (fires the
 * scheduled alarms), "@layout" (the views on the activity). Screens started for a result run and
 * hand their result back, as on a device. A JSON array or object given for a String argument goes
 * as its JSON text. "#" starts a comment.
 *
 * mvn -q test -Dtest=NativeGameExample -Dcalls=examples/calls.txt
 */
@RunWith(RobolectricTestRunner.class)
public class NativeGameExample {

    @Test
    public void play() throws Exception {
        // The calls file comes from the "calls" system property and defaults to
        // examples/calls.txt; output lines are printed in the order they were recorded.
        for (String line : run(Files.readAllLines(Paths.get(System.getProperty("calls", "examples/calls.txt"))))) {
            System.out.println(line);
        }
    }

    public static List<String> run(List<String> lines) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The backend gets port 18080 and the app's own "galnofen_apikey" string resource.
        BackendServer backend = new BackendServer(18080, app.getString(app.getResources().getIdentifier("galnofen_apikey", "string", app.getPackageName())));
        List<String> out = new ArrayList<String>();
        // These recorders are static and outlive a run, so they are cleared here to keep one run's
        // callbacks, tracking and store items out of the next.
        ShadowGalnofenCallBack.calls.clear();
        ShadowGalnofenCallBack.threads.clear();
        Track.calls.clear();
        AppDriverTracker.calls.clear();
        PurchasingManager.reset();
        SamsungIAPHelper.reset();
        Fortumo.reset();
        Cocos2dxActivity.receivedNotifications.clear();
        // game stays null until the first line that is not a pre-start scene line. seen and
        // notified count the callbacks and notifications already printed, so each one is printed
        // once.
        ActivityController<GalnofenCocosActivity> game = null;
        int seen = 0;
        int notified = 0;
        try {
            for (String line : lines) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                // Only the commands listed here may come before the game. The first other line
                // launches it and waits 500 ms. The \b keeps a longer command name from matching
                // one of these.
                if (game == null && !line.matches("@(catalogue|takeover|banner|image|file|install|amazon|samsung|fortumo|latestVersion)\\b.*")) {
                    game = Robolectric.buildActivity(GalnofenCocosActivity.class).setup();
                    settle(game.get(), 500);
                }
                // Pre-start lines get no settling or callback draining, since there is no activity
                // yet.
                if (game == null) {
                    out.add("> " + scene(line, backend, null));
                    continue;
                }
                out.add("> " + (line.startsWith("@") ? scene(line, backend, game) : call(line, game.get())));
                // This gives the UI and GL threads 100 ms, so callbacks caused by the line are
                // recorded before they are drained below.
                settle(game.get(), 100);
                for (; seen < ShadowGalnofenCallBack.calls.size(); seen++) {
                    out.add("< " + ShadowGalnofenCallBack.calls.get(seen));
                }
                for (; notified < Cocos2dxActivity.receivedNotifications.size(); notified++) {
                    out.add("< nativeLocalNotificationReceive " + Cocos2dxActivity.receivedNotifications.get(notified));
                }
            }
        } finally {
            // Teardown runs even when a line throws, so the backend's port is freed for the next
            // run.
            if (game != null) {
                game.pause().stop().destroy();
            }
            backend.stop();
        }
        return out;
    }

    /** Lets the UI thread (with the screens started for a result) and the GL thread run for a while. */
    private static void settle(GalnofenCocosActivity game, long millis) throws Exception {
        Host.settle(game, millis);
        // The GL thread runs queued events in order, so once this latch opens, everything queued
        // before it has run. The wait is at most 5 s, and the run goes on either way.
        CountDownLatch gl = new CountDownLatch(1);
        game.getGLView().queueEvent(gl::countDown);
        gl.await(5, TimeUnit.SECONDS);
    }

    private static String scene(String line, BackendServer backend, ActivityController<GalnofenCocosActivity> game) throws Exception {
        // The line is split into at most three words: the command, its first argument and the
        // rest. JSON containing spaces therefore stays whole in words[2].
        String[] words = line.split("\\s+", 3);
        Context app = RuntimeEnvironment.getApplication();
        switch (words[0]) {
        case "@catalogue":
            // The catalogue, outbox and push lines take everything after the command as a single
            // JSON text, spaces included.
            backend.setCatalogue(new JSONObject(line.substring(words[0].length())));
            break;
        case "@takeover":
            backend.takeovers.put(words[1], new JSONObject(words[2]));
            break;
        case "@banner":
            backend.banners.put(words[1], new JSONObject(words[2]));
            break;
        case "@image":
            String[] size = words[2].split("\\s+");
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // This is a blank, all-black RGB PNG of the given width and height.
            ImageIO.write(new BufferedImage(Integer.parseInt(size[0]), Integer.parseInt(size[1]), BufferedImage.TYPE_INT_RGB), "png", png);
            backend.files.put(words[1], png.toByteArray());
            break;
        case "@file":
            byte[] bytes = new byte[Integer.parseInt(words[2])];
            // Seeding with the length gives the same bytes on every run for a given size.
            new Random(bytes.length).nextBytes(bytes);
            backend.files.put(words[1], bytes);
            break;
        case "@amazon":
            // Only "TYPE price title" is split, with the title last, so the title may contain
            // spaces. TYPE must be an exact ItemType constant name.
            String[] item = words[2].split("\\s+", 3);
            PurchasingManager.addItem(new Item(words[1], Item.ItemType.valueOf(item[0]), item[1], item[2]));
            break;
        case "@samsung":
            SamsungIAPHelper.addItem(words[1], new JSONObject(words[2]));
            break;
        case "@fortumo":
            Fortumo.addService(words[1], words[2]);
            break;
        case "@latestVersion":
            backend.latestVersion = words[1];
            // A version is critical only when the second word is exactly "critical".
            backend.latestVersionCritical = words.length > 2 && words[2].equals("critical");
            break;
        case "@outbox":
            backend.outbox.add(new JSONObject(line.substring(words[0].length())));
            break;
        case "@push":
            Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
            JSONObject extras = new JSONObject(line.substring(words[0].length()));
            // Every extra goes as a String; a nested array or object goes as its JSON text.
            for (String key : extras.keySet()) {
                push.putExtra(key, extras.get(key).toString());
            }
            app.sendBroadcast(push);
            break;
        case "@network":
            // "offline" sets no active network, and any word but "wifi" gives a mobile one. The
            // broadcast then tells receivers the network changed.
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(words[1].equals("offline") ? null
                    : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, words[1].equals("wifi") ? ConnectivityManager.TYPE_WIFI
                            : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            break;
        case "@referrer":
            app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName()).putExtra("referrer", words[1]));
            break;
        case "@cancelFacebook":
            Session.cancelNext();
            break;
        case "@tracked":
            // This returns the recorded calls instead of the line, then clears them, so the next
            // "@tracked" shows only newer calls.
            String tracked = "@tracked partytrack " + Track.calls + " appdriver " + AppDriverTracker.calls;
            Track.calls.clear();
            AppDriverTracker.calls.clear();
            return tracked;
        case "@state":
            JSONObject state = backend.appStates.get(words[1]);
            // The version is one above the stored one, or 1 for a new owner, so the game sees a
            // newer state than its own. For example, a stored version 4 becomes 5.
            backend.appStates.put(words[1], new JSONObject().put("data", new JSONObject(words[2])).put("deviceName", "another device")
                    .put("version", state != null ? state.getLong("version") + 1 : 1).put("lastModified", System.currentTimeMillis()));
            break;
        case "@install":
            android.content.pm.PackageInfo installed = new android.content.pm.PackageInfo();
            installed.packageName = words[1];
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
            break;
        case "@wait":
            // These lines are not pre-start commands, so they launch the game first, and game is
            // always set here.
            settle(game.get(), Long.parseLong(words[1]));
            break;
        case "@pause":
            game.pause();
            break;
        case "@resume":
            game.resume();
            break;
        case "@alarms":
            AlarmManager alarms = (AlarmManager) game.get().getSystemService(Context.ALARM_SERVICE);
            // Alarms are fired until none is scheduled, so one that schedules another is fired in
            // the same loop.
            while (shadowOf(alarms).peekNextScheduledAlarm() != null) {
                shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
            }
            break;
        case "@layout":
            // m_mainLayout is private in Cocos2dxActivity, so it is read by reflection.
            Field layout = Cocos2dxActivity.class.getDeclaredField("m_mainLayout");
            layout.setAccessible(true);
            RelativeLayout main = (RelativeLayout) layout.get(game.get());
            StringBuilder views = new StringBuilder("@layout");
            for (int i = 0; i < main.getChildCount(); i++) {
                View view = main.getChildAt(i);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                views.append(" ").append(view.getClass().getSimpleName());
                // Size and position are shown only for a positive fixed width. MATCH_PARENT and
                // WRAP_CONTENT are negative and show the class name alone. A view without
                // ALIGN_PARENT_TOP is reported as bottom.
                if (params != null && params.width > 0) {
                    views.append(" ").append(params.width).append("x").append(params.height)
                            .append(params.getRule(RelativeLayout.ALIGN_PARENT_TOP) != 0 ? " top" : " bottom");
                }
            }
            return views.toString();
        default:
            throw new IllegalArgumentException("unknown scene line: " + line);
        }
        // The other scene lines echo themselves.
        return line;
    }

    /** A bridge call, made as JNI does: the private static method, from a thread of its own. */
    private static String call(String line, GalnofenCocosActivity game) throws Exception {
        int space = line.indexOf(' ');
        final String name = space < 0 ? line : line.substring(0, space);
        final JSONArray args = new JSONArray(space < 0 ? "[]" : line.substring(space + 1));
        // Names starting with "galnofen_" are looked up on GalnofenCocosActivity and all others on
        // NotificationUtilities.
        Class<?> owner = name.startsWith("galnofen_") ? GalnofenCocosActivity.class : NotificationUtilities.class;
        Method found = null;
        for (Method m : owner.getDeclaredMethods()) {
            // Methods match by name and argument count only. Among same-count overloads, the last
            // one in getDeclaredMethods' order is taken.
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length()) {
                found = m;
            }
        }
        if (found == null) {
            throw new IllegalArgumentException("no bridge call " + name + " with " + args.length() + " arguments");
        }
        final Method method = found;
        method.setAccessible(true);
        final Object[] values = new Object[args.length()];
        for (int i = 0; i < values.length; i++) {
            Class<?> type = method.getParameterTypes()[i];
            // A JSON null gives null, and int and boolean parameters are converted. Every other
            // parameter gets the value's text, so an array or object goes as its JSON.
            values[i] = args.isNull(i) ? null : type == int.class ? args.getInt(i) : type == boolean.class ? args.getBoolean(i) : args.get(i).toString();
        }
        final Object[] result = new Object[1];
        Thread jni = new Thread(() -> {
            try {
                result[0] = method.invoke(null, values);
            } catch (Exception e) {
                // An exception thrown by the method is unwrapped from the reflection wrapper and
                // becomes the shown result.
                result[0] = e.getCause() != null ? e.getCause() : e;
            }
        }, "native-game");
        jni.start();
        // While the call runs, the main looper is idled every 5 ms, so a call that waits on the UI
        // thread can finish. After 10 s the waiting stops, and the result may still be null.
        for (long end = System.currentTimeMillis() + 10000; jni.isAlive() && System.currentTimeMillis() < end; jni.join(5)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Void methods show only the line; others add " = " and the result or exception.
        return line + (method.getReturnType() == void.class ? "" : " = " + result[0]);
    }
}
