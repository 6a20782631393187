/*
 * A Gson-mapped user record whose four string fields default to empty and take the given JSON
 * names.
 */
package ak.im.module

import com.google.gson.annotations.SerializedName

open class RemoteUser(
    @field:SerializedName("nick") var nick: String = "",
    @field:SerializedName("akeyid") val akeyid: String = "",
    @field:SerializedName("thumbkey") var thumbkey: String = "",
    @field:SerializedName("serverId") val serverId: String = ""
)
