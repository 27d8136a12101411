/*
 * Stand-in for the Corona SDK host (a whole host program that cannot be had here): only what the
 * plugin calls. See CoronaEnvironment.
 */
package com.ansca.corona;

import com.naef.jnlua.LuaState;

public class CoronaRuntime {
    private final LuaState luaState;
    volatile boolean exited;

    CoronaRuntime(LuaState luaState) {
        this.luaState = luaState;
    }

    public LuaState getLuaState() {
        return luaState;
    }
}
