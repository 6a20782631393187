package ak.im.module

import com.google.gson.annotations.SerializedName

/**
 * Reply of creating a workflow (an approval request): return_code, description and the new
 * workflow's id.
 */
class WorkflowCreateResult(
    @SerializedName("return_code") var returnCode: Int = 0,
    @SerializedName("description") var description: String? = null,
    @SerializedName("workflowid") var workflowid: String? = null
)
