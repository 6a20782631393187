package ak.im.module;

import com.asim.protobuf.Akeychat;

/**
 * A notice about another (linked) box: an interconnection apply, agree or refuse.
 */
public class OtherBoxNotice {

    private final Akeychat.NoticeMessage notice;

    public OtherBoxNotice(Akeychat.NoticeMessage notice) {
        this.notice = notice;
    }

    public Akeychat.NoticeMessage getNotice() {
        return notice;
    }

    @Override
    public String toString() {
        return "OtherBoxNotice{" + notice + "}";
    }
}
