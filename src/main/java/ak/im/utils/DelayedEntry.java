/*
 * Wraps a PathItem with an expiry deadline so it can be held by a java.util.concurrent delay
 * structure. Deadlines are nanosecond offsets from a class-wide start point. A global sequence
 * number breaks ties, so entries with equal deadlines are ordered by creation.
 */
package ak.im.utils;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 延迟实体，用于加入到延迟队列中的对象
 */
public class DelayedEntry implements Delayed {

    /**
     * Origin captured when the class loads; every expirationTime and elapsedNanos reading is an
     * offset from it.
     */
    private final static long START_NANOS = System.nanoTime();
    private static final AtomicLong SEQUENCE = new AtomicLong(0L);
    private final long sequenceNumber;
    private final long expirationTime;
    private final PathItem item;

    /**
     * @param delay time in nanoseconds before expiration
     */
    public DelayedEntry(PathItem item, final long delay) {
        // Example: created 1,000 ns after START_NANOS with delay 500 gives expirationTime 1,500.
        this.expirationTime = elapsedNanos() + delay;
        this.item = item;
        this.sequenceNumber = SEQUENCE.getAndIncrement();
    }

    final static long elapsedNanos() {
        return System.nanoTime() - START_NANOS;
    }

    @Override
    public long getDelay(TimeUnit unit) {
        // Positive while still waiting, zero or negative once the deadline has passed. Delayed
        // treats a non-positive value as expired.
        return unit.convert(expirationTime - elapsedNanos(), TimeUnit.NANOSECONDS);
    }

    public PathItem getItem() {
        return item;
    }


    @Override
    public int compareTo(Delayed other) {
        if (other == this)
            return 0;
        if (other instanceof DelayedEntry) {
            DelayedEntry x = (DelayedEntry) other;
            // Two distinct DelayedEntry objects never compare as 0. Equal deadlines fall through
            // to the sequence, so the earlier-created entry sorts first.
            long diff = expirationTime - x.expirationTime;
            if (diff < 0)
                return -1;
            else if (diff > 0)
                return 1;
            else if (sequenceNumber < x.sequenceNumber)
                return -1;
            else
                return 1;
        }
        // Other Delayed types are compared only by remaining delay and can tie at 0.
        long d = (getDelay(TimeUnit.NANOSECONDS) - other.getDelay(TimeUnit.NANOSECONDS));
        return (d == 0) ? 0 : ((d < 0) ? -1 : 1);
    }
}
