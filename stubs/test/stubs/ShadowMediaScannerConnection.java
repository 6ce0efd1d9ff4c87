/*
 * Stand-in for the device's media scanner, which Robolectric lacks: a shadow of
 * MediaScannerConnection.scanFile that puts a scanned file that exists into MediaStoreProvider
 * (its folder as the bucket, its duration from the machine's ffprobe, the time added), drops the
 * row of one that no longer exists, and then calls the listener with the path.
 */
package stubs;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

@Implements(MediaScannerConnection.class)
public class ShadowMediaScannerConnection {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        ContentResolver resolver = context.getContentResolver();
        for (String path : paths) {
            resolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + " = ?", new String[]{path});
            File file = new File(path);
            Uri uri = null;
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DATA, path);
                values.put(MediaStore.Video.Media.DURATION, durationOf(path));
                values.put(MediaStore.Video.Media.BUCKET_ID, file.getParent().toLowerCase().hashCode());
                values.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
                values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            }
            // Called at once on the caller's thread, unlike the platform's scanner, which scans
            // asynchronously and calls back later.
            if (callback != null) {
                callback.onScanCompleted(path, uri);
            }
        }
    }

    /**
     * The file's duration in milliseconds, as ffprobe reads it; 0 when it reads none.
     */
    private static long durationOf(String path) {
        try {
            Process ffprobe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "default=noprint_wrappers=1:nokey=1", path).start();
            String seconds = new String(ffprobe.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
            return ffprobe.waitFor() == 0 ? Math.round(Double.parseDouble(seconds) * 1000) : 0;
        } catch (IOException | InterruptedException | NumberFormatException e) {
            return 0;
        }
    }
}
