package ak.im.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.core.os.ConfigurationCompat
import app.AppContextHolder
import charset.AppCharsets
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.util.Locale

/**
 * The app's files and folders (all under the application's private files folder unless said
 * otherwise) and plain file operations.
 *
 * Layout: files/cache/ (global cache), files/log/ (logs), files/sandbox/ (temporary plain
 * copies), files/<user>/ (the logged-in user's root, with image/, audio/, video/ and file/), and
 * files/<language>/<tag>_strings.xml (strings downloaded from the server, with an OEM variant
 * <tag>_oem_strings.xml beside it).
 */
class FileUtil {
    companion object {
        private const val TAG = "FileUtil"

        /** The end of the name of a downloaded strings file. */
        const val NORMAL_STRINGS_XML = "_strings.xml"
        /** The end of the name of the OEM strings file beside it. */
        const val OEM_STRINGS_XML = "_oem_strings.xml"

        private val USER_SUB_FOLDERS = arrayOf("image", "audio", "video", "file")

        @Volatile
        private var userRootPath: String? = null

        private fun context(): Context = AppContextHolder.get()

        private fun folder(path: String): String {
            val dir = File(path)
            if (!dir.exists()) dir.mkdirs()
            return if (path.endsWith(File.separator)) path else path + File.separator
        }

        /** The application's private files folder, ending with '/'. */
        @JvmStatic
        fun getAppDataPath(): String = folder(context().filesDir.absolutePath)

        @JvmStatic
        fun getGlobalCachePath(): String = folder(getAppDataPath() + "cache")

        @JvmStatic
        fun getGlobalLogPath(): String = folder(getAppDataPath() + "log")

        @JvmStatic
        fun getSandBoxPath(): String = folder(getAppDataPath() + "sandbox")

        /** The app's cache folder for downloaded pictures and results, ending with '/'. */
        @JvmStatic
        fun getAKCachePath(context: Context): String = folder(context.cacheDir.absolutePath + File.separator + "ak")

        /** The folder of downloaded files, ending with '/'. */
        @JvmStatic
        fun getDownloadPath(context: Context): String = folder(context.filesDir.absolutePath + File.separator + "download")

        /**
         * The logged-in user's root folder, ending with '/' (set by initUserDataFolder; the
         * application folder itself before that).
         */
        @JvmStatic
        fun getUserRootPath(): String = userRootPath ?: getAppDataPath()

        /**
         * Makes files/<username>/ the user's root and creates it with its image, audio, video
         * and file folders. With recreate false an existing root is kept as it is; with true its
         * sub folders are made again where missing. An empty user name changes nothing.
         */
        @JvmStatic
        fun initUserDataFolder(username: String?, recreate: Boolean) {
            if (username.isNullOrEmpty()) {
                android.util.Log.w(TAG, "no user name, user folder not set")
                return
            }
            val root = File(getAppDataPath(), username)
            val existed = root.exists()
            userRootPath = folder(root.absolutePath)
            if (!existed || recreate) {
                for (sub in USER_SUB_FOLDERS) {
                    File(root, sub).mkdirs()
                }
            }
        }

        /** The downloaded strings file of a language tag ("de-DE" gives files/de/de-DE_strings.xml). */
        @JvmStatic
        fun getLangResourceFilePathN(languageTag: String, context: Context): String {
            val tag = languageTag.replace("_", "-")
            val language = tag.split("-")[0]
            return File(File(context.filesDir, language), tag + NORMAL_STRINGS_XML).absolutePath
        }

        /** The OEM strings file beside it. */
        @JvmStatic
        fun getLangResourceFilePathO(languageTag: String, context: Context): String =
            getLangResourceFilePathN(languageTag, context).replace(NORMAL_STRINGS_XML, OEM_STRINGS_XML)

        /** Whether the context's resources are in Chinese. */
        @JvmStatic
        fun currentLanguageIsChinese(context: Context): Boolean {
            val locale = ConfigurationCompat.getLocales(context.resources.configuration)[0] ?: Locale.getDefault()
            return "zh" == locale.language
        }

        /** Whether the path names an existing file or folder. */
        @JvmStatic
        fun isFileExist(path: String?): Boolean = !path.isNullOrEmpty() && File(path).exists()

        /** Whether the path is non-empty and names an existing file or folder. */
        @JvmStatic
        fun checkPathValid(path: String?): Boolean = isFileExist(path)

        /** Deletes the file, or the folder with everything in it; false when something remained. */
        @JvmStatic
        fun deleteFile(file: File?): Boolean {
            if (file == null || !file.exists()) return true
            return file.deleteRecursively()
        }

        @JvmStatic
        fun deleteFile(path: String?): Boolean = if (path.isNullOrEmpty()) true else deleteFile(File(path))

        /** Creates the folder and its parents. */
        @JvmStatic
        fun createDir(dir: File): Boolean = dir.exists() || dir.mkdirs()

        /** Creates the empty file, and its parent folders. */
        @JvmStatic
        fun createNewFile(file: File): Boolean {
            file.parentFile?.let { createDir(it) }
            return file.exists() || file.createNewFile()
        }

        /** Copies the stream into the file at path (replacing it) and closes the stream. */
        @JvmStatic
        fun copyFile(input: InputStream?, destPath: String): Boolean {
            if (input == null) return false
            return try {
                input.use { write(File(destPath), it) }
                true
            } catch (e: Exception) {
                android.util.Log.w(TAG, "copy to $destPath failed: " + e.message)
                false
            }
        }

        @JvmStatic
        fun copyFile(src: File, destPath: String): Boolean {
            if (!src.exists()) return false
            return copyFile(FileInputStream(src), destPath)
        }

        /** Writes the stream into the file (replacing it, creating its folders). */
        @JvmStatic
        fun write(file: File, input: InputStream) {
            file.parentFile?.let { createDir(it) }
            FileOutputStream(file).use { out -> input.copyTo(out) }
        }

        /** Writes the text (UTF-8) into the file, appended or replacing it. */
        @JvmStatic
        fun write(file: File, content: String, append: Boolean) {
            file.parentFile?.let { createDir(it) }
            FileOutputStream(file, append).use { it.write(content.toByteArray(AppCharsets.DEFAULT)) }
        }

        @JvmStatic
        fun write(path: String, content: String) = write(File(path), content, false)

        /** Writes the text (UTF-8) to the stream and closes it. */
        @JvmStatic
        fun write(output: OutputStream?, content: String) {
            output?.use { it.write(content.toByteArray(AppCharsets.DEFAULT)) }
        }

        /** The file's text (UTF-8); null when it cannot be read. */
        @JvmStatic
        fun readFile(file: File): String? = try {
            file.readText(AppCharsets.DEFAULT)
        } catch (e: Exception) {
            android.util.Log.w(TAG, "read ${file.path} failed: " + e.message)
            null
        }

        /** The text (UTF-8) behind a content or file URI; null when it cannot be read. */
        @JvmStatic
        fun readFile(uri: Uri): String? = try {
            context().contentResolver.openInputStream(uri)?.use { it.readBytes().toString(AppCharsets.DEFAULT) }
        } catch (e: Exception) {
            android.util.Log.w(TAG, "read $uri failed: " + e.message)
            null
        }

        /** The picture in the file; null when there is none or it does not decode. */
        @JvmStatic
        fun readBitmapFromLocalFile(path: String?): Bitmap? =
            if (isFileExist(path)) BitmapFactory.decodeFile(path) else null

        /** A size for people: "512B", "1.5KB", "2.25MB", "1.02GB". */
        @JvmStatic
        fun longSizeToStr(size: Long): String = when {
            size < 1024 -> size.toString() + "B"
            size < 1024L * 1024 -> String.format(Locale.ROOT, "%.2fKB", size / 1024.0)
            size < 1024L * 1024 * 1024 -> String.format(Locale.ROOT, "%.2fMB", size / (1024.0 * 1024))
            else -> String.format(Locale.ROOT, "%.2fGB", size / (1024.0 * 1024 * 1024))
        }

        /** The picture that a crop writes to (in the global cache). */
        @JvmStatic
        fun getImagePickCropAndroidR(): String = getGlobalCachePath() + "image_pick_crop.jpg"
    }
}
