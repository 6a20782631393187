/*
 * Holds two strings set at construction; outside this package they are read-only, since no setters
 * exist.
 */
package app.event;

public class TypedPair {
    String type, with;

    public TypedPair(String type, String with) {
        this.type = type;
        this.with = with;
    }

    public String getType() {
        return type;
    }

    public String getWith() {
        return with;
    }
}
