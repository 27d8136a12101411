/*
 * Publishes the Lua name "makePayment" and passes each call straight to the loader, whose return
 * value is the number of results left on the Lua stack.
 */
package plugin.fortumo;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

/** The library's Lua function "makePayment". */
public class makePaymentWrapper implements NamedJavaFunction {
    private final LuaLoader loader;

    public makePaymentWrapper(LuaLoader loader) {
        this.loader = loader;
    }

    @Override
    public String getName() {
        return "makePayment";
    }

    @Override
    public int invoke(LuaState L) {
        return loader.makePayment(L);
    }
}
