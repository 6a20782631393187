package ak.im.utils;

/**
 * The event helper under the name the upload code uses: posts on the default greenrobot EventBus.
 */
public class EventBus {

    public static void sendEvent(Object event) {
        EventBusHelper.sendEvent(event);
    }
}
