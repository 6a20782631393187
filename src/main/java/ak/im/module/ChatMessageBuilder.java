/*
 * Collects the inputs for a chat message through chained setters. Each setter stores one value and
 * returns the same builder, so the calls can be written as one expression. Nothing is checked or
 * required: unset values stay null, and calling a setter again keeps only the last value. The
 * class has no build step of its own, so the filled builder is read back through its getters.
 */
package ak.im.module;

/**
 * What a message is built from (MessageFactory): chat type, peer, content type, the shared web
 * page and its app, or a file path, and the burn setting. Setters return the builder.
 */
public class ChatMessageBuilder {

    private String chatType;
    private String with;
    private String messageContentType;
    /**
     * The three app fields describe the app that a shared page comes from; they are held apart
     * from the page fields below.
     */
    private String appId;
    private String appName;
    private String appIcon;
    private String webUrl;
    private String webDes;
    private String webThumbUrl;
    private String webTitle;
    /**
     * A local file path. It sits beside the web fields, and the builder does not stop both from
     * being set at once.
     */
    private String srcPath;
    /**
     * The burn setting is kept as text exactly as given; no value is checked.
     */
    private String destroy;

    public String getChatType() {
        return chatType;
    }

    /**
     * Returning this lets calls chain, for example new
     * ChatMessageBuilder().setChatType(t).setWith(j); every setter follows this pattern.
     */
    public ChatMessageBuilder setChatType(String chatType) {
        this.chatType = chatType;
        return this;
    }

    public String getWith() {
        return with;
    }

    public ChatMessageBuilder setWith(String with) {
        this.with = with;
        return this;
    }

    public String getMessageContentType() {
        return messageContentType;
    }

    public ChatMessageBuilder setMessageContentType(String messageContentType) {
        this.messageContentType = messageContentType;
        return this;
    }

    public String getAppId() {
        return appId;
    }

    public ChatMessageBuilder setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public String getAppName() {
        return appName;
    }

    public ChatMessageBuilder setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public ChatMessageBuilder setAppIcon(String appIcon) {
        this.appIcon = appIcon;
        return this;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public ChatMessageBuilder setWebUrl(String webUrl) {
        this.webUrl = webUrl;
        return this;
    }

    public String getWebDes() {
        return webDes;
    }

    public ChatMessageBuilder setWebDes(String webDes) {
        this.webDes = webDes;
        return this;
    }

    public String getWebThumbUrl() {
        return webThumbUrl;
    }

    public ChatMessageBuilder setWebThumbUrl(String webThumbUrl) {
        this.webThumbUrl = webThumbUrl;
        return this;
    }

    public String getWebTitle() {
        return webTitle;
    }

    public ChatMessageBuilder setWebTitle(String webTitle) {
        this.webTitle = webTitle;
        return this;
    }

    public String getSrcPath() {
        return srcPath;
    }

    public ChatMessageBuilder setSrcPath(String srcPath) {
        this.srcPath = srcPath;
        return this;
    }

    public String getDestroy() {
        return destroy;
    }

    /**
     * The last setter in the chain works like the rest: it overwrites any earlier value and
     * returns the same builder.
     */
    public ChatMessageBuilder setDestroy(String destroy) {
        this.destroy = destroy;
        return this;
    }
}
