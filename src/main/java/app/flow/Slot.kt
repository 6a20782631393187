package app.flow

import kotlin.coroutines.Continuation

/**
 * Allocatable slot used by [SlotPool].
 *
 * All calls from [SlotPool] happen inside synchronized(pool) {} blocks.
 */
abstract class Slot<in F : Any> {
    /**
     * Tries to allocate this slot. Returns `true` on success, `false` if the
     * slot is already allocated.
     */
    abstract fun allocateLocked(flow: F): Boolean

    /**
     * Invoked on free.
     * 返回一个continuation数组用于回调操作
     *
     * @param flow  flow
     * @return Continuation list
     */
    abstract fun freeLocked(flow: F): Array<Continuation<Unit>?>
}
