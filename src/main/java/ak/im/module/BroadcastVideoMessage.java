package ak.im.module;

/**
 * A video broadcast: the local video file and its thumbnail.
 */
public class BroadcastVideoMessage extends BroadcastBaseMessage {

    private String srcPath;
    private String thumbPath;

    public String getSrcPath() {
        return srcPath;
    }

    public void setSrcPath(String srcPath) {
        this.srcPath = srcPath;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }
}
