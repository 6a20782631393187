package app.flow

import kotlin.coroutines.Continuation

/**
 * Default constants for [SlotPool] operations.
 */
object SlotPoolDefaults {
    /**
     * A shared zero-length array, so an empty result needs no new allocation.
     */
    @JvmField
    val EMPTY_RESUMES: Array<Continuation<Unit>?> = arrayOfNulls(0)
}
