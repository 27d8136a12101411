/*
 * Stand-in for JNLua's LuaState (no JNLua build runs on both machines): a pure-Java Lua stack with
 * Lua 5.1 semantics for the members that the project calls. Values are nil (null), booleans,
 * numbers (Double), strings, tables (LuaTable) and functions (JavaFunction); there is no Lua
 * compiler, so functions are Java ones. Indices are absolute from 1 within the current call, or
 * negative from the top; REGISTRYINDEX is the registry.
 */
package com.naef.jnlua;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class LuaState {
    public static final int REGISTRYINDEX = -10000;
    public static final int REFNIL = -1;

    /** A Lua table. */
    public static class LuaTable extends LinkedHashMap<Object, Object> {
    }

    private final List<Object> stack = new ArrayList<Object>();
    private final LuaTable registry = new LuaTable();
    private final LuaTable globals = new LuaTable();
    private int base = 0;

    private int absolute(int index) {
        return index > 0 ? base + index - 1 : stack.size() + index;
    }

    private Object value(int index) {
        if (index == REGISTRYINDEX) {
            return registry;
        }
        int i = absolute(index);
        return i >= base && i < stack.size() ? stack.get(i) : null;
    }

    private LuaTable table(int index) {
        Object t = value(index);
        if (!(t instanceof LuaTable)) {
            throw new LuaRuntimeException("attempt to index a " + type(index).name().toLowerCase() + " value");
        }
        return (LuaTable) t;
    }

    private static Object key(Object key) {
        return key instanceof Integer ? Double.valueOf((Integer) key) : key;
    }

    public LuaType type(int index) {
        Object v = value(index);
        return v == null ? LuaType.NIL : v instanceof Boolean ? LuaType.BOOLEAN : v instanceof Double ? LuaType.NUMBER
                : v instanceof String ? LuaType.STRING : v instanceof LuaTable ? LuaType.TABLE : LuaType.FUNCTION;
    }

    public int getTop() {
        return stack.size() - base;
    }

    public void pop(int count) {
        for (int i = 0; i < count; i++) {
            stack.remove(stack.size() - 1);
        }
    }

    private void push(Object value) {
        stack.add(value);
    }

    public void pushNil() {
        push(null);
    }

    public void pushBoolean(boolean b) {
        push(b);
    }

    public void pushNumber(double n) {
        push(n);
    }

    public void pushInteger(int n) {
        push((double) n);
    }

    public void pushString(String s) {
        push(s);
    }

    public void pushJavaFunction(JavaFunction f) {
        push(f);
    }

    /** A Java value as Lua sees it: null, Boolean, Double, String, LuaTable or JavaFunction. */
    public void pushJavaObject(Object value) {
        // The value is kept as given, so an Integer reads back as FUNCTION from type(); JNLua
        // pushes a Java number as a Lua number.
        push(value);
    }

    public void pushValue(int index) {
        push(value(index));
    }

    public void newTable() {
        push(new LuaTable());
    }

    public boolean isNil(int index) {
        return value(index) == null;
    }

    public String toString(int index) {
        Object v = value(index);
        return v instanceof String ? (String) v : v instanceof Double ? number((Double) v) : null;
    }

    /**
     * Whole numbers print as a long, which clamps: 1e20 prints 9223372036854775807, where Lua 5.1
     * uses "%.14g" and prints 1e+20.
     */
    private static String number(double d) {
        return d == Math.rint(d) && !Double.isInfinite(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    public double toNumber(int index) {
        Object v = value(index);
        if (v instanceof Double) {
            return (Double) v;
        }
        try {
            // This uses Java's parser, so "0x10" gives 0 here but 16 in Lua 5.1.
            return v instanceof String ? Double.parseDouble(((String) v).trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int toInteger(int index) {
        return (int) toNumber(index);
    }

    public boolean toBoolean(int index) {
        Object v = value(index);
        return v != null && !Boolean.FALSE.equals(v);
    }

    /** The value as Java sees it: null, Boolean, Double, String, LuaTable or JavaFunction. */
    public Object toJavaObject(int index) {
        return value(index);
    }

    private LuaRuntimeException badArgument(int index, String expected) {
        return new LuaRuntimeException("bad argument #" + index + " (" + expected + " expected, got " + type(index).name().toLowerCase() + ")");
    }

    public void checkType(int index, LuaType type) {
        if (type(index) != type) {
            throw badArgument(index, type.name().toLowerCase());
        }
    }

    public String checkString(int index) {
        String s = toString(index);
        if (s == null) {
            throw badArgument(index, "string");
        }
        return s;
    }

    public double checkNumber(int index) {
        LuaType type = type(index);
        // A string such as "." or "1e" passes this pattern and yields 0, where luaL_checknumber
        // raises an error.
        if (type != LuaType.NUMBER && !(type == LuaType.STRING && toString(index).trim().matches("[-+]?[0-9.eE+-]+"))) {
            throw badArgument(index, "number");
        }
        return toNumber(index);
    }

    public boolean checkBoolean(int index) {
        checkType(index, LuaType.BOOLEAN);
        return (Boolean) value(index);
    }

    /** t[key] = the value on top, which is popped; t is at index (counted before the pop). */
    public void setField(int index, String key) {
        LuaTable t = table(index);
        Object v = value(-1);
        pop(1);
        if (v == null) {
            t.remove(key);
        } else {
            t.put(key, v);
        }
    }

    public void getField(int index, String key) {
        push(table(index).get(key));
    }

    /** Pushes t[n] of the table at index, for an integer key such as a reference. */
    public void rawGet(int index, int n) {
        push(table(index).get(key(n)));
    }

    /** Stores the value on top (popped) in the table at index under a new integer key, which it returns. */
    public int ref(int index) {
        LuaTable t = table(index);
        Object v = value(-1);
        pop(1);
        if (v == null) {
            return REFNIL;
        }
        int n = 1;
        while (t.containsKey(key(n))) {
            n++;
        }
        t.put(key(n), v);
        return n;
    }

    public void unref(int index, int ref) {
        table(index).remove(key(ref));
    }

    /** The library table: the global of that name (made if missing), with each function set by its name, left on top. */
    public void register(String moduleName, NamedJavaFunction[] functions) {
        LuaTable module = globals.get(moduleName) instanceof LuaTable ? (LuaTable) globals.get(moduleName) : new LuaTable();
        globals.put(moduleName, module);
        for (NamedJavaFunction f : functions) {
            module.put(f.getName(), f);
        }
        push(module);
    }

    /** Calls the function below its argCount arguments; leaves returnCount results (-1 for all). */
    public void call(int argCount, int returnCount) {
        int fn = stack.size() - argCount - 1;
        Object f = stack.get(fn);
        if (!(f instanceof JavaFunction)) {
            throw new LuaRuntimeException("attempt to call a " + type(fn - base + 1).name().toLowerCase() + " value");
        }
        int callerBase = base;
        base = fn + 1;
        int results;
        try {
            results = ((JavaFunction) f).invoke(this);
        } finally {
            base = callerBase;
        }
        List<Object> out = new ArrayList<Object>(stack.subList(stack.size() - results, stack.size()));
        while (stack.size() > fn) {
            stack.remove(stack.size() - 1);
        }
        for (int i = 0; i < (returnCount < 0 ? out.size() : returnCount); i++) {
            push(i < out.size() ? out.get(i) : null);
        }
    }
}
