/*
 * Bundles a long time, a text and a source string into one object with public fields.
 */
package app.event;

public class TimedText {
    public long time;
    public String text;
    public String source;
    public TimedText(long time, String text,String source) {
        this.source=source;
        this.time = time;
        this.text = text;
    }
}
