package gl.app.videotrimmer.model;

/**
 * A video of the media store: its _ID, file path and duration in milliseconds.
 */
public class Video {
    /**
     * Kept as a string, unlike Album's int id.
     */
    public final String id;
    public final String path;
    public final long duration;

    public Video(String id, String path, long duration) {
        this.id = id;
        this.path = path;
        this.duration = duration;
    }
}
