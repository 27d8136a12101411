/*
 * Exposes the loader's setPaymentCallback to Lua as a JNLua function named "setPaymentCallback".
 * invoke hands the Lua state straight to the shared loader and returns its count of results.
 */
package plugin.fortumo;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

/** The library's Lua function "setPaymentCallback". */
public class setPaymentCallbackWrapper implements NamedJavaFunction {
    private final LuaLoader loader;

    public setPaymentCallbackWrapper(LuaLoader loader) {
        this.loader = loader;
    }

    @Override
    public String getName() {
        return "setPaymentCallback";
    }

    @Override
    public int invoke(LuaState L) {
        return loader.setPaymentCallback(L);
    }
}
