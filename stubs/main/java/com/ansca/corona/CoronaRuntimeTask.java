/*
 * Stand-in for the Corona SDK host (a whole host program that cannot be had here): only what the
 * plugin calls. See CoronaEnvironment.
 */
package com.ansca.corona;

/** Work to run on the Lua thread of a runtime. */
public interface CoronaRuntimeTask {
    void executeUsing(CoronaRuntime runtime);
}
