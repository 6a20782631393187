package ak.im.module

import ak.db.KeyValueStorage
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.util.concurrent.ConcurrentHashMap

/**
 * A discovery (id-parse) node: its id, address and type. Nodes are stored one by one with
 * [save]; discovery keeps the nodes it has read in a cache that [clearNodesCache] empties, so that
 * the stored ones are read again.
 */
class AKCDiscoverNode(
    @SerializedName("id") var id: String = "",
    @SerializedName("host") var host: String? = null,
    @SerializedName("port") var port: Int = 0,
    @SerializedName("type") var type: String? = null
) {
    fun save() {
        KeyValueStorage.KV().putString(STORE_KEY_PREFIX + id, Gson().toJson(this))
    }

    companion object {
        private const val STORE_KEY_PREFIX = "akc_discover_node_"
        private val cache = ConcurrentHashMap<String, AKCDiscoverNode>()

        /**
         * The node stored under id, read once and then kept in the cache; null when none is stored.
         */
        @JvmStatic
        fun load(id: String): AKCDiscoverNode? {
            cache[id]?.let { return it }
            val json = KeyValueStorage.KV().getString(STORE_KEY_PREFIX + id, null) ?: return null
            val node = Gson().fromJson(json, AKCDiscoverNode::class.java) ?: return null
            cache[id] = node
            return node
        }

        @JvmStatic
        fun clearNodesCache() {
            cache.clear()
        }
    }
}
