package ak.im.module;

/**
 * A channel: name (id), nickname, avatar key, and the letter it sorts under.
 */
public class AKChannel {

    public String name;
    public String nick;
    public String avatarKey;
    private String sortLetters;

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
