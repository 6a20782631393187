package ak.im.module

/**
 * A category of the workspace: its apps in the order they were added, shown in defaultColumn
 * columns.
 */
class AKWorkspaceApplicationCategory(val id: Long, var name: String, var priority: Long) {
    val apps: ArrayList<AKExternalApp> = ArrayList()
    var defaultColumn: Int = 4
}
