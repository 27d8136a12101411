/*
 * Lua method that stores its argument in the request table's "consumable" field. The loader does
 * all stack handling with the boolean type tag and returns the result count.
 */
package plugin.fortumo;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

/** request:setConsumable(value): sets the request table's "consumable". */
public class SetConsumableFunction implements JavaFunction {
    private final LuaLoader loader;

    public SetConsumableFunction(LuaLoader loader) {
        this.loader = loader;
    }

    @Override
    public int invoke(LuaState L) {
        return loader.pushStringOrNumberField(L, "consumable", LuaLoader.TYPE_BOOLEAN);
    }
}
