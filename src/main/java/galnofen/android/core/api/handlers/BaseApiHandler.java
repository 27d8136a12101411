package galnofen.android.core.api.handlers;

import galnofen.android.core.api.ApiHandler;

/** The base of the SDK's API handlers. */
public abstract class BaseApiHandler implements ApiHandler {
}
