/*
 * Lua method that stores its argument in the request table's "priceCurrency" field. The loader
 * does all stack handling with the string type tag and returns the result count.
 */
package plugin.fortumo;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

/** request:setPriceCurrency(value): sets the request table's "priceCurrency". */
public class SetPriceCurrencyFunction implements JavaFunction {
    private final LuaLoader loader;

    public SetPriceCurrencyFunction(LuaLoader loader) {
        this.loader = loader;
    }

    @Override
    public int invoke(LuaState L) {
        return loader.pushStringOrNumberField(L, "priceCurrency", LuaLoader.TYPE_STRING);
    }
}
