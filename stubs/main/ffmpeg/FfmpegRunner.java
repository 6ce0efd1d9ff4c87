/*
 * Stand-in for the native ffmpeg binding, which no registry here serves: it runs the command with
 * the machine's ffmpeg (command[0] is "ffmpeg"), waits for it, and reports how it ended.
 */
package ffmpeg;

import java.io.IOException;

public class FfmpegRunner {
    public static void execute(String[] command, long duration, FfmpegCallback callback) {
        int exitCode;
        try {
            exitCode = new ProcessBuilder(command).redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
        } catch (IOException | InterruptedException e) {
            exitCode = -1;
        }
        if (exitCode == 0) {
            callback.onSuccess();
        } else {
            callback.onFailure();
        }
    }
}
