/*
 * Lua method that stores its argument in the request table's "priceAmount" field. The loader does
 * the stack handling with the string type tag, not number, and returns the result count.
 */
package plugin.fortumo;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

/** request:setPriceAmount(value): sets the request table's "priceAmount". */
public class SetPriceAmountFunction implements JavaFunction {
    private final LuaLoader loader;

    public SetPriceAmountFunction(LuaLoader loader) {
        this.loader = loader;
    }

    @Override
    public int invoke(LuaState L) {
        return loader.pushStringOrNumberField(L, "priceAmount", LuaLoader.TYPE_STRING);
    }
}
