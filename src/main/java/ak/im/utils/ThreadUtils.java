/*
 * Wraps Condition signal and await so that each call takes the lock, acts, and releases the lock
 * in finally; any exception, including interruption, is logged and swallowed. A signal sent while
 * no thread waits is not remembered, so calling notifyThread before waitThread leaves an untimed
 * waiter blocked.
 */
package ak.im.utils;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

public class ThreadUtils {
    public static void notifyThread(Lock lock,Condition condition){
        lock.lock();
        try {
            condition.signal();
        }catch (Exception e){
            Log.e("LockUtil",e.getMessage());
        }finally {
            lock.unlock();
        }
    }
    public static void waitThread(Lock lock,Condition condition){
        lock.lock();
        try {
             condition.await();
        }catch (Exception e){
            Log.e("LockUtil",e.getMessage());
        }finally {
            lock.unlock();
        }
    }
    public static void waitThread(Lock lock,Condition condition,long ms){
        lock.lock();
        try {
            condition.await(ms,TimeUnit.MILLISECONDS);
        }catch (Exception e){
            Log.e("LockUtil",e.getMessage());
        }finally {
            lock.unlock();
        }
    }
}
