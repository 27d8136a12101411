/*
 * Tests the Fortumo payment plugin for Corona and the extension for Marmalade by running scripts
 * through CoronaExample.run and MarmaladeExample.run and searching their joined output. Each
 * script starts with a fixed preamble that builds a request named $req, followed by the test's own
 * lines. The expected strings show an echoed line after "> ", a result after " = ", an error after
 * " ! " and an event after "< ". FortumoPaymentActivity.payNext and failNext decide how the next
 * payment ends. The last test drives S3ELoader directly.
 */
package plugin.fortumo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import com.fortumo.android.Fortumo;
import com.fortumo.android.FortumoPaymentActivity;
import com.ideaworks3d.marmalade.LoaderActivity;

import example.CoronaExample;
import example.MarmaladeExample;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Fortumo plugin for Corona and the extension for Marmalade, each job as its host's calls make it. */
@RunWith(RobolectricTestRunner.class)
public class FortumoPluginsTest {
    /**
     * Shared preamble: declares service svc-gems with secret-1, loads the library and calls every
     * setter on $req; the tests expect a paid $req to report creditAmount 2.0 and creditName "100
     * gems", which is the display string.
     */
    private static final String[] REQUEST = { "@service svc-gems secret-1", "lib = require plugin.fortumo", "req = lib.createPaymentRequest",
            "req.setService [\"$req\", \"svc-gems\", \"secret-1\"]", "req.setProductName [\"$req\", \"gems100\"]",
            "req.setDisplayString [\"$req\", \"100 gems\"]", "req.setPriceAmount [\"$req\", \"0.99\"]", "req.setPriceCurrency [\"$req\", \"EUR\"]",
            "req.setCreditsMultiplier [\"$req\", 2]", "req.setIcon [\"$req\", 7]", "req.setConsumable [\"$req\", false]" };

    /**
     * Copies the preamble instead of appending to it, so REQUEST stays the same between calls, and
     * joins the output lines with newlines so one expected string can span several lines.
     */
    private static String lua(String... lines) throws Exception {
        List<String> all = new ArrayList<String>(Arrays.asList(REQUEST));
        all.addAll(Arrays.asList(lines));
        return String.join("\n", CoronaExample.run(all));
    }

    /**
     * The Marmalade preamble sets fewer fields than REQUEST: no display string, currency or icon.
     */
    private static final String[] NATIVE_REQUEST = { "@service svc-gems secret-1", "req = payment_request_create",
            "payment_request_setService [\"$req\", \"svc-gems\", \"secret-1\"]", "payment_request_setProductName [\"$req\", \"gems100\"]",
            "payment_request_setPriceAmount [\"$req\", \"0.99\"]", "payment_request_setCreditsMultiplier [\"$req\", 2]",
            "payment_request_setConsumable [\"$req\", false]" };

    private static String marmalade(String... lines) throws Exception {
        List<String> all = new ArrayList<String>(Arrays.asList(NATIVE_REQUEST));
        all.addAll(Arrays.asList(lines));
        return String.join("\n", MarmaladeExample.run(all));
    }

    /** The stand-in keeps billed payments and services: each test starts without them. */
    @After
    public void forgetPayments() {
        Fortumo.reset();
    }

    private static void has(String output, String... parts) {
        for (String part : parts) {
            assertTrue(part + " not in\n" + output, output.contains(part));
        }
    }

    @Test
    public void coronaLibraryTableAndRequestSetters() throws Exception {
        // The failing lines pass a string icon, a string to setLoggingEnabled and a non-consumable
        // table with no product name, and each is expected to be echoed with its error; the null
        // price and the boolean logging call have no expected error here.
        has(lua("req.setIcon [\"$req\", \"big\"]", "req.setPriceAmount [\"$req\", null]", "lib.setLoggingEnabled [\"yes\"]", "lib.setLoggingEnabled [true]",
                "lib.makePayment [{\"consumable\":false}]"),
                "BILLING_STATUS_USE_ALTERNATIVE_METHOD=4", "SERVICE_STATUS_UNAVAILABLE=2", "VERSION=\"9.0\"", "= {consumable=true, creditsMultiplier=1, icon=-1}",
                "req.setIcon [\"$req\", \"big\"] ! bad argument #2 (number expected, got string)",
                "lib.setLoggingEnabled [\"yes\"] ! bad argument #1 (boolean expected, got string)",
                "lib.makePayment [{\"consumable\":false}] ! Payment is non-consumable but no valid product name was specified.");
    }

    @Test
    public void coronaPaymentsReachTheCallbacksAndASecondIsIgnored() throws Exception {
        // The payment is made twice in a row; the script waits for the status-0 event and then 300
        // ms more, so a late event from the second payment would still show up.
        String unpaid = lua("lib.setPaymentCallback [\"$listener\"]", "lib.makePayment [\"$req\"]", "lib.makePayment [\"$req\"]",
                "@await billingStatus=0", "@wait 300");
        has(unpaid, "< event {billingStatus=0, messageId=\"0\"}");
        // Splitting on the event text gives two pieces only when the text occurs exactly once, so
        // the second makePayment produced no event.
        assertTrue(unpaid, unpaid.split("< event \\{billingStatus=0").length == 2);
        FortumoPaymentActivity.failNext();
        // After failNext, the payment is expected to end with billingStatus 3.
        has(lua("lib.setPaymentCallback [\"$listener\"]", "lib.makePayment [\"$req\"]", "@await billingStatus=3"), "< event {billingStatus=3,");
        FortumoPaymentActivity.payNext();
        String billed = lua("lib.setPaymentCallback [\"$listener\"]", "lib.makePayment [\"$req\", \"$listener\"]", "@await billingStatus=2");
        has(billed, "< event {billingStatus=2, creditAmount=\"2.0\", creditName=\"100 gems\",");
        // Three pieces means two billed events: the listener is both the payment callback and the
        // listener passed to makePayment, and each is expected to hear the payment.
        assertTrue(billed, billed.split("< event \\{billingStatus=2").length == 3);
    }

    @Test
    public void coronaFindsServicesHistoryAndPaymentsThenExits() throws Exception {
        FortumoPaymentActivity.payNext();
        // This first script only bills a payment; the next script still finds it, because the
        // reset runs only after the test.
        lua("lib.makePayment [\"$req\", \"$listener\"]", "@await < event {billingStatus=2");
        // A wrong secret gives serviceStatus 2 with no payments, and the right one gives status 1
        // with the billed payment in the history. A product name with spaces around it still finds
        // the payment, and a service request without appSecret is expected to fail before @exit.
        has(lua("lib.findService [{\"serviceId\":\"svc-gems\",\"appSecret\":\"wrong\"}, \"$listener\"]",
                "@await serviceStatus=2", "lib.findPaymentHistory [{\"serviceId\":\"svc-gems\",\"appSecret\":\"secret-1\"}, \"$listener\"]",
                "@await serviceStatus=1", "lib.findPayment [{\"serviceId\":\"svc-gems\",\"appSecret\":\"secret-1\",\"productName\":\" gems100 \"}, \"$listener\"]",
                "@await < event {billingStatus=2", "lib.findService [{\"serviceId\":\"svc-gems\"}, \"$listener\"]", "lib.setPaymentCallback [\"$listener\"]", "@exit"),
                "< event {payments={}, serviceId=\"svc-gems\", serviceStatus=2}",
                "< event {payments={[1]={billingStatus=2, creditAmount=\"2.0\"", "serviceStatus=1}",
                "< event {billingStatus=2, creditAmount=\"2.0\", creditName=\"100 gems\", messageId=",
                "! Unable to find service for the request. serviceId and appSecret cannot be empty.", "> @exit");
    }

    @Test
    public void marmaladePaymentsAndTheirResponses() throws Exception {
        // The second makePayment returns -1 while the first is still open. The callback line ends
        // in 0 here, where later tests pass a number as the second argument and see it in that
        // place. A non-consumable request without a product name is expected to throw.
        has(marmalade("makePayment [\"$req\"]", "makePayment [\"$req\"]", "@await billingStatus=0", "req2 = payment_request_create",
                "payment_request_setConsumable [\"$req2\", false]", "makePayment [\"$req2\"]"),
                "makePayment [\"$req\"] = 0\n> makePayment [\"$req\"] = -1", "< OnStatusChangeCallback payment(billingStatus=0, productName=null, serviceId=null) 0",
                "makePayment [\"$req2\"] ! java.lang.IllegalArgumentException: Payment is non-consumable but no valid product name was specified.");
        FortumoPaymentActivity.payNext();
        // After a billed payment, the response getters return the request's price 0.99, a credit
        // amount of 2.0 and the service id.
        has(marmalade("makePayment [\"$req\"]", "@await billingStatus=2", "payment_response_getPriceAmount [\"$response\"]",
                "payment_response_getCreditAmount [\"$response\"]", "payment_response_getServiceId [\"$response\"]"),
                "< OnStatusChangeCallback payment(billingStatus=2, productName=gems100, serviceId=svc-gems) 2", "payment_response_getPriceAmount [\"$response\"] = 0.99",
                "payment_response_getCreditAmount [\"$response\"] = 2.0", "payment_response_getServiceId [\"$response\"] = svc-gems");
    }

    @Test
    public void marmaladeFindsServicesHistoryAndPayments() throws Exception {
        FortumoPaymentActivity.payNext();
        // findPayment before any payment reports status 0 with tag 7. After paying, the lookups
        // tagged 11 and 12 see status 1 and one payment, and tag 13 finds the payment billed. An
        // empty service request is expected to throw.
        has(marmalade("setLoggingEnabled [true]", "findPayment [\"$req\", 7]", "@await ) 7", "makePayment [\"$req\"]", "@await billingStatus=2",
                "service = service_request_create", "service_request_setService [\"$service\", \"svc-gems\", \"secret-1\"]", "findService [\"$service\", 11]",
                "@await ) 11", "service_response_getServiceStatus [\"$response\"]", "findPaymentHistory [\"$service\", 12]", "@await ) 12",
                "service_response_getServicePaymentsCount [\"$response\"]", "findPayment [\"$req\", 13]", "@await ) 13",
                "empty = service_request_create", "findService [\"$empty\", 14]"),
                "< OnStatusChangeCallback payment(billingStatus=0, productName=null, serviceId=null) 7",
                "< OnStatusChangeCallback service(id=svc-gems, status=1, payments=1) 11", "service_response_getServiceStatus [\"$response\"] = 1",
                "< OnStatusChangeCallback service(id=svc-gems, status=1, payments=1) 12", "service_response_getServicePaymentsCount [\"$response\"] = 1",
                "< OnStatusChangeCallback payment(billingStatus=2, productName=gems100, serviceId=svc-gems) 13",
                "findService [\"$empty\", 14] ! java.lang.IllegalArgumentException: Unable to find service");
    }

    @Test
    public void marmaladeHearsAFinishedPaymentOnceThoughItsStateThreadSawTheFinishFirst() throws Exception {
        // calls is static, so it is cleared in order to count only this test's calls.
        ShadowS3ELoader.calls.clear();
        LoaderActivity activity = Robolectric.buildActivity(LoaderActivity.class).setup().get();
        S3ELoader loader = new S3ELoader();
        Object request = loader.payment_request_create();
        // The threads alive before the payment are noted, so that only the state threads started
        // by it are joined below.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        assertEquals(0, loader.makePayment(request));
        // The screen finishes while its listener is away; the state thread sees it, then the listener is told.
        loader.terminate();
        SharedPreferences preferences = activity.getSharedPreferences("com.fortumo.android.PREFS", Context.MODE_PRIVATE);
        preferences.edit().putBoolean(PreferencesChangeListener.UI_STATE, true).commit();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof S3EPaymentStateThread && !before.contains(thread)) {
                // join() waits until each such thread ends, so a thread that never ends keeps the
                // test waiting.
                thread.join();
            }
        }
        // Only now is the listener told of the same key, so both paths have seen the finish.
        new S3EPreferencesChangeListener(loader).onSharedPreferenceChanged(preferences, PreferencesChangeListener.UI_STATE);
        shadowOf(Looper.getMainLooper()).idle();
        // The loader is expected to be called once even though both paths saw the finish, and no
        // payment may be left in progress.
        assertEquals(1, ShadowS3ELoader.calls.size());
        assertFalse(loader.paymentInProgress);
    }
}
