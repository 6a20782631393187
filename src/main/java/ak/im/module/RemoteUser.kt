package ak.im.module

import com.google.gson.annotations.SerializedName as c_2

/**
 * Every property defaults to "", so it builds with no arguments.
 */
open class RemoteUser(
    @field:c_2("nick") var nick: String = "",
    @field:c_2("akeyid") val akeyid: String = "",
    @field:c_2("thumbkey") var thumbkey: String = "",
    @field:c_2("serverId") val serverId: String = ""
)
