/*
 * Lua method that takes two arguments and stores them in the "serviceId" and "appSecret" fields in
 * that order. Both are string-typed, and the loader's return is the result count.
 */
package plugin.fortumo;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

/** request:setService(serviceId, appSecret): sets the request table's "serviceId" and "appSecret". */
public class SetServiceFunction implements JavaFunction {
    private final LuaLoader loader;

    public SetServiceFunction(LuaLoader loader) {
        this.loader = loader;
    }

    @Override
    public int invoke(LuaState L) {
        return loader.pushFieldValues(L, "serviceId", "appSecret", LuaLoader.TYPE_STRING);
    }
}
