package gl.app.videotrimmer.util;

/**
 * The trim screen's source file and the slice chosen on it, in milliseconds.
 */
public class VideoClip {
    private String name;
    private long startTime;
    /**
     * The setters store values as given, with no check of start against end.
     */
    private long endTime;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
