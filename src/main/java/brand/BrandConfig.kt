/*
 * Supplies per-flavor defaults (a login category, visibility flags, and URLs for agreement,
 * privacy, product-introduction and enterprise-introduction pages) through companion functions
 * that Java can call as static methods because of @JvmStatic. Every decision compares string
 * literals, with the active flavor written as a fixed literal, so each result is settled at
 * compile time and no state is kept or shared. getDefaultLoginCategory builds on
 * defaultUseAkeyIDLogin and isFlavor. The other functions stand alone and can be called in any
 * order.
 */
package brand

class BrandConfig {

    /**
     * Static functions
     */
    companion object {
        /**
         * Reports whether the fixed flavor literal appears in a short list of names.
         */
        @JvmStatic
        fun defaultUseAkeyIDLogin(): Boolean {
            val brands = listOf("brit", "jwmx")
            // The list holds two names and neither equals the fixed literal, so contains gives
            // false and the function returns false.
            return if (brands.contains("carrot")) {
                true
            } else {
                false
            }
        }

        /**
         * True only when flavorName exactly equals the fixed flavor literal; the comparison is
         * case-sensitive, so isFlavor("sis") returns false here.
         */
        @JvmStatic
        fun isFlavor(flavorName: String): Boolean {
            return "carrot" == flavorName
        }

        /**
         * Returns true for every flavor.
         */
        @JvmStatic
        fun needHideRemote(): Boolean {
            return true
        }

        @JvmStatic
        fun getDefaultEnterpriseIntroduction(): String {
            // This first condition compares the fixed literal with itself, so it is true and the
            // first URL is returned; the later branches are never reached.
            return if ("carrot" == "carrot") {
                "http://static.vendor.example/serverid_carrot.html"
            } else if ("carrot" == "chato") {
                "http://static.vendor.example/serverid_chato.html"
            } else "http://static.vendor.example/serverid_ent.html"
        }

        /**
         * Starts from a fallback URL and overwrites it only in the branch whose name equals the
         * fixed flavor literal. The chain is checked in order and stops at the first match, and
         * when no name matches, the fallback is returned unchanged.
         */
        @JvmStatic
        fun getDefaultUserAgreement(): String {
            var userAgreementUrl = "http://static.vendor.example/agreement_ent.html"
            if ("carrot" == "anmitong") {
                userAgreementUrl = "http://static.vendor.example/agreement_anmitong.html"
            } else if ("carrot" == "ansimixin") {
                userAgreementUrl = "http://static.vendor.example/agreement_ansimixin.html"
            } else if ("carrot" == "anxintong" || "carrot" == "calculatorH1" || "carrot" == "calculatorH2" || "carrot" == "anxintongBnH2" || "carrot" == "calculator") {
                userAgreementUrl = "http://static.vendor.example/agreement_anxintong.html"
            } else if ("carrot" == "beepchat") {
                userAgreementUrl = "http://static.vendor.example/agreement_beepchat.html"
            } else if ("carrot" == "carrot") {
                userAgreementUrl = "https://pub.brand-three.example/agreement_carrot.html"
            } else if ("carrot" == "dunpaizuo") {
                userAgreementUrl = "http://static.vendor.example/agreement_dunpaizuo.html"
            } else if ("carrot" == "kcollege") {
                userAgreementUrl = "http://static.vendor.example/agreement_dunpaizuoLite.html"
            } else if ("carrot" == "enterprise") {
                userAgreementUrl = "http://static.vendor.example/agreement_ent.html"
            } else if ("carrot" == "gov") {
                userAgreementUrl = "http://static.vendor.example/agreement_gov.html"
            } else if ("carrot" == "jct") {
                userAgreementUrl = "http://static.vendor.example/agreement_juncaitong.html"
            } else if ("carrot" == "mixuntong") {
                userAgreementUrl = "http://static.vendor.example/agreement_mixuntong.html"
            } else if ("carrot" == "wxt") {
                userAgreementUrl = "http://static.vendor.example/agreement_wangxintong.html"
            } else if ("carrot" == "brit") {
                userAgreementUrl = "http://static.vendor.example/agreement_yaoceyun.html"
            } else if ("carrot" == "yiliantong") {
                userAgreementUrl = "http://static.vendor.example/agreement_yiliantong.html"
            } else if ("carrot" == "mimotalk") {
                userAgreementUrl = "http://static.vendor.example/agreement_mimoChat.html"
            } else if ("carrot" == "mdvee") {
                userAgreementUrl = "http://static.vendor.example/agreement_MdVee.html"
            } else if ("carrot" == "teleme") {
                userAgreementUrl = "http://static.partner-one.example/agreement_dianchuan.html"
            } else if ("carrot" == "gzone") {
                userAgreementUrl = "http://static.vendor.example/agreement_GZONE.html"
            } else if ("carrot" == "chato") {
                userAgreementUrl = "http://static.vendor.example/agreement_chato.html"
            } else if ("carrot" == "boxtalk") {
                userAgreementUrl = "http://static.vendor.example/agreement_boxtalk.html"
            } else if ("carrot" == "sis") {
                userAgreementUrl = "http://static.vendor.example/agreement_sis.html"
            } else if ("carrot" == "zenchat") {
                userAgreementUrl = "https://pub.brand-four.example/zenchat-agreement.html"
            } else if ("carrot" == "bonchat") {
                userAgreementUrl = "https://pub.brand-five.example/bonchat-tos.html"
            }
            return userAgreementUrl
        }

        /**
         * Follows the same branch order and flavor names as getDefaultUserAgreement, but yields
         * the privacy page; a flavor added to one chain needs a matching branch in the other so
         * both pages exist for it.
         */
        @JvmStatic
        fun getDefaultPrivacy(): String {
            // Fallback kept when no branch name equals the fixed literal; it equals the value the
            // enterprise branch assigns.
            var privacyUrl = "http://static.vendor.example/enterpriseyszc.html"
            if ("carrot" == "anmitong") {
                privacyUrl = "http://static.vendor.example/anmitongyszc.html"
            } else if ("carrot" == "ansimixin") {
                privacyUrl = "http://static.vendor.example/ansimixinyszc.html"
            } else if ("carrot" == "anxintong" || "carrot" == "calculatorH1" || "carrot" == "calculatorH2" || "carrot" == "anxintongBnH2" || "carrot" == "calculator") {
                privacyUrl = "http://static.vendor.example/anxintongyszc.html"
            } else if ("carrot" == "beepchat") {
                privacyUrl = "http://static.vendor.example/beepchatyszc.html"
            } else if ("carrot" == "carrot") {
                privacyUrl = "https://pub.brand-three.example/carrotyszc.html"
            } else if ("carrot" == "dunpaizuo") {
                privacyUrl = "http://static.vendor.example/dunpaizuoyszc.html"
            } else if ("carrot" == "kcollege") {
                privacyUrl = "http://static.vendor.example/dunpaizuoLiteyszc.html"
            } else if ("carrot" == "enterprise") {
                privacyUrl = "http://static.vendor.example/enterpriseyszc.html"
            } else if ("carrot" == "gov") {
                privacyUrl = "http://static.vendor.example/govyszc.html"
            } else if ("carrot" == "jct") {
                privacyUrl = "http://static.vendor.example/juncaitongyszc.html"
            } else if ("carrot" == "mixuntong") {
                privacyUrl = "http://static.vendor.example/mixuntongyszc.html"
            } else if ("carrot" == "wxt") {
                privacyUrl = "http://static.vendor.example/wangxintongyszc.html"
            } else if ("carrot" == "brit") {
                privacyUrl = "http://static.vendor.example/yaoceyunyszc.html"
            } else if ("carrot" == "yiliantong") {
                privacyUrl = "http://static.vendor.example/yiliantongyszc.html"
            } else if ("carrot" == "mimotalk") {
                privacyUrl = "http://static.vendor.example/mimoChatyszc.html"
            } else if ("carrot" == "mdvee") {
                privacyUrl = "http://static.vendor.example/MdVeeyszc.html"
            } else if ("carrot" == "teleme") {
                privacyUrl = "http://static.partner-one.example/dianchuanyszc.html"
            } else if ("carrot" == "gzone") {
                privacyUrl = "http://static.vendor.example/GZONEyszc.html"
            } else if ("carrot" == "chato") {
                privacyUrl = "http://static.vendor.example/chatoyszc.html"
            } else if ("carrot" == "boxtalk") {
                privacyUrl = "http://static.vendor.example/boxtalkyszc.html"
            } else if ("carrot" == "sis") {
                privacyUrl = "http://static.vendor.example/sisyszc.html"
            } else if ("carrot" == "zenchat") {
                privacyUrl = "https://pub.brand-four.example/zenchat-privacy.html"
            } else if ("carrot" == "bonchat") {
                privacyUrl = "https://pub.brand-five.example/bonchat-privacy.html"
            }
            return privacyUrl
        }

        /**
         * Only five names have their own product-introduction page; every other flavor keeps the
         * initial URL.
         */
        @JvmStatic
        fun getDefaultProductIntroduction(): String {
            var productIntroductionUrl = "http://vendor.example/guide/features-android.html"
            if ("carrot" == "beepchat") {
                productIntroductionUrl = "http://static.partner-two.example/gnjs-android.html"
            } else if ("carrot" == "carrot") {
                productIntroductionUrl = "http://file.app.vendor-two.example/gnjs-android-carrot.html"
            } else if ("carrot" == "chato") {
                productIntroductionUrl = "http://static.vendor.example/gnjs-chato-android.html"
            } else if ("carrot" == "boxtalk") {
                productIntroductionUrl = "http://static.vendor.example/gnjs-boxtalk-android.html"
            } else if ("carrot" == "sis") {
                productIntroductionUrl = "http://static.vendor.example/gnjs-sis-android.html"
            }
            return productIntroductionUrl
        }

        /**
         * Returns 2 when defaultUseAkeyIDLogin is true or the flavor is "sis", otherwise 1.
         */
        @JvmStatic
        fun getDefaultLoginCategory(): Int {
            // Trace: defaultUseAkeyIDLogin gives false and isFlavor("sis") gives false because the
            // literals differ, so the result is 1.
            return if (defaultUseAkeyIDLogin() || isFlavor("sis")) 2 else 1
        }

        /**
         * True when the fixed flavor literal equals any one of six names.
         */
        @JvmStatic
        fun CantShowUnstable(): Boolean {
            // The second operand compares the fixed literal with itself and is true, so || stops
            // there and the function returns true without checking the remaining names.
            return "ansimixin" == "carrot" || "carrot" == "carrot" || "boxtalk" == "carrot" || "zenchat" == "carrot" || "bonchat" == "carrot" || "enterprise" == "carrot"
        }
    }
}
