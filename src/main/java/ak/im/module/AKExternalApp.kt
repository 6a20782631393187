/*
 * Holds one external app entry: its id, type, URL, platform, optional description and icon URL,
 * and a priority. Mutable flags record whether it is configured or built in. Companion constants
 * supply fixed ids, type strings and priorities for the built-in approval entries.
 */
package ak.im.module

class AKExternalApp(
	val id: String,
	var appType: Int,
	var name: String,
	var appUrl: String,
	var des: String?,
	var platform: String,
	var iconUrl: String?,
	var priority: Long) {
	var isConfigured: Boolean = false /*已配置过（显示给用户）*/
	var isLocalApp: Boolean = false /*是否本地内置APP*/

	/**
	 * Starts as an empty string until a value is assigned.
	 */
	var workflowlType: String = ""

	var iconRes: Int = 0

	companion object {
		const val ID_CC_TO_ME: String = "ID_CC_TO_ME" /*抄送我的*/
		const val ID_APPROVED_BY_ME: String = "ID_APPROVED_BY_ME" /*我已审批*/
		const val ID_LAUNCHED_BY_ME: String = "ID_LAUNCHED_BY_ME" /*我发起的*/
		const val LEAVE: String = "leave"
		const val APPROVED_BY_ME: String = "approved_by_me"
		const val LAUNCHED_BY_ME: String = "launched_by_me"
		const val CC_TO_ME: String = "cc_to_me"
		/**
		 * These priority values are Long to match the priority constructor field.
		 */
		const val ID_PRIORITY_APPROVED_BY_ME: Long = 0x1
		const val ID_PRIORITY_LAUNCHED_BY_ME: Long = 0x2
		const val ID_PRIORITY_CC_TO_ME: Long = 0x3
	}
}
