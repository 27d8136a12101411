package plugin.fortumo;

import com.ansca.corona.CoronaRuntimeTaskDispatcher;

/** A payment history comes as a service table with its payments, as a service look-up does. */
public class FindPaymentHistoryListener extends FindServiceListener {
    /**
     * Adds nothing: a history answer arrives through the same onServiceResponse as a service
     * look-up.
     */
    public FindPaymentHistoryListener(LuaLoader loader, int callback, CoronaRuntimeTaskDispatcher dispatcher) {
        super(loader, callback, dispatcher);
    }
}
