/*
 * Holds privacy settings as independent mutable fields with getters and setters and no validation
 * or logic tying one field to another. A new instance has every switch off, every counter 0 and
 * both strings null, so a caller reading an unfilled instance sees everything disabled.
 */
package ak.im.module;

/**
 * My privacy settings as stored in my_private_info: receipt switches, notice sound, whether others
 * may find me by account id or phone, the public switch, touch id, the counters of screenshots,
 * remote destroys, unstable chats and calls, my id number and my DLP level.
 */
public class PrivacyConfig {

    /**
     * Three separate receipt switches; setting one never changes the others.
     */
    private boolean destroyReceipts;
    private boolean recvAndReadReceipts;
    private boolean showReceipts;
    private boolean messageNoticeVoice;
    /**
     * The two search switches are independent: turning off id search leaves phone search as it
     * was.
     */
    private boolean searchAsimIds;
    private boolean searchPhoneNums;
    private boolean publicSwitch;
    private boolean touchId;
    /**
     * Counters are replaced wholesale by their setters, never incremented here; a caller that
     * counts must read, add and write back itself.
     */
    private long noShotCount;
    private long remoteDestroyCount;
    private long unstableCount;
    /**
     * Like the other three counters this is a long, so large totals stay in range where an int
     * would overflow.
     */
    private long sipCount;
    /**
     * Null until set; the getter returns whatever string was last passed, null included.
     */
    private String idNO;
    /**
     * Kept as a String, not a number, so any comparison of levels is left to the caller.
     */
    private String userDLPLevel;

    public boolean isDestroyReceipts() {
        return destroyReceipts;
    }

    public void setDestroyReceipts(boolean destroyReceipts) {
        this.destroyReceipts = destroyReceipts;
    }

    public boolean isRecvAndReadReceipts() {
        return recvAndReadReceipts;
    }

    public void setRecvAndReadReceipts(boolean recvAndReadReceipts) {
        this.recvAndReadReceipts = recvAndReadReceipts;
    }

    public boolean isShowReceipts() {
        return showReceipts;
    }

    public void setShowReceipts(boolean showReceipts) {
        this.showReceipts = showReceipts;
    }

    public boolean isMessageNoticeVoice() {
        return messageNoticeVoice;
    }

    public void setMessageNoticeVoice(boolean messageNoticeVoice) {
        this.messageNoticeVoice = messageNoticeVoice;
    }

    public boolean isSearchAsimIds() {
        return searchAsimIds;
    }

    public void setSearchAsimIds(boolean searchAsimIds) {
        this.searchAsimIds = searchAsimIds;
    }

    public boolean isSearchPhoneNums() {
        return searchPhoneNums;
    }

    public void setSearchPhoneNums(boolean searchPhoneNums) {
        this.searchPhoneNums = searchPhoneNums;
    }

    public boolean isPublicSwitch() {
        return publicSwitch;
    }

    public void setPublicSwitch(boolean publicSwitch) {
        this.publicSwitch = publicSwitch;
    }

    public boolean isTouchId() {
        return touchId;
    }

    public void setTouchId(boolean touchId) {
        this.touchId = touchId;
    }

    public long getNoShotCount() {
        return noShotCount;
    }

    public void setNoShotCount(long noShotCount) {
        this.noShotCount = noShotCount;
    }

    public long getRemoteDestroyCount() {
        return remoteDestroyCount;
    }

    public void setRemoteDestroyCount(long remoteDestroyCount) {
        this.remoteDestroyCount = remoteDestroyCount;
    }

    public long getUnstableCount() {
        return unstableCount;
    }

    public void setUnstableCount(long unstableCount) {
        this.unstableCount = unstableCount;
    }

    public long getSipCount() {
        return sipCount;
    }

    public void setSipCount(long sipCount) {
        this.sipCount = sipCount;
    }

    public String getIdNO() {
        return idNO;
    }

    /**
     * Stores the value as given, with no trimming or format check.
     */
    public void setIdNO(String idNO) {
        this.idNO = idNO;
    }

    public String getUserDLPLevel() {
        return userDLPLevel;
    }

    public void setUserDLPLevel(String userDLPLevel) {
        this.userDLPLevel = userDLPLevel;
    }

    /**
     * Joins every field except idNO in declaration order, so logging an instance leaves the id
     * number out; null strings print as the text null.
     */
    @Override
    public String toString() {
        return "PrivacyConfig{destroyReceipts=" + destroyReceipts + ", recvAndReadReceipts=" + recvAndReadReceipts
                + ", showReceipts=" + showReceipts + ", messageNoticeVoice=" + messageNoticeVoice
                + ", searchAsimIds=" + searchAsimIds + ", searchPhoneNums=" + searchPhoneNums
                + ", publicSwitch=" + publicSwitch + ", touchId=" + touchId + ", noShotCount=" + noShotCount
                + ", remoteDestroyCount=" + remoteDestroyCount + ", unstableCount=" + unstableCount
                + ", sipCount=" + sipCount + ", userDLPLevel=" + userDLPLevel + "}";
    }
}
