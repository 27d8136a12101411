package galnofen.android.core.configuration;

/**
 * What the app starts the SDK with. The app names its class in the manifest's meta-data
 * "galnofen.configuration"; Galnofen.onCreate creates it.
 */
public interface Configuration {
    String getApiKey();

    /** The bundled configuration: JSON with the backend's "apiUrl" and the "plugins" with their envars. */
    String getBundleConfiguration();

    /** JSON whose fields are added to every API request, or null. */
    String getExtraApiParams();
}
