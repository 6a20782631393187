/*
 * Holds one public string, stored exactly as given, null included.
 */
package app.event;

public class Label{
    public String text;
    public Label(String text){
       this.text=text;
    }
}
