/*
 * Publishes the Lua name "findPayment" and passes each call straight to the loader, whose return
 * value is the number of results left on the Lua stack.
 */
package plugin.fortumo;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

/** The library's Lua function "findPayment". */
public class findPaymentWrapper implements NamedJavaFunction {
    private final LuaLoader loader;

    public findPaymentWrapper(LuaLoader loader) {
        this.loader = loader;
    }

    @Override
    public String getName() {
        return "findPayment";
    }

    @Override
    public int invoke(LuaState L) {
        return loader.findPayment(L);
    }
}
