package ak.im.module

import com.google.gson.annotations.SerializedName

/**
 * Reply of the workflow-definitions API: return_code, whether the definitions are the same as the
 * md5 sent (is_same), the new md5, the definitions and their raw JSON (stored for the next start).
 */
class WorkflowData(
    @SerializedName("return_code") var returnCode: Int = 0,
    @SerializedName("description") var description: String? = null,
    @SerializedName("is_same") var isSame: Boolean = false,
    @SerializedName("result_md5") var resultMd5: String? = null,
    @SerializedName("workflow_list") var workflowList: List<BaseWorkflow>? = null,
    @SerializedName("json_data") var jsonData: String? = null
)
