/*
 * Keeps one process-wide SDK instance behind static entry points that the app's activities call.
 * onCreate builds and starts it once. Every lifecycle call is then forwarded to the services'
 * activity lifecycle handler. The appStart handler fills the shared status, cargo and ready state
 * that the static getters read. Only the onDestroy of the activity that created the instance shuts
 * its parts down and clears it, so a later onCreate builds a new one.
 */
package galnofen.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import galnofen.android.appstate.AppState;
import galnofen.android.appversioncheck.AppVersionCallback;
import galnofen.android.appversioncheck.NewAppVersion;
import galnofen.android.bannerad.BannerAds;
import galnofen.android.core.GalnofenContext;
import galnofen.android.core.GalnofenServices;
import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiPayload;
import galnofen.android.core.api.exception.ApiException;
import galnofen.android.core.api.handlers.BaseApiHandler;
import galnofen.android.core.callback.CallbackCenter;
import galnofen.android.core.callback.GalnofenCallback;
import galnofen.android.core.configuration.Configuration;
import galnofen.android.core.exception.ModuleNotFoundException;
import galnofen.android.core.module.Module;
import galnofen.android.core.plugin.PluginManager;
import galnofen.android.core.plugin.callbacks.EnvarsLifecycleCallback;
import galnofen.android.core.services.DeviceId;
import galnofen.android.core.optout.OptOutManager;
import galnofen.android.downloadmanager.DownloadManager;
import galnofen.android.extensions.GooglePlusModule;
import galnofen.android.extensions.MembershipModule;
import galnofen.android.extensions.TinyIdModule;
import galnofen.android.extensions.VirtualStoreModule;
import galnofen.android.pushnotification.PushNotification;
import galnofen.android.takeover.Takeovers;
import galnofen.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK. The game's activity starts it with onCreate and hands it its lifecycle. At start it
 * creates the app's Configuration (the class named by the manifest meta-data
 * "galnofen.configuration"), loads the configured plugins, boots the modules and sends "appStart":
 * the backend's answer authorizes the app's API key and gives the app status, the envars cargo,
 * the plugins' envars and, where the app is behind, its newer version. The SDK is ready once that answer has come.
 */
public class Galnofen {
    /**
     * The meta-data value must be the full name of a Configuration class with a public no-argument
     * constructor, because loadConfiguration uses newInstance.
     */
    public static final String CONFIGURATION_META_DATA = "galnofen.configuration";
    private static final Logger log = new Logger(Galnofen.class);
    /**
     * Null before a successful onCreate and after the owner's onDestroy; every static entry point
     * checks for it.
     */
    private static Galnofen instance;

    /**
     * Only this activity's onDestroy shuts the SDK down; other activities are compared by
     * identity.
     */
    private final Activity owner;
    /**
     * Shared by the context, the services and the download manager, so a callback registered here
     * reaches all three.
     */
    private final CallbackCenter callbackCenter = new CallbackCenter();
    private final GalnofenContext galnofenContext;
    private final GalnofenServices galnofenServices;
    private final PluginManager pluginManager = new PluginManager(this);
    /**
     * Keyed by each module's concrete class, so getModule needs that exact class, not a supertype.
     */
    private final Map<Class<?>, Module> modules = new ConcurrentHashMap<Class<?>, Module>();
    private final JSONObject bundleConfiguration;
    private final DownloadManager downloadManager;
    /**
     * Kept so that setCallback can remove the previous app callback before adding the new one.
     */
    private GalnofenCallback appCallback;
    /**
     * Becomes true on the first appStart answer, refused or accepted, and is never reset within an
     * instance.
     */
    private volatile boolean ready = false;
    /**
     * Tells the first successful appStart answer, which fires onEnvarsLoaded, from later ones,
     * which fire onEnvarsUpdate.
     */
    private volatile boolean envarsLoaded = false;
    /**
     * Stays null until an answer arrives, and is null when the status text matches no AppStatus
     * name.
     */
    private volatile Constants.AppStatus appStatus;
    /**
     * Starts empty so getCargo never returns null.
     */
    private volatile JSONObject cargo = new JSONObject();

    /**
     * The bundle configuration is parsed first because the services need its apiUrl, and the
     * context is built before the services because it supplies the install id. A JSONException
     * from bad JSON or a missing apiUrl reaches onCreate, which leaves the instance null.
     */
    private Galnofen(Activity activity, Configuration configuration) throws JSONException {
        owner = activity;
        bundleConfiguration = new JSONObject(configuration.getBundleConfiguration());
        galnofenContext = new GalnofenContext(activity, callbackCenter);
        // Without extra parameters the services get null, not an empty object.
        String extra = configuration.getExtraApiParams();
        galnofenServices = new GalnofenServices(callbackCenter, bundleConfiguration.getString("apiUrl"), configuration.getApiKey(),
                galnofenContext.getDeviceId().getInstallId(), extra != null ? new JSONObject(extra) : null);
        downloadManager = new DownloadManager(galnofenContext.getContext(), callbackCenter);
    }

    /**
     * Registers the appStart, app-state, takeover and banner handlers before the first requests go
     * out. It then sends appStart and takeoverList, loads plugins, boots the modules in a fixed
     * order and starts opt-out handling.
     */
    private void start() {
        galnofenServices.getApiHandlerRegistry().registerApiHandler(new AppStartApiHandler());
        AppState.registerApiHandlers(galnofenServices.getApiHandlerRegistry());
        Takeovers.registerApiHandlers(galnofenServices.getApiHandlerRegistry());
        BannerAds.registerApiHandlers(galnofenServices.getApiHandlerRegistry());
        sendAppStart();
        executeApi("takeoverList", null);
        // A configuration without "plugins" gets an empty object instead of null.
        JSONObject plugins = bundleConfiguration.optJSONObject("plugins");
        pluginManager.load(plugins != null ? plugins : new JSONObject());
        boot(new TinyIdModule());
        boot(new MembershipModule());
        boot(new VirtualStoreModule());
        boot(new GooglePlusModule());
        boot(new PushNotification());
        startOptOut();
    }

    /**
     * The module is put in the map only after its boot returns, so getModule cannot find a module
     * during its own boot.
     */
    private void boot(Module module) {
        module.boot(this);
        modules.put(module.getClass(), module);
    }

    /** Opt-out changes and network changes reach the manager; the backend's answers too. */
    private void startOptOut() {
        // The manager sends through the API manager and gets system-channel callbacks; the handler
        // below feeds it the optOut answers.
        final OptOutManager optOut = new OptOutManager(galnofenServices.getApiManager());
        callbackCenter.addCallbackToSystemChannel(optOut);
        galnofenServices.getApiHandlerRegistry().registerApiHandler(new BaseApiHandler() {
            @Override
            public String getApiMethod() {
                return "optOut";
            }

            @Override
            public void handleFailure(Api api, ApiPayload payload) {
                optOut.onApiFail();
            }

            @Override
            public void handleResponse(Api api, ApiPayload payload) {
                optOut.onApiSuccess(payload.getApiParams().getParams());
            }
        });
    }

    /**
     * A missing package entry, a JSON error or a failed send is only logged, so start and
     * onRestart go on.
     */
    private void sendAppStart() {
        try {
            Context context = galnofenContext.getContext();
            galnofenServices.getApiManager().execute("appStart", new JSONObject().put("device", galnofenContext.getDeviceId().getJson())
                    .put("appVersion", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName));
        } catch (Exception e) {
            log.e("appStart not sent", e);
        }
    }

    /** The backend's answer to "appStart". */
    private class AppStartApiHandler extends BaseApiHandler {
        @Override
        public String getApiMethod() {
            return "appStart";
        }

        @Override
        public void handleFailure(Api api, ApiPayload payload) {
            // A refusal still sets ready, so isReady means the backend answered, not that the app
            // is authorized.
            log.e("the backend refused the app: %s %s", payload.getErrorCode(), payload.getErrorMessage());
            galnofenContext.setApplicationAuthorized(false);
            ready = true;
        }

        @Override
        public void handleResponse(Api api, ApiPayload payload) {
            JSONObject params = payload.getApiParams().getParams();
            try {
                // valueOf needs the exact enum name: "RELEASED" maps, but "released" or a missing
                // status (read as "") gives null.
                appStatus = Constants.AppStatus.valueOf(params.optString("status"));
            } catch (IllegalArgumentException e) {
                appStatus = null;
            }
            // Each answer replaces the cargo object rather than merging into it.
            cargo = params.optJSONObject("cargo") != null ? params.optJSONObject("cargo") : new JSONObject();
            pluginManager.updateEnvars(params.optJSONObject("envars") != null ? params.optJSONObject("envars") : new JSONObject());
            // Authorization and ready are set before the version and envars callbacks, so those
            // listeners already see isReady true.
            galnofenContext.setApplicationAuthorized(true);
            ready = true;
            if (params.optJSONObject("newAppVersion") != null) {
                callbackCenter.getCallback(AppVersionCallback.class).onNewAppVersionAvailable(new NewAppVersion(params.optJSONObject("newAppVersion")));
            }
            // The first successful answer fires onEnvarsLoaded; later ones, such as the resend
            // from onRestart, fire onEnvarsUpdate. Failures never change envarsLoaded.
            EnvarsLifecycleCallback envars = callbackCenter.getCallback(EnvarsLifecycleCallback.class, callbackCenter.getChannelManager().getSystemChannel());
            if (envarsLoaded) {
                envars.onEnvarsUpdate();
            } else {
                envarsLoaded = true;
                envars.onEnvarsLoaded();
            }
        }
    }

    /**
     * Missing meta-data or key throws IllegalStateException; a class lookup, instantiation or cast
     * failure throws too, and onCreate logs all of them.
     */
    private static Configuration loadConfiguration(Activity activity) throws Exception {
        Bundle metaData = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
        String className = metaData != null ? metaData.getString(CONFIGURATION_META_DATA) : null;
        if (className == null) {
            throw new IllegalStateException("no meta-data " + CONFIGURATION_META_DATA);
        }
        return (Configuration) Class.forName(className).newInstance();
    }

    /**
     * Only the first call builds and starts the SDK; later calls, for other or recreated
     * activities, only set the current activity and dispatch. If building fails, nothing is
     * dispatched and the next onCreate tries again.
     */
    public static void onCreate(Activity activity, Bundle savedInstanceState) {
        if (instance == null) {
            try {
                // The instance is assigned before start, so static calls made during start already
                // find it.
                instance = new Galnofen(activity, loadConfiguration(activity));
            } catch (Exception e) {
                log.e("Galnofen could not start", e);
                return;
            }
            instance.start();
        }
        // The current activity is set before dispatch so handlers see the activity being created.
        instance.galnofenServices.getActivityLifecycleHandler().setCurrentActivity(activity);
        instance.galnofenServices.getActivityLifecycleHandler().dispatch().onCreate(activity);
    }

    public static void onStart(Activity activity) {
        if (instance != null) {
            instance.galnofenServices.getActivityLifecycleHandler().setCurrentActivity(activity);
            instance.galnofenServices.getActivityLifecycleHandler().dispatch().onStart(activity);
        }
    }

    /** The app comes back to the foreground: the backend is asked again, and the envars update. */
    public static void onRestart(Activity activity) {
        // Unlike onStart and onResume, this does not change the current activity; resending
        // appStart leads the handler to fire onEnvarsUpdate.
        if (instance != null) {
            instance.galnofenServices.getActivityLifecycleHandler().dispatch().onRestart(activity);
            instance.sendAppStart();
        }
    }

    public static void onResume(Activity activity) {
        if (instance != null) {
            instance.galnofenServices.getActivityLifecycleHandler().setCurrentActivity(activity);
            instance.galnofenServices.getActivityLifecycleHandler().dispatch().onResume(activity);
        }
    }

    /**
     * Pause and stop leave the current activity as it was.
     */
    public static void onPause(Activity activity) {
        if (instance != null) {
            instance.galnofenServices.getActivityLifecycleHandler().dispatch().onPause(activity);
        }
    }

    public static void onStop(Activity activity) {
        if (instance != null) {
            instance.galnofenServices.getActivityLifecycleHandler().dispatch().onStop(activity);
        }
    }

    /** The SDK ends with the activity that started it. */
    public static void onDestroy(Activity activity) {
        // Dispatch happens for every activity; shutdown follows only for the owner. After it, a
        // new onCreate starts again with ready false, envars not loaded and no app callback.
        if (instance != null) {
            instance.galnofenServices.getActivityLifecycleHandler().dispatch().onDestroy(activity);
            if (instance.owner == activity) {
                instance.galnofenServices.shutdown();
                instance.downloadManager.shutdown();
                instance.galnofenContext.shutdown();
                instance = null;
            }
        }
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (instance != null) {
            // Results go straight to the handler, not through dispatch().
            instance.galnofenServices.getActivityLifecycleHandler().onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /** The app's callback, on the default channel; it replaces the one set before. */
    public static void setCallback(GalnofenCallback callback) {
        // A callback set before onCreate is dropped, not kept for later.
        if (instance == null) {
            log.e("setCallback before onCreate");
            return;
        }
        CallbackCenter center = instance.callbackCenter;
        // The old callback is removed by the default channel's id, so only one app callback is
        // registered at a time.
        if (instance.appCallback != null) {
            center.removeCallback(instance.appCallback, center.getChannelManager().getDefaultChannel().getId());
        }
        instance.appCallback = callback;
        center.addCallback(callback, center.getChannelManager().getDefaultChannel());
    }

    public static boolean isReady() {
        // True after any appStart answer, including a refusal.
        return instance != null && instance.ready;
    }

    public static Galnofen getInstance() {
        return instance;
    }

    /** The app's status on the backend, or null before the backend has answered. */
    public static Constants.AppStatus getAppStatus() {
        return instance != null ? instance.appStatus : null;
    }

    /** The envars cargo that the backend gave the app. */
    public static JSONObject getCargo() {
        // With an instance, the stored object itself is returned; without one, a new empty object
        // is returned on each call.
        return instance != null ? instance.cargo : new JSONObject();
    }

    /** The SDK's download manager, or null before onCreate. */
    public static DownloadManager getDownloadManager() {
        return instance != null ? instance.downloadManager : null;
    }

    public static DeviceId getDeviceId() {
        return instance != null ? instance.galnofenContext.getDeviceId() : null;
    }

    /** Calls an API method of the backend; the answer goes to the handler of that method. */
    public static void executeApi(String api, JSONObject params) {
        // Without an instance the call is logged and dropped; an ApiException is logged, and other
        // exceptions reach the caller.
        if (instance == null) {
            log.e("executeApi before onCreate");
            return;
        }
        try {
            instance.galnofenServices.getApiManager().execute(api, params);
        } catch (ApiException e) {
            log.e(e);
        }
    }

    public GalnofenContext getGalnofenContext() {
        return galnofenContext;
    }

    public GalnofenServices getGalnofenServices() {
        return galnofenServices;
    }

    /** The bundled configuration that the app started the SDK with. */
    public JSONObject getBundleConfiguration() {
        return bundleConfiguration;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    /**
     * For example, getModule(TinyIdModule.class) finds the module booted in start; before start,
     * or for a class never booted, it throws ModuleNotFoundException.
     */
    public Module getModule(Class<?> moduleClass) throws ModuleNotFoundException {
        Module module = modules.get(moduleClass);
        if (module == null) {
            throw new ModuleNotFoundException("Module not found: " + moduleClass.getName());
        }
        return module;
    }
}
