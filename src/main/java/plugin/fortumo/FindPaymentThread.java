/*
 * Runs two blocking Fortumo queries for one non-consumable product on its own thread: first the
 * product's payment status, then its entry in the service's purchase history. It then posts one
 * task to the Corona runtime. That task calls the Lua listener, held as a registry reference, with
 * a single payment table. Each run sends at most one task.
 */
package plugin.fortumo;

import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.fortumo.android.Fortumo;
import com.fortumo.android.PaymentResponse;
import com.naef.jnlua.LuaState;

/**
 * Looks up a non-consumable product's payment (Fortumo blocks, so on this thread) and hands its
 * payment table to the Lua listener, which is then released.
 */
public class FindPaymentThread extends Thread {
    private final LuaLoader loader;
    private final String serviceId;
    private final String appSecret;
    private final String productName;
    private final int callback;
    private final CoronaRuntimeTaskDispatcher dispatcher;

    public FindPaymentThread(LuaLoader loader, String serviceId, String appSecret, String productName, int callback,
            CoronaRuntimeTaskDispatcher dispatcher) {
        this.loader = loader;
        this.serviceId = serviceId;
        this.appSecret = appSecret;
        this.productName = productName;
        this.callback = callback;
        this.dispatcher = dispatcher;
    }

    /** The product's payment in the service's history, or null. */
    static PaymentResponse find(android.content.Context context, String serviceId, String appSecret, String productName) {
        // The first entry whose product name equals productName wins and later matches are
        // ignored; equals is called on productName, so it must be non-null.
        for (PaymentResponse payment : Fortumo.getPurchaseHistory(context, serviceId, appSecret, 2000)) {
            if (productName.equals(payment.getProductName())) {
                return payment;
            }
        }
        return null;
    }

    @Override
    public void run() {
        // Both queries run before the listener check, so they take place even when no listener was
        // given.
        final int status = Fortumo.getNonConsumablePaymentStatus(loader.activity, serviceId, appSecret, productName);
        final PaymentResponse payment = find(loader.activity, serviceId, appSecret, productName);
        // With no listener referenced, the results are dropped and nothing reaches the Lua thread.
        if (callback == CoronaLua.REFNIL) {
            return;
        }
        dispatcher.send(new CoronaRuntimeTask() {
            public void executeUsing(CoronaRuntime runtime) {
                LuaState L = runtime.getLuaState();
                // The listener is pushed first, so the table pushed next becomes its one argument.
                L.rawGet(LuaState.REGISTRYINDEX, callback);
                if (payment != null) {
                    loader.pushPaymentTable(L, status, payment.getCreditAmount(), payment.getCreditName(),
                            Long.toString(payment.getMessageId()), payment.getPaymentCode(), payment.getPriceAmount(),
                            payment.getPriceCurrency(), payment.getProductName(), payment.getSku(), payment.getServiceId(),
                            payment.getUserId());
                } else {
                    // With no history entry, the table carries the status and the requested
                    // product and service ids; every other field is null.
                    loader.pushPaymentTable(L, status, null, null, null, null, null, null, productName, null, serviceId, null);
                }
                // The function is already on the stack, so freeing its registry reference here
                // does not stop the call below.
                L.unref(LuaState.REGISTRYINDEX, callback);
                L.call(1, 0);
            }
        });
    }
}
