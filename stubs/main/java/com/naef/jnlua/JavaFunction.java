/*
 * Stand-in for JNLua (Lua for Java; no JNLua build runs on both machines): see LuaState.
 */
package com.naef.jnlua;

/** A Java function callable from Lua: its arguments are at 1..n; it returns how many results it pushed. */
public interface JavaFunction {
    int invoke(LuaState luaState);
}
