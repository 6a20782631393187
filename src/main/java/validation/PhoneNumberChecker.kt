package validation

/**
 * Checks of typed phone numbers (digits only, spaces already removed).
 */
object PhoneNumberChecker {
    /** A mainland China mobile number: 11 digits starting with 1 and a second digit of 3 to 9. */
    private val MOBILE = Regex("^1[3-9]\\d{9}$")

    /** A number without its country code as ITU E.164 allows: 5 to 15 digits. */
    private val COUNTRY_MOBILE = Regex("^\\d{5,15}$")

    fun isMobileNumber(number: String?): Boolean = number != null && MOBILE.matches(number)

    fun isCountryMobileNumber(number: String?): Boolean = number != null && COUNTRY_MOBILE.matches(number)
}
