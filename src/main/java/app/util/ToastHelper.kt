package app.util

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast

/**
 * Shows toasts from any thread: off the main thread the toast is posted to the main looper.
 */
class ToastHelper private constructor() {
    private val mainHandler = Handler(Looper.getMainLooper())

    fun showToast(context: Context, message: CharSequence?, duration: Int) {
        val appContext = context.applicationContext ?: context
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, message, duration).show()
        } else {
            mainHandler.post { Toast.makeText(appContext, message, duration).show() }
        }
    }

    companion object {
        @JvmField
        val instance = ToastHelper()

        /** A short toast. */
        fun showToast(context: Context, message: CharSequence?) {
            instance.showToast(context, message, Toast.LENGTH_SHORT)
        }
    }
}
