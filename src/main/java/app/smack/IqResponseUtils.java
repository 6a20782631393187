/*
 * Gives the IQ classes one typed entry point that hands a response and its result block to
 * AkeyChatUtils and casts the returned message to the caller's type.
 */
package app.smack;

import ak.im.utils.AkeyChatUtils;

import com.asim.protobuf.Akeychat;
import com.google.protobuf.GeneratedMessage;

public class IqResponseUtils {
    @SuppressWarnings("unchecked")
    public static <T extends GeneratedMessage> T dealIqResponseParam(Akeychat.OpBaseResult vOpBaseResult, GeneratedMessage reGeneratedMessage) {
        // The cast is unchecked, so a wrong target type only fails at the caller's own cast.
        return (T) AkeyChatUtils.dealIqResponseParam(vOpBaseResult, reGeneratedMessage);
    }
}
