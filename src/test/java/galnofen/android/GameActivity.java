/*
 * Supplies a host activity and configuration for tests. Each Activity lifecycle callback is
 * forwarded to Galnofen's static entry points. onCreate starts the SDK and then sets the static
 * callback if a test has given one. The nested configuration reads the API key and bundled
 * configuration from the test package's resources, unless a test sets its own bundle string.
 */
package galnofen.android;

import android.app.Activity;
import android.os.Bundle;

import galnofen.android.core.configuration.Configuration;

import org.robolectric.RuntimeEnvironment;

/** The game's part: an activity that starts the SDK and hands it its lifecycle. */
public class GameActivity extends Activity {

    /** The app's configuration: the bundled resources, unless a test gives its own bundle. */
    public static class TestConfiguration implements Configuration {
        /**
         * Set by tests to replace the bundled configuration; null falls back to the raw resource.
         */
        static String bundle;

        @Override
        public String getApiKey() {
            // Looks the string up by name in the cocos2dx.galnofen package. A missing resource
            // gives identifier 0, which getString rejects.
            return RuntimeEnvironment.getApplication().getString(RuntimeEnvironment.getApplication().getResources()
                    .getIdentifier("galnofen_apikey", "string", "cocos2dx.galnofen"));
        }

        @Override
        public String getBundleConfiguration() {
            if (bundle != null) {
                return bundle;
            }
            try (java.util.Scanner s = new java.util.Scanner(RuntimeEnvironment.getApplication().getResources()
                    .openRawResource(RuntimeEnvironment.getApplication().getResources().getIdentifier("bundledconfiguration", "raw", "cocos2dx.galnofen")), "UTF-8")) {
                // The \A delimiter makes the whole stream a single token. An empty resource makes
                // next() throw.
                return s.useDelimiter("\\A").next();
            }
        }

        @Override
        public String getExtraApiParams() {
            return null;
        }
    }

    /** The game's callback, set as the game does, right after the SDK starts. */
    public static galnofen.android.core.callback.GalnofenCallback callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Galnofen.onCreate(this, savedInstanceState);
        // The callback can be set only after onCreate has started the SDK.
        if (callback != null) {
            Galnofen.setCallback(callback);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Galnofen.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Galnofen.onResume(this);
    }

    @Override
    protected void onPause() {
        // The SDK hears of pause, activity results and destruction before the framework does, and
        // of creation, restart and resume after it.
        Galnofen.onPause(this);
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        Galnofen.onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        Galnofen.onDestroy(this);
        super.onDestroy();
    }
}
