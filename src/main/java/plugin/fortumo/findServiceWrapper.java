/*
 * Publishes the Lua name "findService" and passes each call straight to the loader, whose return
 * value is the number of results left on the Lua stack.
 */
package plugin.fortumo;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

/** The library's Lua function "findService". */
public class findServiceWrapper implements NamedJavaFunction {
    private final LuaLoader loader;

    public findServiceWrapper(LuaLoader loader) {
        this.loader = loader;
    }

    @Override
    public String getName() {
        return "findService";
    }

    @Override
    public int invoke(LuaState L) {
        return loader.findService(L);
    }
}
