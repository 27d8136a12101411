/*
 * Routes links through a chain of handlers. Each handleLink returns TRUE or FALSE to decide a URL,
 * or null to pass it to the next handler, and a chain that ends without a decision yields false.
 * HmiLinkHandler sends galnofen+hmi URLs to MethodRouter when method invocation is on and the host
 * passes an optional allow-list. WebLinkHandler answers false for http and about URLs.
 * ExternalLinkHandler opens whatever reaches it with an ACTION_VIEW intent and always claims it.
 */
package galnofen.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.lang.ref.WeakReference;
import java.util.List;

import galnofen.android.core.callback.CallbackCenter;
import galnofen.android.core.callback.GalnofenCallback;
import galnofen.android.core.method.MethodHandlerRegistry;
import galnofen.android.core.method.MethodRouter;

public class LinkHanlder {

    /**
     * Base of the chain: subclasses implement handleLink, and callers use handle on the first
     * handler.
     */
    public static abstract class AbstractLinkHandler {

        private AbstractLinkHandler nextHandler;

        public AbstractLinkHandler(AbstractLinkHandler nextHandler) {
            this.nextHandler = nextHandler;
        }

        public Boolean handle(String url, String host) {
            Boolean handled = handleLink(url, host);
            if (handled == null) {
                if (nextHandler != null) {
                    return nextHandler.handle(url, host);
                } else {
                    return false;
                }
            } else {
                return handled;
            }
        }

        /**
         * Return TRUE or FALSE to decide the link here, or null to defer to nextHandler.
         */
        protected abstract Boolean handleLink(String url, String host);

    }

    public static class ExternalLinkHandler extends AbstractLinkHandler {
        private static final Logger LOGGER = new Logger(ExternalLinkHandler.class);
        private final WeakReference<Context> contextRef;
        private final WeakReference<CallbackCenter> callbackCenterRef;
        private final String id;
		private final boolean noHistory;

        public ExternalLinkHandler(AbstractLinkHandler nextHandler, Context context,String id, boolean noHistory, WeakReference<CallbackCenter> callbackCenterRef) {
            super(nextHandler);
            this.callbackCenterRef = callbackCenterRef;
            // Only the context is wrapped here, since the callback center already arrives as a
            // weak reference. If the context has been cleared, the calls below throw, the catch
            // logs it, and the link still counts as handled.
            this.contextRef = new WeakReference<Context>(context);
            this.noHistory = noHistory;
            this.id=id;

        }

        @Override
        public Boolean handleLink(String url, String host) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                if(this.noHistory){
                	intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                }
                // The activity is started only when at least one activity resolves the intent;
                // otherwise the intent is just logged.
                List<ResolveInfo> apps = contextRef.get().getPackageManager().queryIntentActivities(intent, 0);
                if (apps.size() >= 1) {
                    contextRef.get().startActivity(intent);
                } else {
                    LOGGER.d("Can not handle intent, there might be some restriction or no receiver for this intent:" + intent.toString());
                }
                // The callback registered for the channel of id is notified whether or not an
                // activity was started.
                if(callbackCenterRef.get()!=null){
                    ExternalLinkHandlerCallback callback = callbackCenterRef.get().getCallback(ExternalLinkHandlerCallback.class,callbackCenterRef.get().getChannel(id));
                    callback.onExternalLinkHandle();
                }
            } catch (Exception e) {
                LOGGER.d(e);
            }
            // Always true, even when nothing resolved or an exception was caught, so no handler
            // after this one is ever reached.
            return true;
        }

		public static interface ExternalLinkHandlerCallback extends GalnofenCallback{
			public void onExternalLinkHandle();
		}
    }

    /**
     * Decides only URLs that start with galnofen+hmi, compared case-sensitively; other URLs return
     * null and move down the chain.
     */
    public static class HmiLinkHandler extends AbstractLinkHandler {

        private final boolean shouldCheckHost;
        private final boolean isUseMethodInvocation;
        private final String takeoverId;
        private final MethodHandlerRegistry methodHandlerRegistry;

        public HmiLinkHandler(AbstractLinkHandler nextHandler, boolean shouldCheckHost, boolean isUseMethodInvocation, String takeoverId, MethodHandlerRegistry methodHandlerRegistry) {
            super(nextHandler);
            this.shouldCheckHost = shouldCheckHost;
            this.isUseMethodInvocation = isUseMethodInvocation;
            this.takeoverId = takeoverId;
            this.methodHandlerRegistry = methodHandlerRegistry;
        }

        @Override
        public Boolean handleLink(String url, String host) {
            if (url.startsWith("galnofen+hmi")) {
                if (isUseMethodInvocation) {
                    // With shouldCheckHost false, any host passes. Otherwise host must be non-null
                    // and equal a listed domain or end with it after a dot: "a.galnofen.io"
                    // passes, but "xgalnofen.io" fails both checks.
                    if (!shouldCheckHost || host != null && (host.endsWith(".galnofen.io") || host.equals("galnofen.io") || host.endsWith(".muner.is") || host.equals("muner.is") || host.endsWith(".animoca.com") || host.equals("animoca.com") || host.endsWith(".outblaze.com") || host.equals("outblaze.com") || host.endsWith(".outblaze.net") || host.equals("outblaze.net"))) {
                        return MethodRouter.routeHmi(takeoverId, Uri.parse(url), methodHandlerRegistry);
                    }
                }
                // A galnofen+hmi URL that is not routed is still decided as false rather than
                // passed on.
                return false;
            }
            return null;
        }

    }

    public static class WebLinkHandler extends AbstractLinkHandler {

        public WebLinkHandler(AbstractLinkHandler nextHandler) {
            super(nextHandler);
        }

        @Override
        public Boolean handleLink(String url, String host) {
            if (url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("about")) {
                return false;
            }
            return null;
        }
    }
}
