package ak.im.utils;

import android.icu.text.Transliterator;
import android.os.Build;

/**
 * Chinese characters to pinyin (for sorting and searching names), through ICU's Han-Latin
 * transliteration without tone marks (android.icu, API 29 and later; on older systems the text
 * is returned as it is).
 */
public class PinyinUtil {
    private static Transliterator transliterator;

    private static synchronized Transliterator transliterator() {
        if (transliterator == null) {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return transliterator;
    }

    /**
     * The pinyin of each Chinese character, joined without spaces ("中国" gives "zhongguo"); other
     * characters are kept as they are.
     */
    public static String getPingYin(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        if (Build.VERSION.SDK_INT < 29) {
            return text;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            String ch = new String(Character.toChars(cp));
            if (Character.UnicodeScript.of(cp) == Character.UnicodeScript.HAN) {
                sb.append(transliterator().transliterate(ch).replace(" ", ""));
            } else {
                sb.append(ch);
            }
            i += Character.charCount(cp);
        }
        return sb.toString();
    }

    /**
     * The letter a name is listed under in the alphabetic lists (the sort letters the list
     * adapters read): the first letter of its pinyin, upper case, or "#" when it starts with no
     * letter.
     */
    public static String getSortLetter(String name) {
        String pinyin = getPingYin(name);
        if (pinyin.isEmpty()) {
            return "#";
        }
        String first = pinyin.substring(0, 1).toUpperCase();
        return first.matches("[A-Z]") ? first : "#";
    }
}
