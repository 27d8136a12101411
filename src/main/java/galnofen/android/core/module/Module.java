package galnofen.android.core.module;

import galnofen.android.Galnofen;

/** A feature of the SDK; boot runs once at start, before any other of its methods. */
public interface Module {
    void boot(Galnofen galnofen);
}
