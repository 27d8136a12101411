/*
 * Walks a path of keys through nested JSON and wraps whatever is found in a Traverse, whose
 * getters read it as a given type or fall back.
 */
package galnofen.android.util;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonHelper {

    /** Follows the path of keys through nested objects; a missing step gives a missing value. */
    public static Traverse traverse(JSONObject json, String... path) {
        Object value = json;
        for (String key : path) {
            // Once a step is missing or is not an object, value becomes null and stays null for
            // the rest of the path.
            value = value instanceof JSONObject ? ((JSONObject) value).opt(key) : null;
        }
        return new Traverse(value);
    }

    public static class Traverse {
        private final Object value;

        Traverse(Object value) {
            // A JSON null is stored as Java null, so every getter takes its fallback for it.
            this.value = value == JSONObject.NULL ? null : value;
        }

        public JSONObject asJSONObject(JSONObject fallback) {
            return value instanceof JSONObject ? (JSONObject) value : fallback;
        }

        public JSONArray asJSONArray() {
            return value instanceof JSONArray ? (JSONArray) value : null;
        }

        public Boolean asBoolean() {
            return value instanceof Boolean ? (Boolean) value : null;
        }

        public boolean asBoolean(boolean fallback) {
            Boolean b = asBoolean();
            return b != null ? b : fallback;
        }

        /**
         * Any Number is cut to int, so 2.7 gives 2; anything that is not a number gives 0.
         */
        public int asInt() {
            return value instanceof Number ? ((Number) value).intValue() : 0;
        }
    }
}
