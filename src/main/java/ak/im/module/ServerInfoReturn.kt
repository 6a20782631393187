package ak.im.module

import com.google.gson.annotations.SerializedName

/**
 * Reply of the box interconnection APIs: return_code (0 is success), description and the list
 * of servers.
 */
class ServerInfoReturn(
    @SerializedName("return_code") var returnCode: Int = 0,
    @SerializedName("description") var description: String? = null,
    @SerializedName("list") var list: ArrayList<ServerInfo> = ArrayList()
)
