/*
 * Stand-in for the Corona SDK host (a whole host program that cannot be had here): only what the
 * plugin calls, plus the host's own part: one runtime (one Lua state), its listeners, and exiting.
 */
package com.ansca.corona;

import com.naef.jnlua.LuaState;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CoronaEnvironment {
    static volatile CoronaActivity activity;
    private static final List<CoronaRuntimeListener> listeners = new CopyOnWriteArrayList<CoronaRuntimeListener>();
    private static volatile CoronaRuntime runtime = new CoronaRuntime(new LuaState());

    public static CoronaActivity getCoronaActivity() {
        return activity;
    }

    public static CoronaRuntime getRuntime() {
        return runtime;
    }

    /**
     * Never calls onSuspended or onResumed, which Corona calls on suspend and resume.
     */
    public static void addRuntimeListener(CoronaRuntimeListener listener) {
        listeners.add(listener);
        listener.onLoaded(runtime);
        listener.onStarted(runtime);
    }

    /** The runtime ends: its listeners are told, and the next start has a new Lua state. */
    static void exit() {
        for (CoronaRuntimeListener listener : listeners) {
            listener.onExiting(runtime);
        }
        listeners.clear();
        runtime.exited = true;
        runtime = new CoronaRuntime(new LuaState());
    }
}
