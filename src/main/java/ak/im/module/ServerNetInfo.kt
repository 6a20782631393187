package ak.im.module

import com.google.gson.annotations.SerializedName

/**
 * One access node of a discovered server: its node id and type, and the address (host and port)
 * to reach it.
 */
data class ServerNetInfo(
    @SerializedName("node_id") var node_id: String? = null,
    @SerializedName("node_type") var node_type: String? = null,
    @SerializedName("host") var host: String? = null,
    @SerializedName("port") var port: Int = 0
) {
    /**
     * "host:port", or the host alone when no port is known.
     */
    fun ip(): String = if (port > 0) "$host:$port" else (host ?: "")
}
