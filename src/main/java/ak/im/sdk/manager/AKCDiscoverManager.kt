package ak.im.sdk.manager

import ak.db.KeyValueStorage
import ak.im.module.AKCDiscoverGlobal
import ak.im.module.AKCDiscoverInstance
import ak.im.module.AKCDiscoverNode
import ak.im.module.Server
import ak.im.module.needStopParse
import ak.im.module.toServerID
import ak.im.uitls.AKCAppConfiguration
import ak.im.utils.HttpURLTools
import ak.im.utils.Log
import app.net.DiscoverResult
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import io.reactivex.schedulers.Schedulers

/**
 * Finds the server of an enterprise id or domain. The discovery (id-parse) nodes are the test
 * nodes stored under [AKCDiscoverGlobal.NODES_IDS_CACHE_KEY], else the nodes listed by the nodes
 * configuration file ([AKCAppConfiguration.ossFile]). Each node is asked in turn
 * (GET app/discover/parse?search_key=&server_id=) for the server's access nodes; the answer is
 * kept as the [AKCDiscoverInstance] of the search key, and the server configuration is then read
 * from its best access node (GET app/get_server_https?server_domain=).
 */
class AKCDiscoverManager private constructor() {

    @Volatile
    private var lastServerSearchKey: String = ""

    /** Nodes read from the nodes configuration file, kept until the next discovery needs them. */
    @Volatile
    private var configNodes: List<AKCDiscoverNode> = emptyList()

    /** The key of the last discovery started (lower case). */
    fun getLastServerSearchKey(): String = lastServerSearchKey

    /**
     * Discovers the server of key and hands the answer to callback (error code -1 on success).
     * retry extra attempts are made per request. With fromCache the access nodes already
     * discovered for key are used without asking the discovery nodes again. The work runs on an
     * io thread, or on the caller's thread with onCurrentThread.
     */
    fun getServer(
        key: String, retry: Int, callback: (AKCDiscoverGlobal.DiscoverServerResponse) -> Unit,
        fromCache: Boolean, onCurrentThread: Boolean
    ) {
        val searchKey = key.trim().lowercase()
        lastServerSearchKey = searchKey
        val work = Runnable {
            val response = try {
                discover(searchKey, retry, fromCache)
            } catch (e: Exception) {
                Log.w(TAG, "discover $searchKey failed:${e.message}")
                AKCDiscoverGlobal.DiscoverServerResponse(AKCDiscoverGlobal.DiscoverError(ERROR_NETWORK, e.message), null)
            }
            callback(response)
        }
        if (onCurrentThread) work.run() else Schedulers.io().scheduleDirect(work)
    }

    private fun discover(searchKey: String, retry: Int, fromCache: Boolean): AKCDiscoverGlobal.DiscoverServerResponse {
        if (searchKey.isEmpty()) {
            return AKCDiscoverGlobal.DiscoverServerResponse(AKCDiscoverGlobal.DiscoverError(ERROR_EMPTY_KEY, "empty key"), null)
        }
        var instance = if (fromCache) AKCDiscoverInstance.queryDiscoverInstanceBy(searchKey, true) else null
        var lastError = AKCDiscoverGlobal.DiscoverError(ERROR_NO_NODE, "no discovery node")
        if (instance == null) {
            for (node in discoveryNodes()) {
                val answer = askNode(node, searchKey, retry)
                if (answer.first != null) {
                    instance = answer.first
                    break
                }
                lastError = answer.second
                if (lastError.code.needStopParse()) break
            }
        }
        val found = instance ?: return AKCDiscoverGlobal.DiscoverServerResponse(lastError, null)
        AKCDiscoverInstance.saveDiscoverInstance(searchKey, found)
        val serverId = found.server_id
        if (!serverId.isNullOrEmpty() && serverId != searchKey) AKCDiscoverInstance.saveDiscoverInstance(serverId, found)
        return loadServer(found, searchKey, retry)
    }

    /** The test nodes when some are stored, else the nodes of the nodes configuration file. */
    private fun discoveryNodes(): List<AKCDiscoverNode> {
        val idsJson = KeyValueStorage.KV().getString(AKCDiscoverGlobal.NODES_IDS_CACHE_KEY, null)
        if (!idsJson.isNullOrEmpty()) {
            val ids: List<String>? = try {
                Gson().fromJson(idsJson, object : TypeToken<List<String>>() {}.type)
            } catch (e: Exception) {
                null
            }
            val nodes = ids.orEmpty().mapNotNull { AKCDiscoverNode.load(it) }
            if (nodes.isNotEmpty()) return nodes
        }
        if (configNodes.isEmpty()) {
            val bytes = HttpURLTools.getBytesFromHttpsUrl(AKCAppConfiguration.ossFile(), TIMEOUT_MILLIS, null, null)
            if (bytes != null) {
                try {
                    val result = Gson().fromJson(String(bytes, Charsets.UTF_8), DiscoverResult::class.java)
                    configNodes = result?.data.orEmpty().filter { !it.host.isNullOrEmpty() }
                } catch (e: Exception) {
                    Log.w(TAG, "nodes config unreadable:${e.message}")
                }
            }
        }
        return configNodes
    }

    private fun baseOf(host: String, port: Int): String =
        "https://" + (if (port > 0 && !host.contains(":")) "$host:$port" else host) + "/"

    /** Asks one discovery node; the instance found, or the error it gave. */
    private fun askNode(node: AKCDiscoverNode, searchKey: String, retry: Int): Pair<AKCDiscoverInstance?, AKCDiscoverGlobal.DiscoverError> {
        val params = mapOf<String, Any?>("search_key" to searchKey, "server_id" to searchKey.toServerID())
        return try {
            AKCDiscoverGlobal.apiCall(baseOf(node.host ?: "", node.port), "app/discover/parse", retry, "GET", params,
                false, TIMEOUT_SECONDS, emptyList()).execute().use { response ->
                val text = response.body()?.string()
                if (!response.isSuccessful || text.isNullOrEmpty()) {
                    return Pair(null, AKCDiscoverGlobal.DiscoverError(ERROR_NETWORK, "node ${node.id} answered ${response.code()}"))
                }
                val answer = Gson().fromJson(text, ParseAnswer::class.java)
                val data = answer?.data
                if (answer == null || answer.code != 0 || data == null || data.server_net_info.isEmpty()) {
                    return Pair(null, AKCDiscoverGlobal.DiscoverError(answer?.code ?: ERROR_NETWORK, answer?.message))
                }
                if (data.nodeId.isNullOrEmpty()) data.nodeId = node.id
                Pair(data, AKCDiscoverGlobal.DiscoverError(-1, null))
            }
        } catch (e: Exception) {
            Log.w(TAG, "node ${node.id} failed:${e.message}")
            Pair(null, AKCDiscoverGlobal.DiscoverError(ERROR_NETWORK, e.message))
        }
    }

    /** Reads the server configuration from the best access node of the instance. */
    private fun loadServer(instance: AKCDiscoverInstance, searchKey: String, retry: Int): AKCDiscoverGlobal.DiscoverServerResponse {
        val access = instance.server_net_info.getOrNull(instance.bestAccessServerNetInfo)
            ?: instance.server_net_info.firstOrNull()
            ?: return AKCDiscoverGlobal.DiscoverServerResponse(AKCDiscoverGlobal.DiscoverError(ERROR_NO_NODE, "no access node"), null)
        return try {
            AKCDiscoverGlobal.apiCall(baseOf(access.host ?: "", access.port), "app/get_server_https", retry, "GET",
                mapOf("server_domain" to searchKey), false, TIMEOUT_SECONDS, emptyList()).execute().use { response ->
                val server = Server.loads(response.body()?.string())
                if (!response.isSuccessful || server == null || !server.isEffective) {
                    AKCDiscoverGlobal.DiscoverServerResponse(AKCDiscoverGlobal.DiscoverError(ERROR_SERVER_INVALID, "server of $searchKey not effective"), null)
                } else {
                    AKCDiscoverGlobal.DiscoverServerResponse(AKCDiscoverGlobal.DiscoverError(-1, null), server)
                }
            }
        } catch (e: Exception) {
            AKCDiscoverGlobal.DiscoverServerResponse(AKCDiscoverGlobal.DiscoverError(ERROR_NETWORK, e.message), null)
        }
    }

    /** Answer of a discovery node: code 0 with the server's access nodes in data. */
    private class ParseAnswer(
        @SerializedName("code") val code: Int = 0,
        @SerializedName("message") val message: String? = null,
        @SerializedName("data") val data: AKCDiscoverInstance? = null
    )

    companion object {
        private const val TAG = "AKCDiscoverManager"
        private const val TIMEOUT_SECONDS = 5L
        private const val TIMEOUT_MILLIS = 5000
        /** Errors found on this side (the nodes' own codes are passed on as they come). */
        const val ERROR_NETWORK = 1
        const val ERROR_NO_NODE = 2
        const val ERROR_EMPTY_KEY = 3
        const val ERROR_SERVER_INVALID = 4

        val instance: AKCDiscoverManager
            get() = instanceHolder.instance
    }

    object instanceHolder {
        @JvmStatic
        val instance = AKCDiscoverManager()
    }
}
