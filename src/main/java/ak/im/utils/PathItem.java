/*
 * Holds an id together with one of a stanza, a list of int[] points or an arbitrary path value;
 * each constructor fills id and one of these, leaving the rest null, and the public fields can be
 * used directly or through the accessors.
 */
package ak.im.utils;

import java.util.List;

import org.jivesoftware.smack.packet.Stanza;

public class PathItem {
    public String id;
    public List<int[]> points;
    public Object pathValue;
    public Stanza stanza;

    public PathItem(String id,Stanza stanza){
        this.id = id;
        this.stanza = stanza;
    }

    /**
     * Leaves every field null until it is set.
     */
    public PathItem() {

    }

    public String getId() {
        return id;
    }

    public Object getPathValue() {
        return pathValue;
    }

    public List<int[]> getPoints() {
        return points;
    }

    public Stanza getStanza() {
        return stanza;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPathValue(Object path) {
        this.pathValue = path;
    }

    public void setPoints(List<int[]> points) {
        this.points = points;
    }

    public void setStanza(Stanza stanza) {
        this.stanza = stanza;
    }

    public PathItem(String id, List<int[]> points) {
        this.id = id;
        this.points = points;
    }

    /**
     * Stores the id and pathValue.
     */
    public PathItem(String id, Object pathValue) {
        this.id = id;
        this.pathValue = pathValue;
    }
}
