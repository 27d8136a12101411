/*
 * Publishes the Lua name "createPaymentRequest" and passes each call straight to the loader, whose
 * return value is the number of results left on the Lua stack.
 */
package plugin.fortumo;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

/** The library's Lua function "createPaymentRequest". */
public class createPaymentRequestWrapper implements NamedJavaFunction {
    private final LuaLoader loader;

    public createPaymentRequestWrapper(LuaLoader loader) {
        this.loader = loader;
    }

    @Override
    public String getName() {
        return "createPaymentRequest";
    }

    @Override
    public int invoke(LuaState L) {
        return loader.createPaymentRequest(L);
    }
}
