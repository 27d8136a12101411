/*
 * When run on any thread, posts one task to the Corona runtime. That task gives a payment result
 * to up to two Lua listeners kept in the loader, each with its own freshly pushed table holding
 * the same fields. Afterwards it may unregister the payment receiver.
 */
package plugin.fortumo;

import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.fortumo.android.PaymentResponse;
import com.naef.jnlua.LuaState;

/**
 * Hands a payment's result, as a payment table, to the payment's listener and to the payment
 * callback, on the Lua thread; then, when asked, unregisters the payment receiver.
 */
public class PaymentResultTask implements Runnable {
    private final LuaLoader loader;
    private final boolean unregisterReceiver;
    private final PaymentResult result;
    private final CoronaRuntimeTaskDispatcher dispatcher;

    public PaymentResultTask(LuaLoader loader, boolean unregisterReceiver, PaymentResult result, CoronaRuntimeTaskDispatcher dispatcher) {
        this.loader = loader;
        this.unregisterReceiver = unregisterReceiver;
        this.result = result;
        this.dispatcher = dispatcher;
    }

    @Override
    public void run() {
        dispatcher.send(new CoronaRuntimeTask() {
            public void executeUsing(CoronaRuntime runtime) {
                LuaState L = runtime.getLuaState();
                PaymentResponse r = result.response;
                // The payment callback goes first, then the status callback, and a REFNIL entry is
                // skipped. Both references are read when the task executes, not when it is
                // created, and neither is released here, so they stay usable for later results.
                for (int callback : new int[] { loader.paymentCallbackRef, loader.paymentStatusCallbackRef }) {
                    if (callback != CoronaLua.REFNIL) {
                        L.rawGet(LuaState.REGISTRYINDEX, callback);
                        // The message id goes as its decimal string, the same form
                        // FindPaymentThread uses.
                        loader.pushPaymentTable(L, r.getBillingStatus(), r.getCreditAmount(), r.getCreditName(), Long.toString(r.getMessageId()),
                                r.getPaymentCode(), r.getPriceAmount(), r.getPriceCurrency(), r.getProductName(), r.getSku(), r.getServiceId(),
                                r.getUserId());
                        L.call(1, 0);
                    }
                }
                // Unregistering happens only after both listeners have been called, and only when
                // the task's creator asked for it.
                if (unregisterReceiver) {
                    loader.unregisterPaymentReceiver(L);
                }
            }
        });
    }
}
