/*
 * Base plugin contract: PluginManager runs init once, at load or at first lookup.
 */
package galnofen.android.core.plugin.interfaces;

public interface Plugin {
    void init();
}
