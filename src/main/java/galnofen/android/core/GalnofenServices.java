package galnofen.android.core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import galnofen.android.core.api.ApiHandlerRegistry;
import galnofen.android.core.api.ApiManager;
import galnofen.android.core.callback.CallbackCenter;
import galnofen.android.core.concurrent.TaskThreadpoolExecutor;
import galnofen.android.core.method.MethodHandlerRegistry;
import galnofen.android.core.task.TaskRunner;
import galnofen.android.core.task.Tasklist;

import org.json.JSONObject;

/** The SDK's services: API calls and their handlers, callbacks, the main thread, the activity, tasks. */
public class GalnofenServices {
    private final CallbackCenter callbackCenter;
    private final ApiHandlerRegistry apiHandlerRegistry = new ApiHandlerRegistry();
    private final MethodHandlerRegistry methodHandlerRegistry = new MethodHandlerRegistry();
    /**
     * Runnables posted here run on the main thread, whatever thread built this object.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ActivityLifecycleHandler activityLifecycleHandler;
    /**
     * The single timer thread is shared with the task runner, and shutdown stops both.
     */
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    private final TaskRunner taskrunner = new TaskRunner(new Tasklist(), new TaskThreadpoolExecutor(2, 4, 30, TimeUnit.SECONDS), timer);
    private final ApiManager apiManager;

    public GalnofenServices(CallbackCenter callbackCenter, String apiUrl, String apiKey, String installId, JSONObject extraApiParams) {
        this.callbackCenter = callbackCenter;
        // This handler shares the callback center, so it reaches the plugins added to its system
        // channel.
        this.activityLifecycleHandler = new ActivityLifecycleHandler(callbackCenter);
        this.apiManager = new ApiManager(apiUrl, apiKey, installId, extraApiParams, apiHandlerRegistry, methodHandlerRegistry, callbackCenter, handler);
    }

    public ApiManager getApiManager() {
        return apiManager;
    }

    public ApiHandlerRegistry getApiHandlerRegistry() {
        return apiHandlerRegistry;
    }

    public MethodHandlerRegistry getMethodHandlerRegistry() {
        return methodHandlerRegistry;
    }

    public CallbackCenter getCallbackCenter() {
        return callbackCenter;
    }

    public Handler getHandler() {
        return handler;
    }

    public ActivityLifecycleHandler getActivityLifecycleHandler() {
        return activityLifecycleHandler;
    }

    public TaskRunner getTaskrunner() {
        return taskrunner;
    }

    public void shutdown() {
        // shutdownNow interrupts running work on the timer and the pool. apiManager.shutdown only
        // stops new sends: queued requests still go out, but their answers are dropped on
        // delivery.
        timer.shutdownNow();
        taskrunner.getThreadpoolExecutor().shutdownNow();
        apiManager.shutdown();
    }
}
