/*
 * Runs the app from its launcher intent and prints what it reaches rather than asserting anything.
 * open() resolves the activity class named in an intent's component and builds it with that
 * intent. It is used twice: first for the launcher activity, then for whatever the splash starts.
 * printTexts walks the decor view depth first.
 */
package gl.app.videotrimmer;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubs.MediaStoreProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: starts the app from the manifest's launcher activity, runs the splash on, and prints
 * the screen that it reached and the texts that it shows. README: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        MediaStoreProvider.register();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("gl.app.videotrimmer");
        Activity splash = open(launch);
        // If the splash has not started its next screen within these 2500 ms,
        // getNextStartedActivity returns null and open() throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        Activity screen = open(shadowOf(splash).getNextStartedActivity());
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        printTexts(screen.getWindow().getDecorView());
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        // The target is known only by name from the intent, so the class is loaded by name, and
        // asSubclass throws if it is not an Activity.
        Class<? extends Activity> screen = StartApp.class.getClassLoader().loadClass(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void printTexts(View view) {
        // A hidden view cuts off its whole subtree, so visible children of a gone group are not
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped so that only labels with content appear.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
