package ak.im.module;

/**
 * Messages of one chat found by search: the chat type, who sent the (first) match, its burn
 * setting and time, and how many messages matched.
 */
public class MSearchResultModel extends SearchResultModel {

    private String mChatType;
    private String mSrc;
    private String mDestroy;
    private String mTimeStamp;
    private int mMsgCount;

    public MSearchResultModel(int type, String name, String displayName) {
        super(type, name, displayName);
    }

    public String getmChatType() {
        return mChatType;
    }

    public void setmChatType(String mChatType) {
        this.mChatType = mChatType;
    }

    public String getmSrc() {
        return mSrc;
    }

    public void setmSrc(String mSrc) {
        this.mSrc = mSrc;
    }

    public String getmDestroy() {
        return mDestroy;
    }

    public void setmDestroy(String mDestroy) {
        this.mDestroy = mDestroy;
    }

    public String getmTimeStamp() {
        return mTimeStamp;
    }

    public void setmTimeStamp(String mTimeStamp) {
        this.mTimeStamp = mTimeStamp;
    }

    public int getmMsgCount() {
        return mMsgCount;
    }

    public void setmMsgCount(int mMsgCount) {
        this.mMsgCount = mMsgCount;
    }
}
