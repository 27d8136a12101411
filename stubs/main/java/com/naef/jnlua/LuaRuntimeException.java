/*
 * Stand-in for JNLua (Lua for Java; no JNLua build runs on both machines): see LuaState.
 */
package com.naef.jnlua;

/** A Lua error, such as a bad argument. */
public class LuaRuntimeException extends RuntimeException {
    public LuaRuntimeException(String message) {
        super(message);
    }
}
