/*
 * Stand-in for JNLua (Lua for Java; no JNLua build runs on both machines): see LuaState.
 */
package com.naef.jnlua;

public enum LuaType {
    NIL, BOOLEAN, NUMBER, STRING, TABLE, FUNCTION
}
