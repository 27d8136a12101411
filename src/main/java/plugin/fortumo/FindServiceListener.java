/*
 * Receives a Fortumo service lookup's answer on whatever thread the library uses and moves it to
 * the Lua thread. There the registry-referenced listener gets one table built from the service id,
 * status and payment list. The listener is then released.
 */
package plugin.fortumo;

import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.fortumo.android.PaymentResponse;
import com.fortumo.android.ServiceListener;
import com.naef.jnlua.LuaState;

import java.util.List;

/** Hands a service look-up's answer, as a service table, to its Lua listener, which is then released. */
public class FindServiceListener implements ServiceListener {
    private final LuaLoader loader;
    private final int callback;
    private final CoronaRuntimeTaskDispatcher dispatcher;

    public FindServiceListener(LuaLoader loader, int callback, CoronaRuntimeTaskDispatcher dispatcher) {
        this.loader = loader;
        this.callback = callback;
        this.dispatcher = dispatcher;
    }

    @Override
    public void onServiceResponse(final String serviceId, final int serviceStatus, final List<PaymentResponse> payments) {
        // With no listener referenced, the response is discarded and no task is sent.
        if (callback == CoronaLua.REFNIL) {
            return;
        }
        dispatcher.send(new CoronaRuntimeTask() {
            public void executeUsing(CoronaRuntime runtime) {
                LuaState L = runtime.getLuaState();
                L.rawGet(LuaState.REGISTRYINDEX, callback);
                loader.pushServiceResponseTable(L, serviceStatus, serviceId, payments);
                // The function stays on the stack after its reference is freed, so the
                // one-argument, no-result call below still reaches it.
                L.unref(LuaState.REGISTRYINDEX, callback);
                L.call(1, 0);
            }
        });
    }
}
