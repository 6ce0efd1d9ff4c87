/*
 * Checks SelectVideoActivity, the folder browser. The four media store rows from setUp form three
 * folders, and the grid shows each folder as a full-width header followed by its videos. Tests
 * reach the browser the way the app does: from HomeScreen's rvNew, with read permission granted.
 * They then check the list, the span sizes, the intent a tapped video sends to
 * VideoTrimmerActivity, and the back button.
 */
package gl.app.videotrimmer;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.MediaStoreProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectVideoTest {

    @Before
    public void setUp() {
        MediaStoreProvider.register();
        Media.addRow("/sd/Camera/a1.mp4", 1000, "Camera", 100);
        Media.addRow("/sd/Movies/m1.mp4", 2000, "Movies", 150);
        Media.addRow("/sd/Camera/a2.mp4", 3000, "Camera", 200);
        // c1 shares the Camera display name but lives in another folder, so it gets a header of
        // its own.
        Media.addRow("/sd/DCIM/Camera/c1.mp4", 4000, "Camera", 250);
    }

    /**
     * Opens the folder browser as the app does: HomeScreen's rvNew, with the permission.
     */
    private SelectVideoActivity start() {
        // Granted before the browser starts, so it can read the media store when it loads.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        Media.tap(home.findViewById(R.id.rvNew));
        // Builds the browser from the intent HomeScreen actually started, so its component and
        // extras match the app's.
        SelectVideoActivity browser = Robolectric.buildActivity(SelectVideoActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        Media.idle(100);
        return browser;
    }

    private static String textAt(RecyclerView list, int position, int id) {
        // Only bound view holders are found, so a position that has not been laid out would give
        // null here.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void eachFolderIsAHeaderOverItsVideosAndAVideoOpensTheTrimScreen() {
        SelectVideoActivity browser = start();
        RecyclerView list = browser.findViewById(R.id.list);
        // Seven items: three folder headers plus four videos, because folders are grouped by path,
        // not by display name.
        assertEquals(7, list.getAdapter().getItemCount());
        assertEquals("Camera", textAt(list, 0, R.id.tvFolderName));
        // Within Camera, a2 (3000 ms) comes before a1 (1000 ms), so the order is not the order the
        // rows were added.
        assertEquals("00:00:03", textAt(list, 1, R.id.tvDuration));
        assertEquals("00:00:01", textAt(list, 2, R.id.tvDuration));
        assertEquals("Movies", textAt(list, 3, R.id.tvFolderName));
        assertEquals("00:00:02", textAt(list, 4, R.id.tvDuration));

        GridLayoutManager.SpanSizeLookup spans = ((GridLayoutManager) list.getLayoutManager()).getSpanSizeLookup();
        int columns = browser.getResources().getInteger(R.integer.grid_span);
        // A header spans all grid_span columns and sits on a row of its own, while a video takes
        // one column.
        assertEquals(columns, spans.getSpanSize(3));
        assertEquals(1, spans.getSpanSize(4));

        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        Intent trim = shadowOf(browser).getNextStartedActivity();
        assertEquals(VideoTrimmerActivity.class.getName(), trim.getComponent().getClassName());
        assertEquals("/sd/Movies/m1.mp4", trim.getStringExtra("inputFileName"));
        // albumId is the hash of the lowercased parent folder: "/sd/Movies" becomes "/sd/movies",
        // the same rule the scanner uses for bucket ids.
        assertEquals(String.valueOf("/sd/movies".hashCode()), trim.getStringExtra("albumId"));
        assertTrue(browser.isFinishing());
        VideoTrimmerActivity trimmer = Robolectric.buildActivity(VideoTrimmerActivity.class, trim).setup().get();
        // The trim screen loads the path from the "inputFileName" extra straight into its
        // VideoView.
        assertEquals("/sd/Movies/m1.mp4", shadowOf((android.widget.VideoView) trimmer.findViewById(R.id.videoview)).getVideoPath());
    }

    @Test
    public void rvBackReturnsToHomeScreen() {
        SelectVideoActivity browser = start();
        Media.tap(browser.findViewById(R.id.rvBack));
        assertEquals(HomeScreen.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
        assertTrue(browser.isFinishing());
    }
}
