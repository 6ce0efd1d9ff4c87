/*
 * Stand-in for the native ffmpeg binding's callback, which no registry here serves.
 */
package ffmpeg;

public interface FfmpegCallback {
    void onProgress(float progress);

    void onSuccess();

    void onFailure();
}
