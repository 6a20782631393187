package app.event;

public class ToastEventFactory {
    /** The text to show, or null when resId names it. */
    public final String text;
    /** A string resource to show when text is null; 0 otherwise. */
    public final int resId;

    public ToastEventFactory(String text) {
        this.text = text;
        this.resId = 0;
    }

    public ToastEventFactory(int resId) {
        this.text = null;
        this.resId = resId;
    }

    /**
     * An event asking the screen in front to show this text as a toast.
     */
    public static ToastEventFactory newToastEvent(String text) {
        return new ToastEventFactory(text);
    }

    /**
     * An event asking the screen in front to show this string resource as a toast.
     */
    public static ToastEventFactory newToastEvent(int resId) {
        return new ToastEventFactory(resId);
    }
}
