package ak.im.module

import android.text.InputFilter
import android.text.Spanned

/**
 * Input filters that accept only the characters of one kind: digits, Chinese characters, the
 * characters of an id-card number (digits and X), or digits and letters.
 */
class AKTextInputFilter(private val regex: Regex) : InputFilter {

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val sb = StringBuilder()
        var changed = false
        for (i in start until end) {
            val c = source[i].toString()
            if (regex.matches(c)) sb.append(c) else changed = true
        }
        return if (changed) sb.toString() else null
    }

    companion object {
        @JvmStatic
        fun numberFilter(): InputFilter = AKTextInputFilter(Regex("[0-9]"))

        @JvmStatic
        fun chineseWordFilter(): InputFilter = AKTextInputFilter(Regex("[\\u4e00-\\u9fa5]"))

        @JvmStatic
        fun idNumberFilter(): InputFilter = AKTextInputFilter(Regex("[0-9xX]"))

        @JvmStatic
        fun numberAlphaBetFilter(): InputFilter = AKTextInputFilter(Regex("[0-9a-zA-Z]"))
    }
}
