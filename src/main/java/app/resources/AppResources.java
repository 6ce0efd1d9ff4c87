/*
 * Holds a constant integer resource identifier for the app name string.
 */
package app.resources;

public final class AppResources {
    private AppResources() { }

    public static final class StringResources {
        private StringResources() { }

        public static final int app_name = 2131623964;
    }
}
