package gl.app.videotrimmer.model;

import java.util.ArrayList;

/**
 * A video folder of the media store: its bucket id, display name and videos.
 */
public class Album {
    /**
     * The media store bucket id; FolderAdapter passes it on as a string extra.
     */
    public final int id;
    public final String name;
    public final ArrayList<Video> videos;

    public Album(int id, String name, ArrayList<Video> videos) {
        this.id = id;
        this.name = name;
        this.videos = videos;
    }
}
