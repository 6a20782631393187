/*
 * Pairs a name with a long timestamp; both public fields stay mutable.
 */
package app.event;

public class NamedTimestamp{
    public String name;
    public long timestamp;

    public NamedTimestamp(String name, long timestamp) {
        this.name = name;
        this.timestamp = timestamp;
    }

}
