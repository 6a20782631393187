package codec

import android.util.Base64
import java.io.IOException

/**
 * Standard Base64 (RFC 4648 alphabet with padding) as the protocol carries protobuf payloads in
 * IQ elements and stores them as text: encodeBytes gives one line without breaks; decode skips
 * line breaks and other white space around and inside the text, and throws
 * IllegalArgumentException on anything else that is not Base64 (the String overload throws it
 * wrapped in the IOException that Java callers catch).
 */
object Base64Codec {

    @JvmStatic
    fun encodeBytes(source: ByteArray): String = Base64.encodeToString(source, Base64.NO_WRAP)

    @JvmStatic
    @Throws(IOException::class)
    fun decode(s: String?): ByteArray = try {
        Base64.decode(s, Base64.DEFAULT)
    } catch (e: IllegalArgumentException) {
        throw IOException(e)
    }

    @JvmStatic
    fun decode(source: ByteArray): ByteArray = Base64.decode(source, Base64.DEFAULT)
}
