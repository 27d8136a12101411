package galnofen.android.core.callback;

/** The root of every callback that the SDK hands events to. */
public interface GalnofenCallback {
}
