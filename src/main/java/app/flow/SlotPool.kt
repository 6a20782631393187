/*
 * Lends slots from a growable array under the pool's own lock and counts the slots in use. acquire
 * scans from nextIndex for a slot that accepts allocation, creating any missing slot and doubling
 * the array when it is full. release frees a slot and resumes the continuations that the slot
 * returns. A lazily created SubscriptionCounter publishes the count as a StateFlow and is updated
 * after the lock is released. Subclasses supply createSlot and createSlotArray.
 */
package app.flow

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.flow.StateFlow

/**
 * 槽位池：按需创建和扩容槽位数组，并维护订阅计数
 */
abstract class SlotPool<S : Slot<in SlotPool<S>>> {

    @JvmField
    var slots: Array<S?>? = null
    private var nextIndex: Int = 0
    private var subCounter: SubscriptionCounter? = null

    @JvmField
    var allocatedCount: Int = 0

    /**
     * Seeds the counter with the current allocatedCount, so its first value matches the pool.
     */
    fun getSubscriptionCount(): StateFlow<Int> = synchronized(this) {
        val sc = subCounter
        if (sc == null) {
            val sc2 = SubscriptionCounter(allocatedCount)
            subCounter = sc2
            sc2
        } else {
            sc
        }
    }

    protected abstract fun createSlot(): S
    protected abstract fun createSlotArray(size: Int): Array<S?>

    protected fun allocatedCount(): Int {
        return allocatedCount
    }

    protected fun slots(): Array<S?>? {
        return slots
    }

    protected fun acquire(): S {
        lateinit var s: S
        var affected: SubscriptionCounter? = null
        synchronized(this) {
            val cur = slots ?: run {
                val ret = createSlotArray(2)
                slots = ret
                ret
            }
            // A full array doubles in size, so 2 slots in use of 2 gives a size of 4, with the new
            // cells null.
            val arr = if (allocatedCount >= cur.size) {
                val cpy = cur.copyOf(cur.size * 2)
                slots = cpy
                cpy
            } else {
                cur
            }
            var i = nextIndex
            while (true) {
                val slot = arr[i] ?: createSlot().also { arr[i] = it }
                if (++i >= arr.size) i = 0
                if (slot.allocateLocked(this)) {
                    s = slot
                    break
                }
            }
            nextIndex = i
            allocatedCount++
            affected = subCounter
        }
        /*
         * Update total count in non-synchronized block.
         */
        affected?.increment(1)
        return s
    }

    protected fun release(slot: S) {
        var toResume: Array<Continuation<Unit>?> = SlotPoolDefaults.EMPTY_RESUMES
        var affected: SubscriptionCounter? = null
        synchronized(this) {
            allocatedCount--
            affected = subCounter
            // When no slot is in use, the next search restarts at index 0.
            if (allocatedCount == 0) nextIndex = 0
            toResume = slot.freeLocked(this)
        }
        // Resume those who were waiting for this slot
        for (cont in toResume) if (cont != null) cont.resume(Unit)
        /*
         * Update total count in non-synchronized block.
         */
        affected?.increment(-1)
    }
}
