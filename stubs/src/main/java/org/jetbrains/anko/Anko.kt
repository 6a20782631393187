// Stand-in for Anko Commons (org.jetbrains.anko: doAsync, uiThread, AnkoAsyncContext, dip, find), which no registry serves.
@file:JvmName("AnkoStandIn")

package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/** Handed to a doAsync block: holds its receiver weakly, so uiThread can tell whether it is still alive. */
class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val backgroundExecutor: ExecutorService = Executors.newCachedThreadPool { task ->
    Thread(task, "anko-async").apply { isDaemon = true }
}

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

/**
 * Runs [task] on a background thread with this receiver held weakly. A throwable from the task goes to
 * [exceptionHandler], or is printed when there is none; it never reaches the caller's thread.
 */
fun <T> T.doAsync(
    exceptionHandler: ((Throwable) -> Unit)? = null,
    task: AnkoAsyncContext<T>.() -> Unit
): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return backgroundExecutor.submit<Unit> {
        try {
            context.task()
        } catch (t: Throwable) {
            if (exceptionHandler != null) exceptionHandler(t) else t.printStackTrace()
        }
    }
}

/**
 * Posts [f] to the main thread, to run there only if the receiver is still reachable (and, for an Activity,
 * not finishing). Returns false when the receiver is already gone at posting time.
 */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val receiver = weakRef.get() ?: return false
    if (receiver is Activity && receiver.isFinishing) return false
    mainHandler.post {
        val alive = weakRef.get() ?: return@post
        if (alive is Activity && alive.isFinishing) return@post
        f(alive)
    }
    return true
}

/** Converts density-independent pixels to pixels with the display density of this context. */
fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()

/** findViewById that fails loudly when the id is not in the content view. */
inline fun <reified T : View> Activity.find(id: Int): T =
    findViewById<T>(id) ?: throw IllegalArgumentException("No view with id $id in ${javaClass.simpleName}")
