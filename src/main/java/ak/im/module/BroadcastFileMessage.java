/*
 * Adds a file's local path and shown name to the broadcast base. The name is a separate field from
 * the path.
 */
package ak.im.module;

/**
 * A file broadcast: the local file and its name.
 */
public class BroadcastFileMessage extends BroadcastBaseMessage {

    private String srcPath;
    private String fileName;

    public String getSrcPath() {
        return srcPath;
    }

    public void setSrcPath(String srcPath) {
        this.srcPath = srcPath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
