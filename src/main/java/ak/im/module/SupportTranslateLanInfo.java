package ak.im.module;

/**
 * A language the server can translate into: its key and its name in that language.
 */
public class SupportTranslateLanInfo {

    private String key;
    private String langSelfProclaimed;

    public SupportTranslateLanInfo(String key, String langSelfProclaimed) {
        this.key = key;
        this.langSelfProclaimed = langSelfProclaimed;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLangSelfProclaimed() {
        return langSelfProclaimed;
    }

    public void setLangSelfProclaimed(String langSelfProclaimed) {
        this.langSelfProclaimed = langSelfProclaimed;
    }
}
