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
import org.robolectric.android.controller.ActivityController;

/**
 * An app's part for the ad SDK: an activity that calls ADBrixManager as an app does, from a file of
 * calls, one a line: "method [json args]" (startSession is given the activity). It prints each
 * call ("> ") and what the ad-server stand-in received ("< ", the events and demographics that it
 * decrypted). Scene lines: "@referral key conversionKey..." (what an install's referral is),
 * "@refuse" and "@accept" (the server fails, or answers again), "@wait ms".
 *
 * mvn -q test -Dtest=AdSdkExample -Dcalls=examples/adsdk-calls.txt
 */
@RunWith(RobolectricTestRunner.class)
public class AdSdkExample {

    @Test
    public void play() throws Exception {
        for (String line : run(Files.readAllLines(Paths.get(System.getProperty("calls", "examples/adsdk-calls.txt"))))) {
            System.out.println(line);
        }
    }

    /** What the server received, as "path: group/activity(param) ..." or "path: key=value ...". */
    private static String received(String[] request) throws Exception {
        JSONObject payload = new JSONObject(request[1]);
        StringBuilder out = new StringBuilder("< " + request[0] + ":");
        JSONArray events = payload.optJSONArray("activity_info");
        for (int i = 0; events != null && i < events.length(); i++) {
            JSONObject e = events.getJSONObject(i);
            out.append(" ").append(e.optString("group")).append("/").append(e.optString("activity")).append("(").append(e.optString("param")).append(")");
        }
        JSONArray demographics = payload.optJSONArray("demographics");
        for (int i = 0; demographics != null && i < demographics.length(); i++) {
            out.append(" ").append(demographics.getJSONObject(i).optString("demo_key")).append("=").append(demographics.getJSONObject(i).optString("demo_value"));
        }
        return out.append(" [launch ").append(payload.optInt("app_launch_count")).append(", referral ").append(payload.optString("referral_key"))
                .append(", user ").append(payload.optString("user_no", "-")).append("]").toString();
    }

    private static void settle(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static List<String> run(List<String> lines) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
        AdServer server = new AdServer(info.metaData.getString("tracer_app_key"), info.metaData.getString("tracer_hash_key"));
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        List<String> out = new ArrayList<String>();
        int seen = 0;
        try {
            for (String line : lines) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] words = line.split("\\s+");
                if (words[0].equals("@referral")) {
                    server.referralKey = words[1];
                    for (int i = 2; i < words.length; i++) {
                        server.conversionKeys.add(words[i]);
                    }
                } else if (words[0].equals("@refuse") || words[0].equals("@accept")) {
                    server.refuse(words[0].equals("@refuse"));
                } else if (words[0].equals("@wait")) {
                    settle(Long.parseLong(words[1]));
                } else {
                    call(line, activity.get());
                }
                out.add("> " + line);
                settle(300);
                for (; seen < server.received.size(); seen++) {
                    out.add(received(server.received.get(seen)));
                }
            }
        } finally {
            activity.pause().stop().destroy();
            server.stop();
        }
        return out;
    }

    private static void call(String line, Activity activity) throws Exception {
        int space = line.indexOf(' ');
        String name = space < 0 ? line : line.substring(0, space);
        JSONArray args = new JSONArray(space < 0 ? "[]" : line.substring(space + 1));
        int arity = name.equals("startSession") ? 1 : args.length();
        for (Method m : ADBrixManager.class.getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == arity) {
                Object[] values = new Object[arity];
                for (int i = 0; i < arity; i++) {
                    Class<?> type = m.getParameterTypes()[i];
                    values[i] = type == Context.class ? activity : type == int.class ? args.getInt(i)
                            : type == Exception.class ? new Exception(args.getString(i)) : args.isNull(i) ? null : args.getString(i);
                }
                m.invoke(null, values);
                return;
            }
        }
        throw new IllegalArgumentException("no ADBrixManager." + name + " with " + arity + " arguments");
    }
}
