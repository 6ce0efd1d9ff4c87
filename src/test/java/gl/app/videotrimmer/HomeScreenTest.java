/*
 * Robolectric tests of the home screen's storage permission flow, its list of trimmed clips, the
 * new-video button and the side drawer. Each test registers the media store provider, adds rows
 * with Media.addRow, then builds HomeScreen through start, which grants read permission or not
 * before the lifecycle runs. Permission results are fed in by calling onRequestPermissionsResult
 * directly with request code 1. The helpers shows, deny, settle and open find visible text,
 * simulate a refusal, let the drawer slide finish, and return the intent a drawer row starts.
 */
package gl.app.videotrimmer;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubs.MediaStoreProvider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * The pair HomeScreen must request, in this order; results are passed back in the same order.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The folder the screen saves into, which the tests expect it to create only once permission
     * is held.
     */
    private final File appFolder = new File(Environment.getExternalStorageDirectory(), "Video Trimmer");

    @Before
    public void setUp() {
        // Runs before each test, ahead of any addRow or start, so both use the provider it
        // registers.
        MediaStoreProvider.register();
    }

    private HomeScreen start(boolean permitted) {
        // Only read permission is granted; write is never granted in these tests.
        if (permitted) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        // setup() runs create, start and resume, so whatever the screen does in those callbacks
        // has happened when start returns.
        return Robolectric.buildActivity(HomeScreen.class).setup().get();
    }

    private static boolean shows(View view, String text) {
        // contentEquals compares the CharSequence by content, so styled text matches too; isShown
        // also needs every parent to be visible.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.isShown();
        }
        // Searches the tree depth first and returns true if any TextView with this text is shown.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private ShadowActivity.PermissionsRequest deny(HomeScreen home, boolean rationale) {
        // The rationale flag decides which dialog follows the refusal: true leads to the rationale
        // with its OK button, false to the dialog that offers the settings page.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, rationale);
        // Taken before the refusal so callers can tell a later request apart from this one.
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        home.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Lets work posted to the main looper run before the window is searched for the refusal
        // text.
        Media.idle(100);
        assertTrue(shows(home.getWindow().getDecorView(), "Permission Denied, You cannot Read External Storage"));
        return asked;
    }

    @Test
    public void asksForStorageAndMakesTheFolderOnceGranted() {
        // One clip already in the app folder, so the list gains a row once permission arrives.
        Media.addRow("/sd/Video Trimmer/a.mp4", 5000, "Video Trimmer", 100);
        HomeScreen home = start(false);
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertArrayEquals(STORAGE, asked.requestedPermissions);
        // Before the grant the folder must not exist yet.
        assertFalse(appFolder.exists());

        // Both results granted, in the same order as STORAGE.
        home.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Media.idle(100);
        assertTrue(shows(home.getWindow().getDecorView(), "Permission Granted, Now you can Read External Storage."));
        assertTrue(appFolder.isDirectory());
        // The list is expected to be filled after the grant, not only when the screen starts.
        assertEquals(1, ((RecyclerView) home.findViewById(R.id.list)).getAdapter().getItemCount());
    }

    @Test
    public void deniedShowsTheRationaleWhoseOkAsksAgain() {
        HomeScreen home = start(false);
        ShadowActivity.PermissionsRequest first = deny(home, true);
        // The dialog shown after a refusal while a rationale is allowed.
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rationale.isShowing());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Media.idle(100);
        ShadowActivity.PermissionsRequest again = shadowOf(home).getLastRequestedPermission();
        // A new request object proves OK asked again rather than leaving the first request as the
        // last one.
        assertNotSame(first, again);
        assertArrayEquals(STORAGE, again.requestedPermissions);
    }

    @Test
    public void deniedForGoodOffersTheSettingsPage() {
        HomeScreen home = start(false);
        deny(home, false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's OK opens the app's details page in the system settings, expecting a result
        // under code 168.
        dialog.findViewById(R.id.btnOkClose).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(168, settings.requestCode);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(Uri.parse("package:gl.app.videotrimmer"), settings.intent.getData());

        // Adding a clip and granting permission while the settings page is open sets up the
        // return.
        Media.addRow("/sd/Video Trimmer/a.mp4", 5000, "Video Trimmer", 100);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Even with RESULT_CANCELED the screen is expected to close the dialog and list the new
        // clip, since permission is now held.
        shadowOf(home).receiveResult(settings.intent, android.app.Activity.RESULT_CANCELED, null);
        assertFalse(dialog.isShowing());
        assertEquals(1, ((RecyclerView) home.findViewById(R.id.list)).getAdapter().getItemCount());
    }

    @Test
    public void listsTheAppFolderClipsNewestFirstAndPlaysOne() {
        Media.addRow("/sd/Video Trimmer/old.mp4", 5000, "Video Trimmer", 100);
        Media.addRow("/sd/Video Trimmer/new.mp4", 65000, "Video Trimmer", 200);
        // A clip in another folder, added last of all, must be left out of the list.
        Media.addRow("/sd/Camera/other.mp4", 1000, "Camera", 300);
        HomeScreen home = start(true);
        Media.idle(100);
        RecyclerView list = home.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getItemCount());
        View newest = list.findViewHolderForAdapterPosition(0).itemView;
        // 65000 ms shows as hours, minutes and seconds, and the clip with DATE_ADDED 200 comes
        // before the one with 100.
        assertEquals("00:01:05", ((TextView) newest.findViewById(R.id.tvDuration)).getText().toString());
        assertEquals("00:00:05", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvDuration)).getText().toString());

        // Tapping the cell plays that clip, by its path, in VideoViewActivity.
        newest.performClick();
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("/sd/Video Trimmer/new.mp4", play.getStringExtra("videopath"));
    }

    @Test
    public void newVideoOpensTheFolderBrowserOnlyWithPermission() {
        HomeScreen refused = start(false);
        ShadowActivity.PermissionsRequest asked = shadowOf(refused).getLastRequestedPermission();
        // Media.tap waits past the ripple so the button's completion listener has run.
        Media.tap(refused.findViewById(R.id.rvNew));
        // Without permission the button asks again instead of leaving the screen.
        assertNotSame(asked, shadowOf(refused).getLastRequestedPermission());
        assertFalse(refused.isFinishing());

        HomeScreen home = start(true);
        // Deleting the folder checks that the button makes it again before the browser opens.
        appFolder.delete();
        Media.tap(home.findViewById(R.id.rvNew));
        assertTrue(appFolder.isDirectory());
        assertEquals(SelectVideoActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The home screen finishes once the browser starts.
        assertTrue(home.isFinishing());
    }

    private static void settle(DrawerLayout drawer) {
        // Sixty 16 ms frames, 960 ms in all, step the drawer's slide until it rests.
        for (int i = 0; i < 60; i++) {
            drawer.computeScroll();
            Media.idle(16);
        }
    }

    private static Intent open(HomeScreen home, int row) {
        // Returns the next started intent, which is null if the row starts nothing.
        home.findViewById(row).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void drawerOpensItsRowsAndBackClosesIt() {
        HomeScreen home = start(true);
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        home.findViewById(R.id.btnMenu).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));

        // Rate opens the app's store page by package name, and More opens the developer's page.
        assertEquals(Uri.parse("market://details?id=gl.app.videotrimmer"), open(home, R.id.llRate).getData());
        assertEquals(Uri.parse("market://developer?id=Example Developer"), open(home, R.id.llMore).getData());
        // Share goes through a chooser whose wrapped intent carries plain text containing the
        // app's page.
        Intent chooser = open(home, R.id.llSHARE);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=gl.app.videotrimmer"));
        // The save path row starts nothing and shows the folder path as a toast.
        home.findViewById(R.id.llSavePathInfo).performClick();
        assertEquals(appFolder.getPath(), ShadowToast.getTextOfLatestToast());
        assertEquals(Uri.parse("http://policy.example/privacy_policy.html"), open(home, R.id.llPrivacyInfo).getData());

        // Back with the drawer open closes it rather than leaving the screen.
        home.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
    }

    @Test
    public void rateFallsBackToTheWebPageWithoutAStore() {
        HomeScreen home = start(true);
        // The web page rate is expected to fall back to, made resolvable by a browser entry added
        // below.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=gl.app.videotrimmer&hl=en"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        // With activity checks on, starting an intent that no activity resolves throws, so the
        // store intent fails and the web one is used.
        shadowOf(app).checkActivities(true);
        assertEquals(web.getData(), open(home, R.id.llRate).getData());
    }
}
