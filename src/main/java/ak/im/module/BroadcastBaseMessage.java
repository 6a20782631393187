package ak.im.module;

import java.util.ArrayList;

/**
 * A message of the broadcast (one-to-many) list: its id, content type, burn setting, anti-shot
 * effect, the targets it went to and when it was sent. Subclasses hold each kind's content.
 */
public class BroadcastBaseMessage {

    private long id;
    private String contentType;
    private String destroy;
    private String noShotType;
    private ArrayList<String> sendTargets = new ArrayList<>();
    private long timestamp;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getDestroy() {
        return destroy;
    }

    public void setDestroy(String destroy) {
        this.destroy = destroy;
    }

    public String getNoShotType() {
        return noShotType;
    }

    public void setNoShotType(String noShotType) {
        this.noShotType = noShotType;
    }

    public ArrayList<String> getSendTargets() {
        return sendTargets;
    }

    public void setSendTargets(ArrayList<String> sendTargets) {
        this.sendTargets = sendTargets;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
