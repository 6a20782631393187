package ak.im.module

import com.google.gson.annotations.SerializedName

/**
 * A workflow (approval form) definition from the server: id, name, icon, its form fields by field
 * id, and whether it is a document approval that needs a signature.
 */
class BaseWorkflow(
    @SerializedName("id") var id: String? = null,
    @SerializedName("name") var name: String? = null,
    @SerializedName("icon_url") var iconUrl: String? = null,
    @SerializedName("fields") var fields: LinkedHashMap<String, BaseField>? = null,
    @SerializedName("doc_approval_and_signature") var isDocApprovalAndSignature: Boolean = false
)
