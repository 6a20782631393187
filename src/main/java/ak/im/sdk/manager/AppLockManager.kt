package ak.im.sdk.manager

/**
 * The app-lock settings (lock mode and pattern unlock code) the app config loads, as
 * PrivateInfoManager stores them (my_private_info).
 */
class AppLockManager private constructor() {

    fun getLockMode(): Int = PrivateInfoManager.instance.getLockMode()

    fun getPatternUnlockCode(): String? = PrivateInfoManager.instance.getPatternUnlockCode()

    companion object {
        private val instance = AppLockManager()

        @JvmStatic
        fun getInstance(): AppLockManager = instance
    }
}
