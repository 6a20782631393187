package ak.im.module;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The state of a call in an unstable (temporary) chat, broadcast to the screens
 * ("callstate_destroy" when the chat is destroyed), with the peer it is with.
 */
public class UnStableCallInfo implements Parcelable {

    private String with;
    private String state;

    public UnStableCallInfo(String with, String state) {
        this.with = with;
        this.state = state;
    }

    protected UnStableCallInfo(Parcel in) {
        with = in.readString();
        state = in.readString();
    }

    public String getWith() {
        return with;
    }

    public String getState() {
        return state;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(with);
        dest.writeString(state);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UnStableCallInfo> CREATOR = new Creator<UnStableCallInfo>() {
        @Override
        public UnStableCallInfo createFromParcel(Parcel in) {
            return new UnStableCallInfo(in);
        }

        @Override
        public UnStableCallInfo[] newArray(int size) {
            return new UnStableCallInfo[size];
        }
    };
}
