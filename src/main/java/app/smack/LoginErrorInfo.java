/*
 * Holds a login failure's server code, message and optional exception. Its static checks test
 * whether a code belongs to one of three fixed groups.
 */
package app.smack;

public class LoginErrorInfo {

    public int code;

    public String message;

    /**
     * Null when built with the two-argument constructor.
     */
    public AKLoginException exception;

    public LoginErrorInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public LoginErrorInfo(int code, AKLoginException exception, String message) {
        this.code = code;
        this.exception = exception;
        this.message = message;
    }

    /**
     * @param code server return code
     */
    public static boolean isNamingError(int code) {
        // The single | operators evaluate every comparison but give the same result as ||. A code
        // is in the group only if it equals one of the listed values.
        return code == 12 | code == 13 | code == 200 | code == 301 | code == 405 | code == 441 | code == 403
                | code == 483 | code == 502 | code == 900 | code == 901 | code == 902 | code == 903 | code == 904
                | code == 905 | code == 910 | code == 911 | code == 912 | code == 913 | code == 914 | code == 814
                | code == 815 | code == 816;
    }

    /**
     * @param code server return code
     */
    public static boolean isLoginNeedMainDev(int code) {
        return ((code == 87 | code == 18));
    }

    /**
     * @param code server return code
     */
    public static boolean isLoginConflictNew(int code) {
        return code == 84 | code == 85 |
                code == 86 | code == 46;
    }
}
