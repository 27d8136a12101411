/*
 * Lua method that stores its argument in the request table's "displayString" field. The loader
 * does all stack handling with the string type tag and returns the result count.
 */
package plugin.fortumo;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

/** request:setDisplayString(value): sets the request table's "displayString". */
public class SetDisplayStringFunction implements JavaFunction {
    private final LuaLoader loader;

    public SetDisplayStringFunction(LuaLoader loader) {
        this.loader = loader;
    }

    @Override
    public int invoke(LuaState L) {
        return loader.pushStringOrNumberField(L, "displayString", LuaLoader.TYPE_STRING);
    }
}
