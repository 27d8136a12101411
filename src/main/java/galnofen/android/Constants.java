package galnofen.android;

public class Constants {
    /** The app's status on the backend. */
    public enum AppStatus {
        /**
         * Galnofen.getAppStatus gives null when the backend's status is not one of these names.
         */
        DEVELOPMENT, TESTING, RELEASED
    }
}
