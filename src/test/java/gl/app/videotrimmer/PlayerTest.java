/*
 * Drives VideoViewActivity, the player screen, under Robolectric. Each test opens the player on
 * the clip made in setUp and calls the VideoView's prepared listener with a prepared MediaPlayer.
 * It then taps the controls and checks the seek bar, the time labels, the play icon, the file on
 * disk, the media store rows and the started intents. The media store is the provider registered
 * before each test, so a deleted clip can be checked by counting its rows.
 */
package gl.app.videotrimmer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import stubs.MediaStoreProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * Length in ms that ShadowMediaPlayer reports for the clip. It becomes the seek bar's maximum,
     * and 3000 ms shows as 00:00:03 on the right label.
     */
    private static final int DURATION = 3000;
    private String clip;

    @Before
    public void setUp() {
        MediaStoreProvider.register();
        // The clip sits in the app's output folder on external storage, and open() hands its path
        // to the activity.
        clip = Media.makeClip(new File(Environment.getExternalStorageDirectory(), "Video Trimmer"), "saved.mp4", 3);
    }

    /**
     * Opens the player on a path and plays the device's part: the player reports itself prepared.
     */
    private VideoViewActivity open(String path) throws Exception {
        // The activity reads its file from the "videopath" extra, the same key the trim screen
        // sets when it opens the player after a save.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoViewActivity.class).putExtra("videopath", path);
        VideoViewActivity viewer = Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
        // Media info must be registered for the data source before prepare(), and prepare() takes
        // the DURATION it reports from here.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(path);
        player.prepare();
        // The test calls the listener directly with the prepared player; the seek bar maximum and
        // right-hand label checked later are set from this call.
        shadowOf((VideoView) viewer.findViewById(R.id.videoview)).getOnPreparedListener().onPrepared(player);
        return viewer;
    }

    private static String text(VideoViewActivity viewer, int id) {
        return ((TextView) viewer.findViewById(id)).getText().toString();
    }

    private static int icon(VideoViewActivity viewer) {
        // The resource the play button's drawable was created from, which tells the play and pause
        // icons apart.
        return shadowOf(((ImageView) viewer.findViewById(R.id.btnPlay)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Counts rows whose _data column equals the path, so 0 means the clip's row is gone.
     */
    private static int rowsFor(String path) {
        try (Cursor rows = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.Video.Media.DATA + " = ?", new String[]{path}, null)) {
            return rows.getCount();
        }
    }

    @Test
    public void playsPausesSeeksAndRewindsAtTheEnd() throws Exception {
        VideoViewActivity viewer = open(clip);
        VideoView videoView = viewer.findViewById(R.id.videoview);
        SeekBar seekBar = viewer.findViewById(R.id.seekBar);
        assertEquals(DURATION, seekBar.getMax());
        assertEquals("00:00:03", text(viewer, R.id.tvRightSeek));

        viewer.findViewById(R.id.btnPlay).performClick();
        assertTrue(videoView.isPlaying());
        assertEquals(R.drawable.pause2, icon(viewer));
        // The test seeks the VideoView itself rather than the bar; once the main looper has run,
        // the bar reads 1000 and the left label reads 00:00:01.
        videoView.seekTo(1000);
        Media.idle(150);
        assertEquals(1000, seekBar.getProgress());
        assertEquals("00:00:01", text(viewer, R.id.tvLeftSeek));
        viewer.findViewById(R.id.btnPlay).performClick();
        assertFalse(videoView.isPlaying());
        assertEquals(R.drawable.play2, icon(viewer));

        // fromUser true stands for a drag by the user, which seeks the player to 2000 and updates
        // the left label.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 2000, true);
        assertEquals(2000, videoView.getCurrentPosition());
        assertEquals("00:00:02", text(viewer, R.id.tvLeftSeek));
        // setProgress reaches the listener with fromUser false, and the position stays at 2000, so
        // only user changes seek.
        seekBar.setProgress(500);
        assertEquals(2000, videoView.getCurrentPosition());

        viewer.findViewById(R.id.btnPlay).performClick();
        // On completion the player rewinds to 100 ms rather than 0 and the play icon returns, even
        // though play was tapped just before.
        shadowOf(videoView).getOnCompletionListener().onCompletion(null);
        assertEquals(100, videoView.getCurrentPosition());
        assertEquals(R.drawable.play2, icon(viewer));
    }

    @Test
    public void deleteAsksThenRemovesTheClipAndReturnsHome() throws Exception {
        VideoViewActivity viewer = open(clip);
        // rvDelete opens a confirm dialog; btnCancle closes it and leaves the file, the activity
        // and dialog id 1 as they were.
        Media.tap(viewer.findViewById(R.id.rvDelete));
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.btnCancle).performClick();
        assertNull(shadowOf(viewer).getDialogById(1));
        assertTrue(new File(clip).exists());
        assertFalse(viewer.isFinishing());

        Media.tap(viewer.findViewById(R.id.rvDelete));
        // Confirming removes both the file and its media store row, then finishes and starts
        // HomeScreen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertFalse(new File(clip).exists());
        assertEquals(0, rowsFor(clip));
        assertTrue(viewer.isFinishing());
        assertEquals(HomeScreen.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aClipThatCannotBeDeletedShowsTheError() throws Exception {
        // Appending ".gone" names a path with no file, so the delete fails and an alert with the
        // error replaces the return home.
        VideoViewActivity viewer = open(clip + ".gone");
        Media.tap(viewer.findViewById(R.id.rvDelete));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error in deleting file", shadowOf(error).getMessage().toString());
    }

    @Test
    public void shareSendsTheClipAndBackGoesHome() throws Exception {
        VideoViewActivity viewer = open(clip);
        Media.tap(viewer.findViewById(R.id.rvShare));
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The clip is shared as a content URI, not a file URI; querying it gives
        // OpenableColumns.SIZE equal to the file's length on disk.
        assertEquals("content", stream.getScheme());
        try (Cursor shared = viewer.getContentResolver().query(stream, null, null, null, null)) {
            assertTrue(shared.moveToFirst());
            assertEquals(new File(clip).length(), shared.getLong(shared.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        }

        Media.tap(viewer.findViewById(R.id.rvBack));
        assertTrue(viewer.isFinishing());
        assertEquals(HomeScreen.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
    }
}
