/*
 * Publishes the Lua name "setLoggingEnabled" and passes each call straight to the loader, whose
 * return value is the number of results left on the Lua stack.
 */
package plugin.fortumo;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

/** The library's Lua function "setLoggingEnabled". */
public class setLoggingEnabledWrapper implements NamedJavaFunction {
    private final LuaLoader loader;

    public setLoggingEnabledWrapper(LuaLoader loader) {
        this.loader = loader;
    }

    @Override
    public String getName() {
        return "setLoggingEnabled";
    }

    @Override
    public int invoke(LuaState L) {
        return loader.setLoggingEnabled(L);
    }
}
