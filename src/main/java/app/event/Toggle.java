/*
 * Holds one public boolean, set at construction and changeable through the field.
 */
package app.event;

public class Toggle{
    public boolean enabled;
    public Toggle(boolean enabled){
        this.enabled=enabled;
    }
}
