package galnofen.android.core.plugin.anotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** preload: the plugin's init() runs when the SDK starts, not at its first use. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Plugin {
    boolean preload() default false;

    /**
     * The plugin's version string; it has no default, so every plugin must declare one.
     */
    String version();
}
