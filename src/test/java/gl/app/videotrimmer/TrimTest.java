/*
 * Exercises VideoTrimmerActivity, the trim screen. Each test opens it on the clip from setUp with
 * the extras the folder browser sends. It then fires the VideoView's prepared listener with the
 * clip's duration from the media store. The two-handle VideoSliceSeekBar is worked through touch
 * events placed by xOf. The tests check the handle limits and labels, playback of the slice, the
 * save dialog, a successful and a failed ffmpeg cut, and that the slice survives recreation
 * through the retained VideoClip.
 */
package gl.app.videotrimmer;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import gl.app.videotrimmer.customview.VideoSliceSeekBar;
import gl.app.videotrimmer.util.VideoClip;
import stubs.MediaStoreProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrimTest {
    /**
     * The trim screen's progress dialog id. Robolectric's removeDialog forgets a dialog without
     * dismissing it, so a removed one is told by its absence.
     */
    private static final int PROGRESS = 1;
    private final File storage = Environment.getExternalStorageDirectory();
    private String clip;
    private int duration;

    @Before
    public void setUp() throws Exception {
        MediaStoreProvider.register();
        // The duration is read back from the media store, so the player, xOf and the assertions
        // all use the same length the activity sees.
        clip = Media.makeClip(new File(storage, "Movies"), "clip.mp4", 4);
        duration = (int) durationInStore(clip);
    }

    private static long durationInStore(String path) {
        try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.Video.Media.DATA + " = ?", new String[]{path}, null)) {
            // Fails the test when the path has no row, rather than reading an empty cursor.
            assertTrue(row.moveToFirst());
            return row.getLong(row.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
        }
    }

    /**
     * Starts the trim screen as the folder browser does.
     */
    private ActivityController<VideoTrimmerActivity> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoTrimmerActivity.class)
                .putExtra("inputFileName", clip)
                .putExtra("albumId", String.valueOf(new File(clip).getParent().toLowerCase().hashCode()));
        // The controller is returned rather than the activity, so the rotation test can call
        // recreate() on it.
        ActivityController<VideoTrimmerActivity> controller = Robolectric.buildActivity(VideoTrimmerActivity.class, intent).setup();
        Media.idle(100);
        return controller;
    }

    /**
     * Plays the device's part: the player reports itself prepared with the clip's duration.
     */
    private void prepare(VideoTrimmerActivity trimmer) throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(duration, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(clip);
        player.prepare();
        VideoView videoView = trimmer.findViewById(R.id.videoview);
        shadowOf(videoView).getOnPreparedListener().onPrepared(player);
    }

    private static void drag(VideoSliceSeekBar bar, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        // A down, a move 10 ms later and an up 20 ms later, all at the bar's vertical middle, so
        // the bar only ever sees fromX and toX.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, toX, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, toX, bar.getHeight() / 2f, 0));
    }

    /**
     * The x of a value on the bar, whose handles are 10 px wide at this density.
     */
    private float xOf(VideoSliceSeekBar bar, long value) {
        // With 10 px handles on each end, the track starts at x = 10 and is width - 20 px long.
        // For example, on a 1020 px bar with a 4000 ms clip, 1000 ms maps to 10 + 1000 × 1000 /
        // 4000 = 260.
        return 10 + (bar.getWidth() - 20) * (float) value / duration;
    }

    private static String text(VideoTrimmerActivity trimmer, int id) {
        return ((TextView) trimmer.findViewById(id)).getText().toString();
    }

    private static int icon(VideoTrimmerActivity trimmer) {
        return shadowOf(((ImageView) trimmer.findViewById(R.id.btnPlay)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Prepares the player and drags the handles to 1 s and 3 s.
     */
    private VideoSliceSeekBar slice(VideoTrimmerActivity trimmer) throws Exception {
        prepare(trimmer);
        VideoSliceSeekBar bar = trimmer.findViewById(R.id.seekbarVideo);
        // The right handle goes from the end to 3000 first, then the left from 0 to 1000, which
        // leaves a 2000 ms slice.
        drag(bar, xOf(bar, duration), xOf(bar, 3000));
        drag(bar, xOf(bar, 0), xOf(bar, 1000));
        return bar;
    }

    @Test
    public void previewSpansTheClipAndPlaysTheSlice() throws Exception {
        VideoTrimmerActivity trimmer = open().get();
        prepare(trimmer);
        VideoSliceSeekBar bar = trimmer.findViewById(R.id.seekbarVideo);
        assertEquals(0, bar.getLeftProgress());
        assertEquals(duration, bar.getRightProgress());
        assertEquals("00:00:00", text(trimmer, R.id.tvLeftSeek));
        assertEquals(VideoTrimmerActivity.formatTime(duration, true), text(trimmer, R.id.tvRightSeek));

        drag(bar, xOf(bar, duration), xOf(bar, 3000));
        drag(bar, xOf(bar, 0), xOf(bar, 1000));
        assertEquals("00:00:01", text(trimmer, R.id.tvLeftSeek));
        assertEquals("00:00:03", text(trimmer, R.id.tvRightSeek));
        VideoClip model = (VideoClip) trimmer.onRetainCustomNonConfigurationInstance();
        // Handle values come from pixel arithmetic, so the model's times are compared within 20
        // ms.
        assertEquals(1000, model.getStartTime(), 20);
        assertEquals(3000, model.getEndTime(), 20);
        // Dragging the left handle past the right one stops it at the right handle's value.
        drag(bar, xOf(bar, 1000), xOf(bar, 3500));
        assertEquals(bar.getRightProgress(), bar.getLeftProgress());
        // After the two handles meet, a drag from 3000 toward 1000 still leaves the right handle
        // at 3000 within 20 ms.
        drag(bar, xOf(bar, 3000), xOf(bar, 1000));
        assertEquals(3000, bar.getRightProgress(), 20);

        VideoView videoView = trimmer.findViewById(R.id.videoview);
        trimmer.findViewById(R.id.btnPlay).performClick();
        assertTrue(videoView.isPlaying());
        // Play starts from the left handle's position and switches the icon to pause.
        assertEquals(bar.getLeftProgress(), videoView.getCurrentPosition());
        assertEquals(R.drawable.pause, icon(trimmer));
        long left = bar.getLeftProgress();
        // While the slice plays, dragging the left handle leaves it where it was.
        drag(bar, xOf(bar, left), xOf(bar, 0));
        assertEquals(left, bar.getLeftProgress());

        // When the player reaches the right handle, playback stops and the play icon returns;
        // after that the left handle can be dragged again, down to 0.
        videoView.seekTo((int) bar.getRightProgress());
        Media.idle(100);
        assertFalse(videoView.isPlaying());
        assertEquals(R.drawable.play, icon(trimmer));
        drag(bar, xOf(bar, left), xOf(bar, 0));
        assertEquals(0, bar.getLeftProgress(), 20);
    }

    @Test
    public void savingCutsTheSliceWithFfmpegAndPlaysIt() throws Exception {
        // Creates the output folder that cut.mp4 is written to; the failure test below skips this
        // step, and its cut fails.
        new File(storage, "Video Trimmer").mkdirs();
        VideoTrimmerActivity trimmer = open().get();
        slice(trimmer);
        Media.tap(trimmer.findViewById(R.id.rvSave));
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.edtInput);
        input.setText("my_clip");
        // The counter shows the name's length over the limit: "my_clip" is 7 characters, out of
        // 30.
        assertEquals("07/30", ((TextView) dialog.findViewById(R.id.txtCharCount)).getText().toString());

        input.setText("");
        // An empty name keeps the dialog open, turns the hint into a red prompt, and starts no
        // progress dialog.
        dialog.findViewById(R.id.btnOk).performClick();
        assertEquals("Plase enter the project name", input.getHint().toString());
        assertEquals(Color.RED, input.getCurrentHintTextColor());
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(trimmer).getDialogById(PROGRESS));

        input.setText("cut");
        dialog.findViewById(R.id.btnOk).performClick();
        String saved = new File(storage, "Video Trimmer/cut.mp4").getPath();
        // The 1000–3000 ms slice gives a saved file of about 2000 ms, as recorded in the media
        // store row for the saved path, within 300 ms.
        assertEquals(2000, durationInStore(saved), 300);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // FfmpegRunner.execute waits for the process, so by the time the click returns the cut is
        // done and the progress dialog has been removed.
        assertNull(shadowOf(trimmer).getDialogById(PROGRESS));
        Media.idle(100);
        Intent play = shadowOf(trimmer).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), play.getComponent().getClassName());
        // The player is opened on the new file through the same "videopath" extra that PlayerTest
        // uses.
        assertEquals(saved, play.getStringExtra("videopath"));
    }

    @Test
    public void aFailedCutRemovesTheProgressDialogAndSaysSo() throws Exception {
        VideoTrimmerActivity trimmer = open().get();
        slice(trimmer);
        Media.tap(trimmer.findViewById(R.id.rvSave));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtInput)).setText("cut");
        dialog.findViewById(R.id.btnOk).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertNull(shadowOf(trimmer).getDialogById(PROGRESS));
        // On failure the progress dialog is still removed and a toast reports the failure.
        assertEquals("Video trimming failed", ShadowToast.getTextOfLatestToast());
        Media.idle(200);
        // No player is started and the trim screen stays open, so the user can try again.
        assertNull(shadowOf(trimmer).getNextStartedActivity());
        assertFalse(trimmer.isFinishing());
    }

    @Test
    public void rotationKeepsTheFileAndTheSlice() throws Exception {
        ActivityController<VideoTrimmerActivity> controller = open();
        slice(controller.get());
        VideoClip before = (VideoClip) controller.get().onRetainCustomNonConfigurationInstance();
        long start = before.getStartTime(), end = before.getEndTime();

        // recreate() rebuilds the activity as a configuration change does, and the new instance
        // gets back the retained VideoClip with the file and the slice.
        VideoTrimmerActivity rotated = controller.recreate().get();
        Media.idle(100);
        VideoClip after = (VideoClip) rotated.onRetainCustomNonConfigurationInstance();
        assertEquals(clip, after.getName());
        // The new VideoView needs its own prepared call before the bar shows the kept slice.
        prepare(rotated);
        VideoSliceSeekBar bar = rotated.findViewById(R.id.seekbarVideo);
        assertEquals(start, bar.getLeftProgress());
        assertEquals(end, bar.getRightProgress());
        assertEquals(start, after.getStartTime());
        assertEquals(end, after.getEndTime());
        assertEquals("00:00:01", text(rotated, R.id.tvLeftSeek));
    }
}
