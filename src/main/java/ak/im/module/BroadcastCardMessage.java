/*
 * Adds a shared contact's or group's card fields to the common broadcast data (id, targets,
 * timestamp), so a broadcast row can show the card's name, nickname and avatar.
 */
package ak.im.module;

/**
 * A card broadcast: the shared user or group (card type single or group).
 */
public class BroadcastCardMessage extends BroadcastBaseMessage {

    /**
     * Stored as plain text without any check, so a value other than the two card types is kept as
     * given.
     */
    private String cardType;
    private String name;
    private String nickname;
    private String avatarUrl;

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
