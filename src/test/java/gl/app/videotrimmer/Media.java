/*
 * Test helpers that fill the media store through the content resolver, make real clips, advance
 * the main looper and tap ripple buttons. addRow writes one video row with path, duration, folder
 * id and name, and date added; makeClip renders a clip with ffmpeg's lavfi test source and has the
 * file scanned; idle advances the main looper by a given time; tap clicks and then waits past the
 * ripple.
 */
package gl.app.videotrimmer;

import android.content.ContentValues;
import android.media.MediaScannerConnection;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import ffmpeg.FfmpegCallback;
import ffmpeg.FfmpegRunner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tests' input: rows and real clips in the media store stand-in, and taps on RippleViews.
 */
class Media {

    static void addRow(String path, long duration, String bucket, long dateAdded) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, path);
        values.put(MediaStore.Video.Media.DURATION, duration);
        // The folder id is the hash of the lower-cased parent folder, so every clip in one folder
        // shares an id.
        values.put(MediaStore.Video.Media.BUCKET_ID, new File(path).getParent().toLowerCase().hashCode());
        values.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, bucket);
        // A larger DATE_ADDED counts as newer when the home list is ordered.
        values.put(MediaStore.Video.Media.DATE_ADDED, dateAdded);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Makes a real MP4 of that many seconds with ffmpeg and has it scanned into the store.
     */
    static String makeClip(File folder, String name, int seconds) {
        folder.mkdirs();
        final String path = new File(folder, name).getPath();
        final boolean[] made = {false};
        // -y overwrites an existing file, and -g 10 at 10 frames per second puts a key frame every
        // second.
        FfmpegRunner.execute(new String[]{"ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:duration=" + seconds,
                "-pix_fmt", "yuv420p", "-g", "10", path}, 0, new FfmpegCallback() {
            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onSuccess() {
                made[0] = true;
            }

            @Override
            public void onFailure() {
            }
        });
        // This check right after execute passes only if the success callback ran before execute
        // returned.
        assertTrue(made[0]);
        // Scanning adds the file to the media store so the app can find it like any other video.
        MediaScannerConnection.scanFile(RuntimeEnvironment.getApplication(), new String[]{path}, null, null);
        return path;
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void tap(View rippleView) {
        rippleView.performClick();
        // 300 ms exceeds the 200 ms ripple, so the ripple's completion listener has run when tap
        // returns.
        idle(300);
    }
}
