package ak.im.module

import android.text.InputFilter
import android.text.Spanned
import android.widget.Toast
import app.AppContextHolder

/**
 * Keeps the text at most maxLength characters; input beyond it is cut and the hint is shown.
 */
class AKTextLengthInputFilter(private val maxLength: Int, private val hint: String) : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val keep = maxLength - (dest.length - (dend - dstart))
        if (keep >= end - start) {
            return null
        }
        Toast.makeText(AppContextHolder.get(), hint, Toast.LENGTH_SHORT).show()
        if (keep <= 0) {
            return ""
        }
        return source.subSequence(start, start + keep)
    }
}
