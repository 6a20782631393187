package ak.im.module

import com.google.gson.annotations.SerializedName

/**
 * Reply of the anti-fraud tip API (cached as JSON): return_code, description, the tip content and
 * its update_time.
 */
class SystemFraudTipData(
    @SerializedName("return_code") var returnCode: Int = 0,
    @SerializedName("description") var description: String? = null,
    @SerializedName("content") var content: String? = null,
    @SerializedName("update_time") var update_time: String = ""
)
