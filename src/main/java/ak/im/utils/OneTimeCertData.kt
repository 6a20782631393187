package ak.im.utils

import ak.db.KeyValueStorage

/**
 * The one-time mTLS certificate that AKCAppConfiguration fetches when the bootstrap certificate is about to expire:
 * its meta fields (kid, share, iv, pass) and the certificate and key. save() keeps them in the app's key-value
 * store under the field names, prefixed "OneTimeCertData.".
 */
object OneTimeCertData {
    var kid: String? = null
    var share: String? = null
    var iv: String? = null
    var pass: String? = null
    var cert: String? = null
    var key: String? = null

    fun save() {
        val kv = KeyValueStorage.KV()
        mapOf("kid" to kid, "share" to share, "iv" to iv, "pass" to pass, "cert" to cert, "key" to key)
            .forEach { (name, value) -> kv.putString("OneTimeCertData.$name", value) }
    }
}
