package galnofen.android.util;

import org.json.JSONObject;

/** Event codes from "ppa" envars: ppa.mappings[event], else the fallback ppa["_"]. */
public class Mappings {
    private final JSONObject ppa;

    public Mappings(JSONObject ppa) {
        this.ppa = ppa;
    }

    /** The code, or null when there is neither a mapping nor a fallback. */
    public String map(String event) {
        if (ppa == null) {
            return null;
        }
        JSONObject mappings = ppa.optJSONObject("mappings");
        // isNull is true both for a missing key and for JSON null; either way the fallback is
        // tried.
        if (mappings != null && !mappings.isNull(event)) {
            return mappings.optString(event);
        }
        // The same holds for "_": missing or JSON null gives null.
        return ppa.isNull("_") ? null : ppa.optString("_");
    }
}
