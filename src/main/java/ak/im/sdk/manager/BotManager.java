package ak.im.sdk.manager;

import ak.im.module.AKBot;
import ak.im.utils.Log;

import android.text.TextUtils;

import app.smack.QueryBotIq;

import com.asim.protobuf.Akeychat;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.Observable;

/**
 * Keeps the bots: those the user has (by name) and those only met in search results or chats
 * (temporary).
 */
public class BotManager {
    private static final String TAG = "BotManager";
    private final ConcurrentHashMap<String, AKBot> botMap = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, AKBot> tempBotMap = new ConcurrentHashMap<>();

    private BotManager() {
    }

    public static BotManager getSingleton() {
        return InstanceHolder.instance;
    }

    public ConcurrentHashMap<String, AKBot> getBotMap() {
        return botMap;
    }

    public AKBot getBotByName(String name) {
        return TextUtils.isEmpty(name) ? null : botMap.get(name);
    }

    public AKBot getTempBotByName(String name) {
        return TextUtils.isEmpty(name) ? null : tempBotMap.get(name);
    }

    /**
     * The user's bot, else the temporary one; a bot not met yet is kept as a temporary bot known
     * only by its name until its info arrives.
     */
    public AKBot getBotAnyway(String name) {
        AKBot bot = getBotByName(name);
        if (bot == null) {
            bot = getTempBotByName(name);
        }
        if (bot == null && !TextUtils.isEmpty(name)) {
            bot = new AKBot();
            bot.name = name;
            AKBot old = tempBotMap.putIfAbsent(name, bot);
            if (old != null) {
                bot = old;
            }
        }
        return bot;
    }

    /**
     * Searches the server's bots (QueryBotIq) by name or inner id; the found bots are kept as
     * temporary bots (or update the user's) and emitted. A refusal ends the stream with its
     * description as the error.
     */
    public Observable<ArrayList<AKBot>> searchBotFromServer(String key, Akeychat.BotQueryRequestType type) {
        return XMPPConnectionManager.Companion.getInstance().sendIQWithRx(new QueryBotIq(key, type, UserManager.getIQFromTo()))
                .map(stanza -> {
                    Akeychat.BotQueryResponse response = ((QueryBotIq) stanza).getmResponse();
                    if (response == null) {
                        throw new IllegalStateException("no reply to bot query");
                    }
                    if (response.getResult().getReturnCode() != 0) {
                        throw new IllegalStateException(response.getResult().getDescription());
                    }
                    ArrayList<AKBot> bots = new ArrayList<>();
                    for (Akeychat.BotBasicInfo info : response.getBotsList()) {
                        AKBot bot = getBotAnyway(info.getName());
                        bot.nick = info.getNick();
                        bot.avatarKey = info.getAvatarKey();
                        bot.isCustom = info.getIsCustom();
                        bots.add(bot);
                    }
                    return bots;
                });
    }

    /**
     * The server says the bot's info changed: it is read again through the bot query (by inner
     * id), which updates the kept bot.
     */
    public void updateBotInfo(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        try {
            searchBotFromServer(name, Akeychat.BotQueryRequestType.BotInnerIdType).blockingFirst();
        } catch (Exception e) {
            Log.w(TAG, "update bot " + name + " failed:" + e.getMessage());
        }
    }

    /**
     * The bot is no longer one of the user's bots.
     */
    public void removeBot(String name) {
        if (!TextUtils.isEmpty(name)) {
            botMap.remove(name);
        }
    }

    static class InstanceHolder {
        static final BotManager instance = new BotManager();
    }
}
