/*
 * Wraps a string, keeping the empty default when the constructor receives null.
 */
package app.event;

public class TextValue{
    public String value="";
    public TextValue(String value){
        if(value!=null){
            this.value=value;
        }
    }
}
