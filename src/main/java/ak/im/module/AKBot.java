package ak.im.module;

/**
 * A bot: name (id), nickname, avatar key, whether it is a custom (AI) bot, whether it is enabled, and the letter it
 * sorts under.
 */
public class AKBot {

    public String name;
    public String nick;
    public String avatarKey;
    public boolean isCustom;
    private boolean enable;
    private String sortLetters;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
