/*
 * Stand-in for the Corona SDK host (a whole host program that cannot be had here): only what the
 * plugin calls. See CoronaEnvironment.
 */
package com.ansca.corona;

import com.naef.jnlua.LuaState;

public class CoronaLua {
    /** "No reference": what ref gives for nil. */
    public static final int REFNIL = LuaState.REFNIL;
}
