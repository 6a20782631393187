package ak.im.module

import com.google.gson.annotations.SerializedName

/**
 * One linked (interconnected) server as the box APIs list it, or a header row of the box list.
 * infoType: 0 header, 1 server row, 2 add-box row; layoutType places the row in its section.
 * status is one of OtherBoxAdapter's status strings (done, pending, applying, request, reject).
 */
class ServerInfo(
    @SerializedName("server_id") var server_id: String = "",
    @SerializedName("description") var description: String = "",
    @SerializedName("allow_self_add_friend") var allow_self_add_friend: Boolean = false,
    @SerializedName("allow_other_add_friend") var allow_other_add_friend: Boolean = false,
    @SerializedName("status") var status: String = "",
    @SerializedName("info_type") var infoType: Int = 1,
    @SerializedName("layout_type") var layoutType: Int = 0
) {
    override fun toString(): String {
        return "ServerInfo(server_id=$server_id, description=$description, allow_self_add_friend=$allow_self_add_friend, " +
                "allow_other_add_friend=$allow_other_add_friend, status=$status, infoType=$infoType, layoutType=$layoutType)"
    }
}
