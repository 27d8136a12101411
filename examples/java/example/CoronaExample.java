package example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import plugin.fortumo.LuaLoader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Corona's part for the Fortumo plugin: it starts the Corona activity, loads the plugin as
 * require "plugin.fortumo" does, then runs a file of Lua
 * calls, one a line: "[name =] table.function [json args]". A string "$name" is a value named
 * before, "$listener" a Lua function that prints the event table that it gets; "lib = require
 * plugin.fortumo" loads the plugin. It prints each call with what it returned ("> ", or "!" and the
 * Lua error) and each event ("< "). Scene lines: "@service id secret" (a service of the app at
 * Fortumo), "@wait ms" (time passes: the payment screen answers, answers arrive), "@await text"
 * (time passes until an event holds the text, ten seconds at most), "@exit" (the runtime exits).
 * Every payment answers cancelled (unpaid).
 *
 * mvn -q test -Dtest=CoronaExample -Dcalls=examples/corona-calls.txt
 */
@RunWith(RobolectricTestRunner.class)
public class CoronaExample {

    @Test
    public void play() throws Exception {
        for (String line : run(Files.readAllLines(Paths.get(System.getProperty("calls", "examples/corona-calls.txt"))))) {
            System.out.println(line);
        }
    }

    /** A Lua value as Lua would print a table literal. */
    static String show(Object value) {
        // Tables print with functions left out, numeric keys in brackets, and fields sorted. For
        // example, {1.0="a", x=2.0} prints {[1]="a", x=2}.
        if (value instanceof Map) {
            List<String> fields = new ArrayList<String>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (!(e.getValue() instanceof JavaFunction)) {
                    fields.add((e.getKey() instanceof Double ? "[" + show(e.getKey()) + "]" : e.getKey()) + "=" + show(e.getValue()));
                }
            }
            java.util.Collections.sort(fields);
            return "{" + String.join(", ", fields) + "}";
        }
        if (value instanceof Double) {
            double d = (Double) value;
            // Whole numbers drop the fraction: 3.0 prints "3" and 2.5 prints "2.5".
            return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
        }
        return value instanceof String ? "\"" + value + "\"" : String.valueOf(value);
    }

    /** A JSON value as a Lua value: an object is a table. */
    private static Object lua(Object json) {
        if (json instanceof JSONObject) {
            LuaState.LuaTable table = new LuaState.LuaTable();
            for (String key : ((JSONObject) json).keySet()) {
                table.put(key, lua(((JSONObject) json).opt(key)));
            }
            return table;
        }
        // Lua numbers are doubles, so every JSON number becomes a Double; other values, arrays
        // included, pass through unchanged.
        return json instanceof Number ? Double.valueOf(((Number) json).doubleValue()) : json;
    }

    public static List<String> run(List<String> lines) throws Exception {
        final List<String> out = new ArrayList<String>();
        ActivityController<CoronaActivity> corona = Robolectric.buildActivity(CoronaActivity.class).setup();
        // A Lua state allows one caller at a time, so each call below is made under its lock.
        final LuaState L = CoronaEnvironment.getRuntime().getLuaState();
        Map<String, Object> names = new HashMap<String, Object>();
        // The event table is the listener's first argument; returning 0 leaves no results.
        names.put("listener", (JavaFunction) state -> {
            synchronized (out) {
                out.add("< event " + show(state.toJavaObject(1)));
            }
            return 0;
        });
        try {
            for (String line : lines) {
                line = line.trim();
                if (line.equals("@exit")) {
                    // After @exit, corona is null and the finally block has nothing left to
                    // destroy.
                    corona.pause().stop().destroy();
                    corona = null;
                    out.add("> @exit");
                    continue;
                }
                // The supplier gives the output so far, joined under its lock, for @await to
                // search.
                if (line.isEmpty() || line.startsWith("#") || Host.scene(line, corona.get(), () -> {
                    synchronized (out) {
                        return String.join("\n", out);
                    }
                })) {
                    // Scene lines are echoed; blank and "#" lines are not.
                    if (line.startsWith("@")) {
                        out.add("> " + line);
                    }
                    continue;
                }
                String result;
                synchronized (L) {
                    result = call(line, L, names);
                }
                synchronized (out) {
                    out.add("> " + line + result);
                }
                // Tasks already queued on the main looper run once, without moving its clock.
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            if (corona != null) {
                corona.pause().stop().destroy();
            }
        }
        return out;
    }

    private static String call(String line, LuaState L, Map<String, Object> names) throws Exception {
        String target = null;
        int eq = line.indexOf(" = ");
        if (eq > 0) {
            target = line.substring(0, eq);
            line = line.substring(eq + 3);
        }
        if (line.equals("require plugin.fortumo")) {
            LuaLoader loader = new LuaLoader();
            L.pushJavaFunction(loader);
            L.pushString("plugin.fortumo");
            // The loader is called as a Lua function with the module name, and its one result is
            // kept as the library table.
            L.call(1, 1);
            names.put(target, L.toJavaObject(-1));
            L.pop(1);
            return " = " + show(names.get(target));
        }
        int space = line.indexOf(' ');
        // "table.function" looks up a field of a named table; dots beyond the first pair are
        // ignored.
        String[] function = (space < 0 ? line : line.substring(0, space)).split("\\.");
        JSONArray args = new JSONArray(space < 0 ? "[]" : line.substring(space + 1));
        L.pushJavaObject(((Map<?, ?>) names.get(function[0])).get(function[1]));
        for (int i = 0; i < args.length(); i++) {
            Object arg = args.isNull(i) ? null : args.get(i);
            // "$name" strings push named values; JSON null pushes nil.
            L.pushJavaObject(arg instanceof String && ((String) arg).startsWith("$") ? names.get(((String) arg).substring(1)) : lua(arg));
        }
        // This is the stack height below the function. For example, on an empty stack the function
        // and 2 arguments make the top 3, so top = 3 - 2 - 1 = 0.
        int top = L.getTop() - args.length() - 1;
        try {
            // -1 keeps every result the function returns.
            L.call(args.length(), -1);
        } catch (RuntimeException e) {
            // On an error the stack is cut back to top, so later calls start from the same height.
            while (L.getTop() > top) {
                L.pop(1);
            }
            return " ! " + e.getMessage();
        }
        List<String> results = new ArrayList<String>();
        for (int i = top + 1; i <= L.getTop(); i++) {
            results.add(show(L.toJavaObject(i)));
        }
        // Only the first result is named.
        if (target != null && L.getTop() > top) {
            names.put(target, L.toJavaObject(top + 1));
        }
        L.pop(L.getTop() - top);
        return results.isEmpty() ? "" : " = " + String.join(", ", results);
    }
}
