package fileops

import java.io.Closeable
import java.io.IOException

/**
 * Closes [closeable]. When [e] is given, a failure while closing is added to it as suppressed
 * instead of being thrown.
 */
@Throws(IOException::class)
fun closeFinally(closeable: Closeable?, e: Throwable?) {
    // Closing happens only when there is something to close; null is a no-op.
    if (closeable != null) {
        if (e == null) {
            closeable.close()
        } else {
            try {
                closeable.close()
            } catch (closeException: Throwable) {
                // The caller's failure stays the one thrown, and the close failure is kept on it.
                e.addSuppressed(closeException)
            }
        }
    }
}
