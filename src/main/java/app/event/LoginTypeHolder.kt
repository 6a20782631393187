/*
 * Holds a mutable login-type string, and its static checks match a string against fixed literal
 * sets.
 */
package app.event

class LoginTypeHolder(var loginType: String) {

    companion object {
        @JvmStatic
        fun isAutoLogin(type: String): Boolean {
            return "auto_login_after_sign_up" == type || "normal_auto_login" == type
        }

        @JvmStatic
        fun isBelongLoginType(type: String): Boolean {
            // Accepts four literals, and the two auto-login literals pass both checks.
            return "auto_login_after_sign_up" == type || "AnyOffice" == type || "manual_login" == type || "normal_auto_login" == type
        }
    }

}
