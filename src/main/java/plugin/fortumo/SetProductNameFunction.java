/*
 * Lua method that stores its argument in the request table's "productName" field. The loader does
 * all stack handling with the string type tag and returns the result count.
 */
package plugin.fortumo;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

/** request:setProductName(value): sets the request table's "productName". */
public class SetProductNameFunction implements JavaFunction {
    private final LuaLoader loader;

    public SetProductNameFunction(LuaLoader loader) {
        this.loader = loader;
    }

    @Override
    public int invoke(LuaState L) {
        return loader.pushStringOrNumberField(L, "productName", LuaLoader.TYPE_STRING);
    }
}
