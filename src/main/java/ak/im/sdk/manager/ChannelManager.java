package ak.im.sdk.manager;

import ak.im.module.AKChannel;
import ak.im.module.IMMessage;

import android.text.TextUtils;

import app.smack.ChannelQueryIQ;

import com.asim.protobuf.Akeychat;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.Observable;

/**
 * Keeps the channels: those the user has (by name) and those only met in search results or chats
 * (temporary).
 */
public class ChannelManager {
    private final ConcurrentHashMap<String, AKChannel> channelMap = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, AKChannel> tempChannelMap = new ConcurrentHashMap<>();

    private volatile ArticleCacheData cacheData;

    private ChannelManager() {
    }

    /**
     * The articles last loaded for the article list (its first page), shown at once the next time
     * the list opens.
     */
    public static class ArticleCacheData {
        public final ArrayList<IMMessage.ArticleMsgInfo> articles;

        public ArticleCacheData(ArrayList<IMMessage.ArticleMsgInfo> articles) {
            this.articles = articles;
        }
    }

    public ConcurrentHashMap<String, AKChannel> getChannelMap() {
        return channelMap;
    }

    /** The cached articles, or null when none were loaded yet. */
    public ArticleCacheData getCacheData() {
        return cacheData;
    }

    public void setCacheData(ArrayList<IMMessage.ArticleMsgInfo> articles) {
        cacheData = articles == null ? null : new ArticleCacheData(new ArrayList<>(articles));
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

    /**
     * Searches the server's channels (ChannelQueryIQ) by name or inner id; the found channels are
     * kept as temporary channels (or update the user's) and emitted. A refusal ends the stream
     * with its description as the error.
     */
    public Observable<ArrayList<AKChannel>> searchChannelFromServer(String key, Akeychat.ChannelQueryRequestType type) {
        return Observable.fromCallable(() -> new ChannelQueryIQ(key, type))
                .flatMap(iq -> XMPPConnectionManager.Companion.getInstance().sendIQWithRx(iq))
                .map(stanza -> {
                    Akeychat.ChannelQueryResponse response = ((ChannelQueryIQ) stanza).getmResponse();
                    if (response == null) {
                        throw new IllegalStateException("no reply to channel query");
                    }
                    if (response.getResult().getReturnCode() != 0) {
                        throw new IllegalStateException(response.getResult().getDescription());
                    }
                    ArrayList<AKChannel> channels = new ArrayList<>();
                    for (Akeychat.ChannelBasicInfo info : response.getChannelsList()) {
                        AKChannel channel = getChannelAnyway(info.getName());
                        channel.nick = info.getNick();
                        channel.avatarKey = info.getAvatarKey();
                        channels.add(channel);
                    }
                    return channels;
                });
    }

    static class InstanceHolder {
        static final ChannelManager instance = new ChannelManager();
    }
}
