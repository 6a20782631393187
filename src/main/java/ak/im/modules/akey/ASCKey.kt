package ak.im.modules.akey

import ak.im.sdk.manager.UserManager

/**
 * The security-card key (ASC key): a key held on a security SIM card. A user bound to one has its
 * type in the binding ID the server gives (as "akey.bt", "akey.tf" ... name the other keys).
 */
class ASCKey {
    companion object {
        const val TYPE = "akey.asc"

        /**
         * Whether the signed-in user is bound to a security-card key.
         */
        fun isBindingASCKey(): Boolean {
            val bindingId = UserManager.getInstance().userMe?.bindingID
            return bindingId != null && bindingId.contains(TYPE)
        }
    }
}
