package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.igaworks.adbrixtracersdk.interfaces.ADBrixManager;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import adserver.AdServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.android.controller.ActivityController;

/**
 * An app's part for the ad SDK: an activity that calls ADBrixManager and AdPOPcornLauncher as an app
 * does, from a file of calls, one a line: "method [json args]" on ADBrixManager or
 * "AdPOPcornLauncher.method [json args]"; a Context is the activity, "$popicon" an ImageView on it,
 * and a listener ("$listener") prints what it is told ("< listener"); a call that throws is printed
 * with "!" and the exception. It prints each
 * call ("> ") and what the ad-server stand-in received ("< ", the events and demographics that it
 * decrypted). Scene lines: "@referral key conversionKey..." (what an install's referral is),
 * "@campaign json", "@message json" and "@reward json" (AdPOPcorn's campaigns, messages and client
 * rewards on the server), "@image name width height" (an image that the server gives at /files/name),
 * "@refuse" and "@accept" (the server fails, or answers again), "@delay ms" (the server holds each
 * request that long before it answers), "@wait ms", "@click text" (on the
 * newest screen that shows it; a screen that closes is printed and hands its result back).
 *
 * mvn -q test -Dtest=AdSdkExample -Dcalls=examples/adsdk-calls.txt
 */
@RunWith(AdSdkExample.Runner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AdSdkExample {

    /**
     * The SDK's Apache HTTP client is the classpath's, whole, as a device's platform gives it one
     * (the SDK jar holds a few of its classes, an https scheme among them). The class named too
     * keeps these tests out of the other tests' sandbox, which Robolectric picks without the package.
     */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws org.junit.runners.model.InitializationError {
            super(testClass);
        }

        @Override
        protected org.robolectric.internal.bytecode.InstrumentationConfiguration createClassLoaderConfig(org.junit.runners.model.FrameworkMethod method) {
            // Both the org.apache.http package and the SSLSocketFactory class are loaded by the
            // parent class loader rather than the sandbox's loader, so the SDK and the classpath
            // share one copy of each.
            return new org.robolectric.internal.bytecode.InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("org.apache.http.")
                    .doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory").build();
        }
    }

    @Test
    public void play() throws Exception {
        // The "calls" system property picks the call file; without it the bundled example file is
        // read.
        for (String line : run(Files.readAllLines(Paths.get(System.getProperty("calls", "examples/adsdk-calls.txt"))))) {
            System.out.println(line);
        }
    }

    /** What the server received, as "path: group/activity(param) ..." or "path: key=value ...". */
    private static String received(String[] request) throws Exception {
        // request[0] is the path and request[1] the decrypted body, which must be a JSON object or
        // this throws.
        JSONObject payload = new JSONObject(request[1]);
        StringBuilder out = new StringBuilder("< " + request[0] + ":");
        // AdPOPcorn paths are matched case-insensitively and print only the listed keys, in this
        // fixed order; absent keys are skipped.
        if (request[0].toLowerCase().startsWith("/adpopcorn/")) {
            for (String key : new String[] { "msgReceiver", "msgId", "mc", "appKey", "usn", "vendor", "campaignkey" }) {
                if (payload.has(key)) {
                    out.append(" ").append(key).append("=").append(payload.getString(key));
                }
            }
            return out.toString();
        }
        JSONArray events = payload.optJSONArray("activity_info");
        // A body without activity_info or demographics prints no events or demographics, not an
        // error.
        for (int i = 0; events != null && i < events.length(); i++) {
            JSONObject e = events.getJSONObject(i);
            out.append(" ").append(e.optString("group")).append("/").append(e.optString("activity")).append("(").append(e.optString("param")).append(")");
        }
        JSONArray demographics = payload.optJSONArray("demographics");
        for (int i = 0; demographics != null && i < demographics.length(); i++) {
            out.append(" ").append(demographics.getJSONObject(i).optString("demo_key")).append("=").append(demographics.getJSONObject(i).optString("demo_value"));
        }
        // Missing counts and keys print as 0 or blank, and a missing user as "-".
        return out.append(" [launch ").append(payload.optInt("app_launch_count")).append(", referral ").append(payload.optString("referral_key"))
                .append(", user ").append(payload.optString("user_no", "-")).append("]").toString();
    }

    /** Time passes on the UI thread too; a screen that the SDK starts is run, and its texts printed. */
    private static void settle(long millis, Activity app, List<String> out) throws Exception {
        // The main looper's clock moves 10 ms per pass while the real thread sleeps 10 ms, so
        // server threads get real time to answer. settle(300) makes about 30 passes.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            // Any activity's start is seen here; the one on top started it.
            org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
            // Only this app's own activities are built and run; an intent for another package is
            // just printed.
            if (started != null && started.intent.getComponent() != null && started.intent.getComponent().getPackageName().equals(app.getPackageName())) {
                // The newest open screen counts as the caller, or the base activity when none is
                // open.
                Activity from = screens.isEmpty() ? app : screens.get(screens.size() - 1).get();
                ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                        Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class), started.intent).setup();
                screens.add(screen);
                callers.put(screen.get(), new Object[] { from, started });
            } else if (started != null) {
                out.add("< started " + started.intent);
            }
            // This loop runs over a copy because closed screens are removed inside it.
            for (ActivityController<? extends Activity> screen : new ArrayList<ActivityController<? extends Activity>>(screens)) {
                if (screen.get().isFinishing()) {
                    out.add("< closed " + screen.get().getClass().getSimpleName());
                    screens.remove(screen);
                    // The screen is destroyed first, then its result goes back; screen.get() still
                    // returns the same instance for the map lookup.
                    screen.pause().stop().destroy();
                    Object[] caller = callers.remove(screen.get());
                    // A negative request code means a plain start, and no result is delivered.
                    if (caller != null && ((org.robolectric.shadows.ShadowActivity.IntentForResult) caller[1]).requestCode >= 0) {
                        shadowOf((Activity) caller[0]).callOnActivityResult(((org.robolectric.shadows.ShadowActivity.IntentForResult) caller[1]).requestCode,
                                shadowOf(screen.get()).getResultCode(), shadowOf(screen.get()).getResultIntent());
                    }
                }
            }
        }
        // A screen's texts are printed only when they differ from what it last showed; put returns
        // the previous text, or null the first time.
        for (ActivityController<? extends Activity> screen : screens) {
            List<String> texts = new ArrayList<String>();
            texts(screen.get().getWindow().getDecorView(), texts);
            String shown = "< screen " + screen.get().getClass().getSimpleName() + " " + texts;
            if (!shown.equals(shownBy.put(screen.get(), shown))) {
                out.add(shown);
            }
        }
    }

    /**
     * These are open screens, oldest first. The list is shared by settle and click and cleared at
     * the end of run.
     */
    private static final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();
    /** Who started each screen, and how, for the result that it answers. */
    private static final java.util.Map<Activity, Object[]> callers = new java.util.HashMap<Activity, Object[]>();
    /** What each screen showed last. */
    private static final java.util.Map<Activity, String> shownBy = new java.util.HashMap<Activity, String>();

    /**
     * "@click text": a click on what shows that text on the newest screen that has it (a list's row,
     * or a button); "@click row N" clicks a list's Nth row (a footer too).
     */
    private static void click(String text) {
        // Screens are tried newest first, so the newest screen that shows the text wins.
        for (int i = screens.size() - 1; i >= 0; i--) {
            android.view.View view = find(screens.get(i).get().getWindow().getDecorView(), text);
            // "row N" means a row number only on a screen that has a ListView; elsewhere it is
            // looked up as text.
            if (text.startsWith("row ") && find(screens.get(i).get().getWindow().getDecorView(), null) != null) {
                android.widget.ListView list = (android.widget.ListView) find(screens.get(i).get().getWindow().getDecorView(), null);
                int position = Integer.parseInt(text.substring(4));
                // getView with a null convertView builds a fresh row view. A position outside the
                // adapter, or a non-number after "row ", throws.
                list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
                return;
            }
            // This walks up from the matching view. At each level a parent that is a list comes
            // first, so a row gets an item click even if it has its own click listener.
            for (android.view.View v = view; v != null; v = v.getParent() instanceof android.view.View ? (android.view.View) v.getParent() : null) {
                if (v.getParent() instanceof android.widget.AdapterView) {
                    android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
                    int position = list.getPositionForView(v);
                    list.performItemClick(v, position, list.getItemIdAtPosition(position));
                    return;
                }
                if (v.hasOnClickListeners()) {
                    v.performClick();
                    return;
                }
            }
        }
        // This is reached with no open screens, with no matching text, or when nothing above the
        // match is clickable.
        throw new IllegalArgumentException("nothing shows " + text);
    }

    /** The view that shows the text, or with none the first list. */
    private static android.view.View find(android.view.View view, String text) {
        // A null text searches for the first ListView. Matching is depth-first in child order, and
        // text must match exactly.
        if (text == null ? view instanceof android.widget.ListView
                : view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.view.View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void texts(android.view.View view, List<String> texts) {
        // Empty texts are left out; the order is depth-first.
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().length() > 0) {
            texts.add(((android.widget.TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                texts(((android.view.ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    public static List<String> run(List<String> lines) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
        AdServer server = new AdServer(info.metaData.getString("adPOPcorn_media_key"), info.metaData.getString("adPOPcorn_hash_key"));
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        List<String> out = new ArrayList<String>();
        // This counts how many of the server's received requests are already printed; it only
        // grows.
        int seen = 0;
        try {
            for (String line : lines) {
                line = line.trim();
                // Blank lines and "#" lines are skipped without being printed.
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                // The JSON scene lines take the rest of the raw line, not these words, so JSON
                // containing spaces stays whole.
                String[] words = line.split("\\s+");
                if (words[0].equals("@referral")) {
                    // A later @referral replaces the key, but conversion keys add up across lines.
                    server.referralKey = words[1];
                    for (int i = 2; i < words.length; i++) {
                        server.conversionKeys.add(words[i]);
                    }
                } else if (words[0].equals("@campaign")) {
                    server.campaigns.add(new JSONObject(line.substring(words[0].length())));
                } else if (words[0].equals("@reward")) {
                    server.rewards.add(new JSONObject(line.substring(words[0].length())));
                } else if (words[0].equals("@image")) {
                    java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
                    // The image is a blank PNG of the given width and height.
                    javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(Integer.parseInt(words[2]), Integer.parseInt(words[3]),
                            java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
                    server.files.put(words[1], png.toByteArray());
                } else if (words[0].equals("@message")) {
                    server.messages.add(new JSONObject(line.substring(words[0].length())));
                } else if (words[0].equals("@refuse") || words[0].equals("@accept")) {
                    server.refuse(words[0].equals("@refuse"));
                } else if (words[0].equals("@delay")) {
                    server.delay(Long.parseLong(words[1]));
                } else if (words[0].equals("@click")) {
                    click(line.substring(words[0].length()).trim());
                } else if (words[0].equals("@wait")) {
                    settle(Long.parseLong(words[1]), activity.get(), out);
                } else {
                    // Only an exception thrown by the called method itself is recorded with "!". A
                    // missing method or bad JSON ends the whole run.
                    try {
                        call(line, activity.get(), out);
                    } catch (java.lang.reflect.InvocationTargetException e) {
                        line += " ! " + e.getCause();
                    }
                }
                // Listener lines written during the call come before this line.
                out.add("> " + line);
                // Every line, scene or call, gets 300 ms to settle; then new server requests are
                // printed in the order they arrived.
                settle(300, activity.get(), out);
                for (; seen < server.received.size(); seen++) {
                    out.add(received(server.received.get(seen)));
                }
            }
        } finally {
            // Static state is reset so that a later run starts empty. Screens go first, then the
            // base activity, and the server stops last.
            for (ActivityController<? extends Activity> screen : screens) {
                screen.pause().stop().destroy();
            }
            screens.clear();
            callers.clear();
            shownBy.clear();
            names.clear();
            activity.pause().stop().destroy();
            server.stop();
        }
        return out;
    }

    /** The SDK's result objects by what their interfaces' getters give. */
    private static String describe(Object value) throws Exception {
        // Arrays are described item by item. Null and non-SDK objects print as their string value.
        if (value instanceof Object[]) {
            List<String> items = new ArrayList<String>();
            for (Object item : (Object[]) value) {
                items.add(describe(item));
            }
            return items.toString();
        }
        if (value == null || !value.getClass().getName().startsWith("com.igaworks")) {
            return String.valueOf(value);
        }
        java.util.TreeMap<String, Object> fields = new java.util.TreeMap<String, Object>();
        // Only getters of the interfaces the class implements directly are read. The TreeMap
        // orders them by name so the output is stable.
        for (Class<?> type : value.getClass().getInterfaces()) {
            for (Method getter : type.getMethods()) {
                if (getter.getParameterTypes().length == 0 && (getter.getName().startsWith("get") || getter.getName().startsWith("is"))) {
                    fields.put(getter.getName(), getter.invoke(value));
                }
            }
        }
        return fields.toString();
    }

    /** A listener of the app's: each call on it is printed. */
    private static Object listener(Class<?> type, List<String> out) {
        return java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                // Object's own methods are answered here: equals by identity, hashCode 0, toString
                // "listener". args is null for a method without parameters.
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : "listener";
            }
            List<String> shown = new ArrayList<String>();
            for (Object arg : args != null ? args : new Object[0]) {
                shown.add(arg == null ? "null" : arg.getClass().isArray() ? describe((Object[]) arg) : describe(arg));
                for (int i = 0; arg instanceof Object[] && i < ((Object[]) arg).length; i++) {
                    // Each array item handed to a listener becomes "itemN" for later lines. Higher
                    // indices from a longer earlier array stay set.
                    names.put("item" + i, ((Object[]) arg)[i]);
                }
            }
            // The add is made under the output list's lock, since a listener may be called on
            // another thread.
            synchronized (out) {
                out.add("< listener " + method.getName() + shown);
            }
            return null;
        });
    }

    /**
     * This holds values named by "x = ...", "popicon" and "itemN". It is cleared at the end of
     * run.
     */
    private static final java.util.Map<String, Object> names = new java.util.HashMap<String, Object>();

    /**
     * "[name =] target.method [args]": the target is ADBrixManager (also when none is given),
     * AdPOPcornLauncher, AdPOPcornFactory or a name given before; a Context is the activity, an
     * ImageView one on it, an interface a listener; "$name" is a value named before, and "itemN" the
 * Nth item that a listener was last handed.
     */
    private static void call(String line, Activity activity, List<String> out) throws Exception {
        String target = null;
        int eq = line.indexOf(" = ");
        if (eq > 0) {
            target = line.substring(0, eq);
            line = line.substring(eq + 3);
        }
        int space = line.indexOf(' ');
        String name = space < 0 ? line : line.substring(0, space);
        Class<?> owner = ADBrixManager.class;
        Object self = null;
        int dot = name.indexOf('.');
        // A name given before wins over a class of that name; its method is called on that object,
        // while a class's method is called with a null receiver.
        if (dot > 0) {
            String on = name.substring(0, dot);
            name = name.substring(dot + 1);
            self = names.get(on);
            owner = self != null ? self.getClass() : Class.forName("com.igaworks.adpopcorn.interfaces." + on);
        }
        // Everything after the first space must be a JSON array; with nothing there, no arguments
        // are used.
        JSONArray args = new JSONArray(space < 0 ? "[]" : line.substring(space + 1));
        for (Method m : owner.getMethods()) {
            Class<?>[] types = m.getParameterTypes();
            int given = 0;
            // Context and listener interfaces are filled in here, so the JSON doesn't count them;
            // ImageView and "...Parameter" interfaces do count.
            for (Class<?> type : types) {
                given += type == Context.class || (type.isInterface() && !type.getSimpleName().endsWith("Parameter")) ? 0 : 1;
            }
            // The first overload wins whose counted parameters equal the JSON arguments minus
            // "$listener" entries, and that takes an ImageView exactly when "$popicon" is given.
            // For example, (Context, String, Listener) matches ["x","$listener"]: 1 == 2 - 1.
            if (m.getName().equals(name) && given == args.length() - countListeners(args)
                    && java.util.Arrays.asList(types).contains(android.widget.ImageView.class) == args.toString().contains("\"$popicon\"")) {
                Object[] values = new Object[types.length];
                // i walks parameters and a walks JSON arguments. a moves on for an ImageView, for
                // a listener only when "$listener" stands there, and for each plain value.
                for (int i = 0, a = 0; i < types.length; i++) {
                    Class<?> type = types[i];
                    if (type == Context.class) {
                        values[i] = activity;
                    } else if (type == android.widget.ImageView.class) {
                        // Each such call adds a new 100x100 ImageView to the activity and renames
                        // "popicon" to it.
                        android.widget.ImageView popicon = new android.widget.ImageView(activity);
                        activity.addContentView(popicon, new android.view.ViewGroup.LayoutParams(100, 100));
                        values[i] = popicon;
                        names.put("popicon", popicon);
                        a++;
                    } else if (type.isInterface() && !type.getSimpleName().endsWith("Parameter")) {
                        values[i] = listener(type, out);
                        a += args.optString(a).equals("$listener") ? 1 : 0;
                    } else if (args.optString(a).startsWith("$")) {
                        // An unknown name gives null.
                        values[i] = names.get(args.getString(a++).substring(1));
                    } else {
                        // int, boolean and float are read as such, and an Exception is built with
                        // the string as its message. Anything else is passed as a string or null,
                        // so other parameter types make invoke fail and end the run.
                        values[i] = type == int.class ? args.getInt(a) : type == boolean.class ? args.getBoolean(a) : type == float.class ? (float) args.getDouble(a)
                                : type == Exception.class ? new Exception(args.getString(a)) : args.isNull(a) ? null : args.getString(a);
                        a++;
                    }
                }
                // This lets a public method be called through a non-public runtime class, as
                // happens for named objects.
                m.setAccessible(true);
                Object result = m.invoke(self, values);
                if (target != null) {
                    // The result is named even when it is null.
                    names.put(target, result);
                }
                return;
            }
        }
        throw new IllegalArgumentException("no " + owner.getSimpleName() + "." + name + " with " + args.length() + " arguments");
    }

    private static int countListeners(JSONArray args) {
        int n = 0;
        for (int i = 0; i < args.length(); i++) {
            n += args.optString(i).equals("$listener") ? 1 : 0;
        }
        return n;
    }
}
