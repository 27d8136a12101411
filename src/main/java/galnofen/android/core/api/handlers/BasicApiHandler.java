package galnofen.android.core.api.handlers;

/** The same base as BaseApiHandler, under the name that some handlers use. */
public abstract class BasicApiHandler extends BaseApiHandler {
}
