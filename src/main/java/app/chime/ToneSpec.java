package app.chime;

/**
 * Holds one tone's file path, chime seek position and chime duration.
 */
public class ToneSpec {
    public String path;
    public double seekPosition;
    public double duration;

    /**
     * The id is not stored; seek position and duration are in milliseconds, truncated when saved.
     */
    public ToneSpec(final int id, final String chimeToneFile, final double seekPosition, double duration) {
        this.path = chimeToneFile;
        this.seekPosition = seekPosition;
        this.duration = duration;
    }
}
