/*
 * Data class keyed on one String, which alone drives equals and hashCode.
 */
package app.event

data class RefreshApprovalStatus(val workFlowId: String) {
    override fun toString(): String {
        return "RefreshApprovalStaus(workFlowId=$workFlowId)"
    }
}
