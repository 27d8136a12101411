/*
 * Publishes the Lua name "findPaymentHistory" and passes each call straight to the loader, whose
 * return value is the number of results left on the Lua stack.
 */
package plugin.fortumo;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

/** The library's Lua function "findPaymentHistory". */
public class findPaymentHistoryWrapper implements NamedJavaFunction {
    private final LuaLoader loader;

    public findPaymentHistoryWrapper(LuaLoader loader) {
        this.loader = loader;
    }

    @Override
    public String getName() {
        return "findPaymentHistory";
    }

    @Override
    public int invoke(LuaState L) {
        return loader.findPaymentHistory(L);
    }
}
