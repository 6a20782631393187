package ak.im.utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

/**
 * Posting and subscribing through the default greenrobot EventBus.
 */
public class EventBusHelper {

    /**
     * Registers the subscriber unless it already is. A screen that registers without a @Subscribe
     * method (AxtLauncherActivity) takes no events and is not registered.
     */
    public static void register(Object subscriber) {
        EventBus bus = EventBus.getDefault();
        if (!bus.isRegistered(subscriber)) {
            try {
                bus.register(subscriber);
            } catch (EventBusException e) {
                Log.w("EventBusHelper", "not registered: " + e.getMessage());
            }
        }
    }

    /** Unregisters the subscriber if it is registered. */
    public static void unregister(Object subscriber) {
        EventBus bus = EventBus.getDefault();
        if (bus.isRegistered(subscriber)) {
            bus.unregister(subscriber);
        }
    }

    public static void sendEvent(Object event) {
        EventBus.getDefault().post(event);
    }

    /** Posts a sticky event: it stays for subscribers that register later. */
    public static void sendEventStick(Object event) {
        EventBus.getDefault().postSticky(event);
    }
}
