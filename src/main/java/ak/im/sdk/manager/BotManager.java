package ak.im.sdk.manager;

import ak.im.module.AKBot;

import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the bots: those the user has (by name) and those only met in search results or chats
 * (temporary).
 */
public class BotManager {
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

    static class InstanceHolder {
        static final BotManager instance = new BotManager();
    }
}
