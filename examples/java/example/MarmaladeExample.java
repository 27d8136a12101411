package example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ideaworks3d.marmalade.LoaderActivity;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import plugin.fortumo.PaymentResponseWrapper;
import plugin.fortumo.S3ELoader;
import plugin.fortumo.ServiceResponse;
import plugin.fortumo.ShadowS3ELoader;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Marmalade's part for the Fortumo extension: it starts the loader activity, creates S3ELoader and
 * makes the native side's calls of a file, one a line: "[name =] method [json args]", where a
 * string "$name" is an object returned before and "$response" the object of the latest status
 * callback. It prints each call with what it returned ("> ", or "!" and the exception) and each
 * OnStatusChangeCallback ("< "). Scene lines: "@service id secret", "@wait ms" (time passes: the
 * payment screen answers, answers arrive), "@await text" (time passes until a callback holds the
 * text, ten seconds at most). Every payment answers cancelled (unpaid).
 *
 * mvn -q test -Dtest=MarmaladeExample -Dcalls=examples/marmalade-calls.txt
 */
@RunWith(RobolectricTestRunner.class)
public class MarmaladeExample {

    @Test
    public void play() throws Exception {
        for (String line : run(Files.readAllLines(Paths.get(System.getProperty("calls", "examples/marmalade-calls.txt"))))) {
            System.out.println(line);
        }
    }

    static String show(Object value) {
        if (value instanceof PaymentResponseWrapper) {
            PaymentResponseWrapper payment = (PaymentResponseWrapper) value;
            return "payment(billingStatus=" + payment.getBillingStatus() + ", productName=" + payment.getProductName() + ", serviceId="
                    + payment.getServiceId() + ")";
        }
        if (value instanceof ServiceResponse) {
            ServiceResponse service = (ServiceResponse) value;
            // A null payments list counts as 0.
            return "service(id=" + service.serviceId + ", status=" + service.serviceStatus + ", payments="
                    + (service.payments != null ? service.payments.size() : 0) + ")";
        }
        return value == null || value instanceof String || value instanceof Number || value instanceof Boolean ? String.valueOf(value)
                : value.getClass().getSimpleName();
    }

    public static List<String> run(List<String> lines) throws Exception {
        List<String> out = new ArrayList<String>();
        // calls is static on the shadow; clearing it lines index 0 up with this run's seen
        // counter.
        ShadowS3ELoader.calls.clear();
        ActivityController<LoaderActivity> marmalade = Robolectric.buildActivity(LoaderActivity.class).setup();
        Map<String, Object> names = new HashMap<String, Object>();
        int seen = 0;
        try {
            S3ELoader loader = new S3ELoader();
            for (String line : lines) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                // Scene lines print bare and calls print with their result. @await searches the
                // callbacks rendered as in the "< " lines.
                out.add("> " + (Host.scene(line, marmalade.get(), () -> ShadowS3ELoader.calls.stream().map(c -> show(c[0]) + " " + c[1]).collect(Collectors.joining("\n"))) ? line : line + call(line, loader, names)));
                shadowOf(Looper.getMainLooper()).idle();
                for (; seen < ShadowS3ELoader.calls.size(); seen++) {
                    Object[] callback = ShadowS3ELoader.calls.get(seen);
                    // Each callback replaces "response", so "$response" is the newest one.
                    names.put("response", callback[0]);
                    out.add("< OnStatusChangeCallback " + show(callback[0]) + " " + callback[1]);
                }
            }
            // terminate runs only when every line went through without an exception.
            loader.terminate();
        } finally {
            marmalade.pause().stop().destroy();
        }
        return out;
    }

    private static String call(String line, S3ELoader loader, Map<String, Object> names) throws Exception {
        String target = null;
        int eq = line.indexOf(" = ");
        if (eq > 0) {
            target = line.substring(0, eq);
            line = line.substring(eq + 3);
        }
        int space = line.indexOf(' ');
        String name = space < 0 ? line : line.substring(0, space);
        JSONArray args = new JSONArray(space < 0 ? "[]" : line.substring(space + 1));
        Method method = null;
        for (Method m : S3ELoader.class.getMethods()) {
            // The last method with this name and argument count wins, since the loop never stops
            // early.
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length()) {
                method = m;
            }
        }
        Object[] values = new Object[args.length()];
        for (int i = 0; i < values.length; i++) {
            Class<?> type = method.getParameterTypes()[i];
            Object arg = args.isNull(i) ? null : args.get(i);
            // Only int and double parameters are converted; any other value is passed as JSON gave
            // it.
            values[i] = arg instanceof String && ((String) arg).startsWith("$") ? names.get(((String) arg).substring(1))
                    : type == int.class ? args.getInt(i) : type == double.class ? args.getDouble(i) : arg;
        }
        try {
            Object result = method.invoke(loader, values);
            if (target != null) {
                names.put(target, result);
            }
            // Void methods add nothing after the line.
            return method.getReturnType() == void.class ? "" : " = " + show(result);
        } catch (java.lang.reflect.InvocationTargetException e) {
            // Only exceptions thrown by the method itself are printed with "!"; invoke's own
            // failures end the run.
            return " ! " + e.getCause();
        }
    }
}
