package ak.im.sdk.manager

import ak.im.module.PrivacyConfig

/**
 * The privacy settings the app config loads, as PrivateInfoManager stores them (my_private_info).
 */
class PrivacyConfigManager private constructor() {

    fun getPrivacyConfig(): PrivacyConfig = PrivateInfoManager.instance.getPrivacyConfig()

    fun getPrivacySwitch(typeValue: String): Boolean = PrivateInfoManager.instance.getPrivacySwitch(typeValue)

    companion object {
        private val instance = PrivacyConfigManager()

        @JvmStatic
        fun getInstance(): PrivacyConfigManager = instance
    }
}
