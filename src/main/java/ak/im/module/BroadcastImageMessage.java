package ak.im.module;

/**
 * An image broadcast: the local image file.
 */
public class BroadcastImageMessage extends BroadcastBaseMessage {

    private String srcPath;

    public String getSrcPath() {
        return srcPath;
    }

    public void setSrcPath(String srcPath) {
        this.srcPath = srcPath;
    }
}
