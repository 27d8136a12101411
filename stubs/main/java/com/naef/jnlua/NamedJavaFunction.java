/*
 * Stand-in for JNLua (Lua for Java; no JNLua build runs on both machines): see LuaState.
 */
package com.naef.jnlua;

public interface NamedJavaFunction extends JavaFunction {
    String getName();
}
