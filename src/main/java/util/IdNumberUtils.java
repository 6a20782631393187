/*
 * Answers whether a string is a well-formed ID number, rejecting at the first failing check:
 * shape, then birth date, then the weighted check character.
 */
package util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Checks a mainland resident ID number (GB 11643): 18 characters, a valid birth date in
 * characters 7-14, and the ISO 7064 MOD 11-2 check character last ('X' for 10).
 */
public class IdNumberUtils {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    public static boolean checkIDNo(String idNo) {
        if (idNo == null || !idNo.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Non-lenient parsing refuses dates such as 19990231 instead of rolling them into March.
        format.setLenient(false);
        try {
            Date birth = format.parse(idNo.substring(6, 14));
            // Birth years before 1900 and births after now fail too.
            if (birth == null || birth.after(new Date()) || Integer.parseInt(idNo.substring(6, 10)) < 1900) {
                return false;
            }
        } catch (ParseException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idNo.charAt(i) - '0') * WEIGHTS[i];
        }
        // Example: a weighted sum of 167 gives 167 % 11 = 2, so the last character must be 'X' or
        // 'x'.
        return Character.toUpperCase(idNo.charAt(17)) == CHECK_CODES[sum % 11];
    }
}
