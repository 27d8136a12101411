/*
 * Stand-in for the Corona SDK host (a whole host program that cannot be had here): only what the
 * plugin calls. See CoronaEnvironment.
 */
package com.ansca.corona;

import com.naef.jnlua.LuaState;

/** Runs tasks with the runtime that owns the Lua state, one at a time, while it has not exited. */
public class CoronaRuntimeTaskDispatcher {
    private final CoronaRuntime runtime;

    public CoronaRuntimeTaskDispatcher(LuaState luaState) {
        this.runtime = CoronaEnvironment.getRuntime().getLuaState() == luaState ? CoronaEnvironment.getRuntime() : null;
    }

    public boolean isRuntimeAvailable() {
        return runtime != null && !runtime.exited;
    }

    public void send(CoronaRuntimeTask task) {
        // Runs it now, here; Corona queues it instead.
        if (isRuntimeAvailable()) {
            synchronized (runtime.getLuaState()) {
                task.executeUsing(runtime);
            }
        }
    }
}
