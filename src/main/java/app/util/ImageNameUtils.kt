package app.util

import validation.PhoneNumberChecker

/**
 * Checks on the names of image folders and files.
 */
class ImageNameUtils {
    companion object {
        /** True when the name is a mobile phone number (such names are shown masked). */
        fun isImagePhoneNumber(name: String?): Boolean = PhoneNumberChecker.isMobileNumber(name)
    }
}
