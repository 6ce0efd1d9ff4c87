/*
 * Robolectric tests of app start-up and of the home screen's ad slot. The splash test advances the
 * main looper in 500 ms steps and checks that the three dots fill one per step, that nothing
 * starts after the third step, and that the fourth finishes the splash and starts HomeScreen. The
 * ad test toggles the connectivity service's active network between two launches, and one test
 * pins the app name resource.
 */
package gl.app.videotrimmer;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import app.resources.AppResources;
import gl.app.videotrimmer.util.AdHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Maps a dot's ImageView to the drawable resource it was created from, or to 0 when it has
     * none, so filled and empty dots compare as ints.
     */
    private static int drawableOf(SplashActivity splash, int id) {
        Drawable drawable = ((ImageView) splash.findViewById(id)).getDrawable();
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void splashFillsTheDotsThenOpensHomeScreen() {
        // Starting from the launcher intent also checks that the package launches the splash
        // first.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("gl.app.videotrimmer");
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        SplashActivity splash = controller.get();
        int[] dots = {R.id.dotpro1, R.id.dotpro2, R.id.dotpro3};
        for (int filled = 1; filled <= 3; filled++) {
            // Each 500 ms step should fill exactly one more dot: after step n the first n show
            // R.drawable.dot and the rest show nothing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            for (int i = 0; i < 3; i++) {
                assertEquals(i < filled ? R.drawable.dot : 0, drawableOf(splash, dots[i]));
            }
        }
        // At 1500 ms all dots are full but the splash must still be open.
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // At 2000 ms the splash hands over to HomeScreen and finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(splash.isFinishing());
        assertEquals(HomeScreen.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adSlotIsHiddenOfflineAndEmptyOnline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The default environment has an active network, so the slot is shown even while
        // AdHelper.nativeAd is still null.
        HomeScreen online = Robolectric.buildActivity(HomeScreen.class).setup().get();
        assertEquals(View.VISIBLE, online.findViewById(R.id.ntv).getVisibility());
        assertNull(AdHelper.nativeAd);

        // With no active network, the next screen launched must hide the slot entirely.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        HomeScreen offline = Robolectric.buildActivity(HomeScreen.class).setup().get();
        assertEquals(View.GONE, offline.findViewById(R.id.ntv).getVisibility());
    }

    @Test
    public void appNameHasItsFixedId() {
        // Reads the name through AppResources rather than R, so the test fails if that id stops
        // resolving to the app's name.
        assertEquals("Video Trimmer", RuntimeEnvironment.getApplication().getString(AppResources.StringResources.app_name));
    }
}
