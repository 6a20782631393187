/*
 * Holds one public boolean, set by the constructor and changeable afterwards.
 */
package app.event;

public class Flag{
    public boolean enabled;
    public Flag(boolean enabled){
        this.enabled=enabled;
    }
}
