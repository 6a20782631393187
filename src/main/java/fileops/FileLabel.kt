/*
 * Joins a source file, an optional target and an optional error into one line such as "src -> dst:
 * msg", leaving out null parts.
 */
package fileops

import java.io.File

fun describeTransfer(srcFile: File, targetFile: File?, errMsg: String?): String {
    val fileStringBuilder = StringBuilder("$srcFile")
    if (targetFile != null) {
        fileStringBuilder.append(" -> $targetFile")
    }
    if (errMsg != null) {
        fileStringBuilder.append(": $errMsg")
    }

    return fileStringBuilder.toString()
}
