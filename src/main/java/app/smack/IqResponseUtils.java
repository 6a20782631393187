package app.smack;

import ak.im.utils.AkeyChatUtils;

import com.asim.protobuf.Akeychat;
import com.google.protobuf.GeneratedMessage;

public class IqResponseUtils {
    /**
     * Passes both arguments through to AkeyChatUtils and returns its result unchanged.
     */
    public static GeneratedMessage dealIqResponseParam(Akeychat.OpBaseResult vOpBaseResult, GeneratedMessage reGeneratedMessage) {
        return AkeyChatUtils.dealIqResponseParam(vOpBaseResult, reGeneratedMessage);
    }
}
