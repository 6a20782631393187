package ak.im.module

import com.google.gson.annotations.SerializedName
import java.util.concurrent.ConcurrentHashMap

/**
 * The result of discovering a server: the server id, its access nodes and which of them is best,
 * the id-parse node that answered, and what discovery learnt about this device (IP, geo,
 * location). Discovery keeps one instance per search key; the login, translation and statistics
 * code read it back with [queryDiscoverInstanceBy].
 */
class AKCDiscoverInstance(
    @SerializedName("server_id") var server_id: String? = null,
    @SerializedName("server_net_info") var server_net_info: MutableList<ServerNetInfo> = ArrayList(),
    @SerializedName("best_access_server_net_info") var bestAccessServerNetInfo: Int = 0,
    @SerializedName("node_id") var nodeId: String? = null,
    @SerializedName("device_ip") var deviceIp: String? = null,
    @SerializedName("geo") var geo: String? = null,
    @SerializedName("location") var location: String? = null
) {
    /**
     * Node id of the best access node, or null when there is none.
     */
    fun beastAccessID(): String? = server_net_info.getOrNull(bestAccessServerNetInfo)?.node_id

    companion object {
        private val instances = ConcurrentHashMap<String, AKCDiscoverInstance>()
        @Volatile
        private var last: AKCDiscoverInstance? = null

        /**
         * Stores the instance discovered for key (and makes it the latest).
         */
        @JvmStatic
        fun saveDiscoverInstance(key: String, instance: AKCDiscoverInstance) {
            instances[key] = instance
            last = instance
        }

        /**
         * The instance discovered for key; an empty key gives the latest one. With toId a
         * domain key is looked up under its server id too.
         */
        @JvmStatic
        @JvmOverloads
        fun queryDiscoverInstanceBy(key: String?, toId: Boolean = true): AKCDiscoverInstance? {
            if (key.isNullOrEmpty()) return last
            instances[key]?.let { return it }
            if (toId) {
                return instances[key.toServerID()]
            }
            return null
        }
    }
}
