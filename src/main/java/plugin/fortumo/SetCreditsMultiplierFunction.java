/*
 * Lua method that stores its argument in the request table's "creditsMultiplier" field. The loader
 * does all stack handling with the number type tag and returns the result count.
 */
package plugin.fortumo;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

/** request:setCreditsMultiplier(value): sets the request table's "creditsMultiplier". */
public class SetCreditsMultiplierFunction implements JavaFunction {
    private final LuaLoader loader;

    public SetCreditsMultiplierFunction(LuaLoader loader) {
        this.loader = loader;
    }

    @Override
    public int invoke(LuaState L) {
        return loader.pushStringOrNumberField(L, "creditsMultiplier", LuaLoader.TYPE_NUMBER);
    }
}
