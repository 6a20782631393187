package ak.im.module;

/**
 * A time divider row of the broadcast list.
 */
public class BroadcastTimestampMessage extends BroadcastBaseMessage {

    public BroadcastTimestampMessage(long timestamp) {
        setTimestamp(timestamp);
    }
}
