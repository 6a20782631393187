/*
 * Carries one box member as parsed from JSON, with each field bound to its reply key. It is the
 * element type of BoxMemberListBean's member list.
 */
package ak.im.module;

import com.google.gson.annotations.SerializedName;

/**
 * A member of a box: user name, nickname and avatar thumbnail URL.
 */
public class BoxTalkMember {

    @SerializedName("username")
    private String username;
    @SerializedName("nickname")
    private String nickname;
    /**
     * Only a thumbnail URL is kept. The field keeps the underscore of its JSON key, so its getter
     * and setter do too.
     */
    @SerializedName("photo_thumb_url")
    private String photo_thumb_url;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhoto_thumb_url() {
        return photo_thumb_url;
    }

    public void setPhoto_thumb_url(String photo_thumb_url) {
        this.photo_thumb_url = photo_thumb_url;
    }
}
