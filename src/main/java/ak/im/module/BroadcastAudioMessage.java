package ak.im.module;

/**
 * An audio broadcast: the local audio file, its length, and whether it is playing now.
 */
public class BroadcastAudioMessage extends BroadcastBaseMessage {

    private String srcPath;
    private String timeLen;
    private boolean playing;

    public String getSrcPath() {
        return srcPath;
    }

    public void setSrcPath(String srcPath) {
        this.srcPath = srcPath;
    }

    public String getTimeLen() {
        return timeLen;
    }

    public void setTimeLen(String timeLen) {
        this.timeLen = timeLen;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
