package ak.im.sdk.manager;

import ak.im.module.AKChannel;

import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the channels: those the user has (by name) and those only met in search results or chats
 * (temporary).
 */
public class ChannelManager {
    private final ConcurrentHashMap<String, AKChannel> channelMap = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, AKChannel> tempChannelMap = new ConcurrentHashMap<>();

    private ChannelManager() {
    }

    public static ChannelManager getSingleton() {
        return InstanceHolder.instance;
    }

    public AKChannel getChannelByName(String name) {
        return TextUtils.isEmpty(name) ? null : channelMap.get(name);
    }

    public AKChannel getTempChannelByName(String name) {
        return TextUtils.isEmpty(name) ? null : tempChannelMap.get(name);
    }

    /**
     * The user's channel, else the temporary one; a channel not met yet is kept as a temporary
     * channel known only by its name until its info arrives.
     */
    public AKChannel getChannelAnyway(String name) {
        AKChannel channel = getChannelByName(name);
        if (channel == null) {
            channel = getTempChannelByName(name);
        }
        if (channel == null && !TextUtils.isEmpty(name)) {
            channel = new AKChannel();
            channel.name = name;
            AKChannel old = tempChannelMap.putIfAbsent(name, channel);
            if (old != null) {
                channel = old;
            }
        }
        return channel;
    }

    static class InstanceHolder {
        static final ChannelManager instance = new ChannelManager();
    }
}
