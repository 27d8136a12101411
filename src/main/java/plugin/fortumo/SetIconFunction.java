/*
 * Lua method that stores its argument in the request table's "icon" field. The loader does all
 * stack handling with the int type tag and returns the result count.
 */
package plugin.fortumo;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

/** request:setIcon(value): sets the request table's "icon". */
public class SetIconFunction implements JavaFunction {
    private final LuaLoader loader;

    public SetIconFunction(LuaLoader loader) {
        this.loader = loader;
    }

    @Override
    public int invoke(LuaState L) {
        return loader.pushStringOrNumberField(L, "icon", LuaLoader.TYPE_INT);
    }
}
