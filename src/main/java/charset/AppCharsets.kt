package charset

import java.nio.charset.Charset

/**
 * The charset the app reads and writes its text files and downloaded texts in.
 */
object AppCharsets {
    @JvmField
    val DEFAULT: Charset = Charsets.UTF_8
}
