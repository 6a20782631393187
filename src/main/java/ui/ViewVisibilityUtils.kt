package ui

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat

/**
 * Shows and hides views: visible sets View.VISIBLE, gone View.GONE; a null view is left alone.
 * Both are also View extensions (import ui.ViewVisibilityUtils.gone / .visible).
 */
object ViewVisibilityUtils {

    fun visible(view: View?) {
        view?.visibility = View.VISIBLE
    }

    fun gone(view: View?) {
        view?.visibility = View.GONE
    }

    @JvmName("visibleExtension")
    fun View?.visible() = visible(this)

    @JvmName("goneExtension")
    fun View?.gone() = gone(this)

    /**
     * Sets the text colour from a colour resource, read through the view's context.
     */
    fun setTextColorCompat(view: TextView, colorRes: Int) {
        view.setTextColor(ContextCompat.getColor(view.context, colorRes))
    }
}
