package ak.im.module

/**
 * One entry of a folder message's preview: whether it is a folder, its file type, size, time,
 * who sent the folder, its path (the name is the last part), and whether it is selected.
 */
class FolderPreviewItem(
    var isFolder: Boolean,
    var type: String,
    var size: Long,
    var timestamp: Long,
    var from: String,
    var path: String
) {
    var isSelect: Boolean = false
    var pinyin: String = ""
    val fileName: String
        get() = path.substringAfterLast('/')
}
