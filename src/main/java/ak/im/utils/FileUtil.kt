package ak.im.utils

import ak.im.handler.SecurityExitThread
import ak.im.module.ChatMessage
import ak.im.module.UploadFileResult
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.UserManager
import ak.im.sdk.manager.XMPPConnectionManager
import ak.im.ui.activity.ActivitySupport
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import androidx.core.os.ConfigurationCompat
import app.AppContextHolder
import carrot.chat.com.R
import app.event.EmptyMarkerL
import app.event.PercentHolder
import app.event.UrlHolder
import app.net.FilePutApi
import app.net.FileUploadApi
import app.net.FileUploadUtil
import app.net.ManifestUploadApi
import app.net.ProgressCallback
import app.smack.FreeSeaweedfsUploadTokenIQ
import app.smack.GetAliyunfsUploadTokenIQ
import app.smack.GetAwsUploadIQ
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import com.asim.protobuf.Akeychat
import io.reactivex.Observable
import okhttp3.HttpUrl
import okhttp3.MediaType
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import crypto.Md5Utils
import retrofit2.Call
import retrofit2.Response
import security.MasterKeyManager
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.CipherOutputStream
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The app's files and folders (all under the application's private files folder unless said
 * otherwise) and plain file operations.
 *
 * Layout: files/cache/ (global cache), files/log/ (logs), files/sandbox/ (temporary plain
 * copies), files/<user>/ (the logged-in user's root, with image/, audio/, video/ and file/), and
 * files/<language>/<tag>_strings.xml (strings downloaded from the server, with an OEM variant
 * <tag>_oem_strings.xml beside it).
 *
 * The vault is the user's encrypted-file area, files/<user>/vault/: a vault path is a real path
 * under it whose file holds the content encrypted with the master key (MasterKeyManager). Plain
 * copies of vault files go to the sandbox. Attachments saved for other apps go to the public
 * Pictures/Movies/Music/Download folders (AKeyChat/), login backups to Music/AKeyChatBackup/.
 */
class FileUtil {
    companion object {
        private const val TAG = "FileUtil"

        /** The end of the name of a downloaded strings file. */
        const val NORMAL_STRINGS_XML = "_strings.xml"
        /** The end of the name of the OEM strings file beside it. */
        const val OEM_STRINGS_XML = "_oem_strings.xml"

        private val USER_SUB_FOLDERS = arrayOf("image", "audio", "video", "file", "vault")

        /** The folder (in the public media folders) that saved attachments go to. */
        private const val SAVE_FOLDER = "AKeyChat"
        /** The folder (in the public Music folder) that login and device backups go to. */
        private const val BACKUP_FOLDER = "AKeyChatBackup"
        private const val VAULT_FOLDER = "vault"
        /** The app server's seaweedfs upload path; the fid follows it. */
        private const val SEAWEED_UPLOAD_PATH = "app/seaweedfsupload/"

        /** The vault folder of the logged-in user; a vault path names a file below it. */
        @JvmField
        val vaultRoot = VaultRoot()

        /** Encrypts files into the vault and decrypts them out of it. */
        @JvmField
        val crypto = VaultCrypto(vaultRoot)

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
         * Makes files/<username>/ the user's root and creates it with its image, audio, video,
         * file and vault folders, each made again where missing (as after the cache was cleared),
         * whether recreate is set or not. An empty user name changes nothing.
         */
        @JvmStatic
        fun initUserDataFolder(username: String?, recreate: Boolean) {
            if (username.isNullOrEmpty()) {
                android.util.Log.w(TAG, "no user name, user folder not set")
                return
            }
            val root = File(getAppDataPath(), username)
            userRootPath = folder(root.absolutePath)
            for (sub in USER_SUB_FOLDERS) {
                File(root, sub).mkdirs()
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

        /** Copies the file to destPath (replacing it); false when src is missing, IOException when the copy fails. */
        @JvmStatic
        @Throws(IOException::class)
        fun copyFile(src: File, destPath: String): Boolean {
            if (!src.exists()) return false
            FileInputStream(src).use { write(File(destPath), it) }
            return true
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
            FileOutputStream(file, append).use { it.write(content.toByteArray(Charsets.UTF_8)) }
        }

        @JvmStatic
        fun write(path: String, content: String) = write(File(path), content, false)

        /** Writes the text (UTF-8) to the stream and closes it. */
        @JvmStatic
        fun write(output: OutputStream?, content: String) {
            output?.use { it.write(content.toByteArray(Charsets.UTF_8)) }
        }

        /** The file's text (UTF-8); null when it cannot be read. */
        @JvmStatic
        fun readFile(file: File): String? = try {
            file.readText(Charsets.UTF_8)
        } catch (e: Exception) {
            android.util.Log.w(TAG, "read ${file.path} failed: " + e.message)
            null
        }

        /** The text (UTF-8) behind a content or file URI; null when it cannot be read. */
        @JvmStatic
        fun readFile(uri: Uri): String? = try {
            context().contentResolver.openInputStream(uri)?.use { it.readBytes().toString(Charsets.UTF_8) }
        } catch (e: Exception) {
            android.util.Log.w(TAG, "read $uri failed: " + e.message)
            null
        }

        /** The picture in the file; null when there is none or it does not decode. */
        @JvmStatic
        fun readBitmapFromLocalFile(path: String?): Bitmap? =
            if (isFileExist(path)) BitmapFactory.decodeFile(path) else null

        /** The picture behind a file or content URI; null when there is none or it does not decode. */
        @JvmStatic
        fun readBitmapFromLocalFile(uri: Uri?): Bitmap? {
            if (uri == null) return null
            return try {
                context().contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
            } catch (e: Exception) {
                android.util.Log.w(TAG, "read picture $uri failed: " + e.message)
                null
            }
        }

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

        // ---- temporary and generated names ----

        /** A new temporary file path in the global cache with the given ending (".jpg"). */
        @JvmStatic
        fun genTempFilePath(suffix: String?): String =
            getGlobalCachePath() + "tmp_" + System.currentTimeMillis() + (suffix ?: "")

        /** The name of a camera picture: IMG_yyyyMMdd_HHmmss.jpg. */
        @JvmStatic
        fun genCaptureImageName(): String =
            "IMG_" + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ROOT).format(Date()) + ".jpg"

        /**
         * The path itself when no file stands there, else the first free "name(1).ext",
         * "name(2).ext", ... beside it.
         */
        @JvmStatic
        fun generateAFileWithoutRepeatName(path: String): String {
            if (!File(path).exists()) return path
            val file = File(path)
            val name = file.name
            val dot = name.lastIndexOf('.')
            val base = if (dot > 0) name.substring(0, dot) else name
            val ext = if (dot > 0) name.substring(dot) else ""
            var index = 1
            var candidate: File
            do {
                candidate = File(file.parentFile, "$base($index)$ext")
                index++
            } while (candidate.exists())
            return candidate.path
        }

        /** The picture an avatar change writes first (a fresh name on each call). */
        @JvmStatic
        fun getAvatarTempImageName(username: String?): String =
            getGlobalCachePath() + "avatar_" + (username ?: "") + "_" + System.currentTimeMillis() + ".png"

        /** The thumbnail written beside it. */
        @JvmStatic
        fun getAvatarTempImageNameForThumb(): String =
            getGlobalCachePath() + "avatar_thumb_" + System.currentTimeMillis() + ".png"

        /** Where the test node list of the feedback debug command is downloaded to. */
        @JvmStatic
        fun getTestNodeFilePath(): String = getGlobalCachePath() + "test_nodes.json"

        /** The local copy of a server (enterprise) logo, named by the MD5 of its URL or key. */
        @JvmStatic
        fun getServerLogoPath(url: String?): String =
            folder(getAppDataPath() + "logo") + Md5Utils.MD5Encode(url ?: "")

        /** The local copy of a signature stamp, named by the MD5 of its file key. */
        @JvmStatic
        fun getStampPath(context: Context, key: String?): String =
            folder(context.filesDir.absolutePath + File.separator + "stamp") + Md5Utils.MD5Encode(key ?: "") + ".png"

        // ---- per-chat folders ----

        /** The folder of the files of a chat (in the vault). */
        @JvmStatic
        fun getFilePathByWith(with: String?): String = folder(vaultRoot.getPath("/file/" + (with ?: "")))

        /** The folder of the pictures of a chat: read-only ones are kept in the vault. */
        @JvmStatic
        fun getImagePathByWith(with: String?, readOnly: Boolean): String =
            if (readOnly) folder(vaultRoot.getPath("/image/" + (with ?: "")))
            else folder(getUserRootPath() + "image" + File.separator + (with ?: ""))

        /** The plain cache folder of a chat (unpacked archives and the like). */
        @JvmStatic
        fun getCacheFileByWith(with: String?): String =
            folder(getUserRootPath() + "cache" + File.separator + (with ?: ""))

        // ---- the vault ----

        /** Whether the path names a file in the logged-in user's vault. */
        @JvmStatic
        fun isVaultPath(path: String?): Boolean {
            val root = vaultRoot.rootPath() ?: return false
            return !path.isNullOrEmpty() && File(path).absolutePath.startsWith(root)
        }

        /** The vault's own name of a vault file ("/file/<with>/a.csv"); other paths as they are. */
        @JvmStatic
        fun getVaultPath(path: String): String {
            val root = vaultRoot.rootPath() ?: return path
            val abs = File(path).absolutePath
            return if (abs.startsWith(root)) File.separator + abs.substring(root.length) else path
        }

        /** The real file behind a path: vault paths through the vault root, others as they are. */
        @JvmStatic
        fun getPath(path: String): String = if (isVaultPath(path)) vaultRoot.getPath(getVaultPath(path)) else path

        /** A plain copy of a vault file in the sandbox (replaced on each call). */
        @JvmStatic
        fun copyVaultFileToTemp(path: String): File {
            val dest = File(getSandBoxPath(), File(path).name)
            crypto.decryptFile(getPath(path), dest.path)
            return dest
        }

        /**
         * A plain copy of a vault file where other apps can read it by path (Android 6 and older
         * have no content URIs for them): the app's external cache folder, else the sandbox.
         */
        @JvmStatic
        fun copyVaultFileToTempForAndroid6(path: String): File {
            val dir = context().externalCacheDir ?: return copyVaultFileToTemp(path)
            val dest = File(dir, File(path).name)
            crypto.decryptFile(getPath(path), dest.path)
            return dest
        }

        // ---- content URIs ----

        /** The display name of a content URI; its last path segment when the provider has none. */
        @JvmStatic
        fun getFileName(context: Context, uri: Uri): String? {
            if ("content" == uri.scheme) {
                try {
                    context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
                        if (it.moveToFirst()) {
                            val name = it.getString(0)
                            if (!name.isNullOrEmpty()) return name
                        }
                    }
                } catch (e: Exception) {
                    android.util.Log.w(TAG, "query name of $uri failed: " + e.message)
                }
            }
            return uri.lastPathSegment
        }

        /** The file name at the end of a path or URL (without its query). */
        @JvmStatic
        fun getFileName(pathOrUrl: String?): String {
            if (pathOrUrl.isNullOrEmpty()) return ""
            val noQuery = pathOrUrl.substringBefore('?').substringBefore('#')
            return noQuery.substringAfterLast('/')
        }

        @JvmStatic
        fun getFileNameByPath(path: String?): String = getFileName(path)

        /** Where a camera picture taken for a web page's file chooser is written. */
        @JvmStatic
        fun getShotImageNameInWebView(): String = getGlobalCachePath() + "webview_shot.jpg"

        /**
         * The file path behind a URI: file URIs give their path, documents of the external
         * storage provider their place on it, and other content URIs their media "_data" column.
         * Null when the provider does not tell.
         */
        @JvmStatic
        fun getPath(context: Context, uri: Uri?): String? {
            if (uri == null) return null
            if ("file".equals(uri.scheme, ignoreCase = true)) return uri.path
            if (DocumentsContract.isDocumentUri(context, uri)
                && "com.android.externalstorage.documents" == uri.authority) {
                val parts = DocumentsContract.getDocumentId(uri).split(":")
                if (parts.size == 2 && "primary".equals(parts[0], ignoreCase = true)) {
                    return Environment.getExternalStorageDirectory().absolutePath + File.separator + parts[1]
                }
            }
            if ("content".equals(uri.scheme, ignoreCase = true)) {
                try {
                    context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
                        if (it.moveToFirst()) {
                            val index = it.getColumnIndex(MediaStore.MediaColumns.DATA)
                            if (index >= 0) return it.getString(index)
                        }
                    }
                } catch (e: Exception) {
                    android.util.Log.w(TAG, "query path of $uri failed: " + e.message)
                }
            }
            return null
        }

        // ---- file kinds ----

        private val FILE_TYPES = mapOf(
            "picture" to setOf("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic"),
            "video" to setOf("mp4", "3gp", "avi", "mkv", "mov", "rmvb", "wmv", "flv", "m4v"),
            "audio" to setOf("mp3", "amr", "wav", "aac", "m4a", "ogg", "flac"),
            "pdf" to setOf("pdf"), "xps" to setOf("xps"), "epub" to setOf("epub"),
            "word" to setOf("doc", "docx"), "ppt" to setOf("ppt", "pptx"), "excel" to setOf("xls", "xlsx", "csv"),
            "document" to setOf("wps", "rtf", "odt", "ods", "odp"),
            "txt" to setOf("txt", "log"), "web" to setOf("html", "htm"),
            "zip" to setOf("zip"), "rar" to setOf("rar")
        )

        /**
         * The kind of a file by its name: "folder" for a folder, else picture, video, audio, pdf,
         * xps, epub, word, ppt, excel, document, txt, web, zip, rar, or "other".
         */
        @JvmStatic
        fun getFileType(name: String?, isDirectory: Boolean): String {
            if (isDirectory) return "folder"
            val ext = getFileName(name).substringAfterLast('.', "").lowercase(Locale.ROOT)
            for ((type, exts) in FILE_TYPES) {
                if (ext in exts) return type
            }
            return "other"
        }

        /** The icon of a file kind (getFileType): folder, audio, or the document icon. */
        @JvmStatic
        fun getImageResId(type: String?): Int = when (type) {
            "folder" -> R.drawable.icon_file_folder
            "audio" -> R.drawable.icon_file_music
            else -> R.drawable.icon_file_docu
        }

        /**
         * The read-only switch that governs a file: "folder" or "zip" (archives), "picture",
         * "video" (audio too), "document", or its own kind when no switch covers it.
         */
        @JvmStatic
        fun judgeOnlyReadBySwitch(fileNameOrUrl: String?, isFolder: Boolean): String =
            when (val type = getFileType(fileNameOrUrl, isFolder)) {
                "rar" -> "zip"
                "audio" -> "video"
                "pdf", "xps", "epub", "word", "ppt", "excel", "txt", "web" -> "document"
                else -> type
            }

        /** The MIME type by the file's extension; the any-type wildcard when unknown. */
        @JvmStatic
        fun getMIMEType(path: String?): String {
            val ext = getFileName(path).substringAfterLast('.', "").lowercase(Locale.ROOT)
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext) ?: "*/*"
        }

        // ---- server keys ----

        /** The download URL of a file key on the current server. */
        @JvmStatic
        fun getDownloadUrlByKey(key: String?): String? {
            val prefix = AppConfigManager.getInstance().downloadUrl ?: return null
            return prefix + key
        }

        /** The URL of an article by its id. */
        @JvmStatic
        fun getArticleUrlByKey(key: String): String? = AppConfigManager.getInstance().getArticleUrlPrefix(key)

        /**
         * Fetches the picture of an image message when it is not on the device: saved in the
         * chat's picture folder (the vault for read-only ones) under the MD5 of its key, and set
         * as the attachment's source. False when it cannot be fetched.
         */
        @JvmStatic
        fun downloadImageSource(msg: ChatMessage): Boolean {
            val at = msg.attachment ?: return false
            if (isFileExist(at.srcUri)) return true
            val key = at.key
            if (key.isNullOrEmpty()) return false
            val bytes = HttpURLTools.getBytesFromHttpsUrl(getDownloadUrlByKey(key), 60000,
                AppConfigManager.getInstance().accessToken, null) ?: return false
            val path = getImagePathByWith(msg.with, at.isReadOnly) + Md5Utils.MD5Encode(key)
            return try {
                if (isVaultPath(path)) crypto.encryptBytes(bytes, getPath(path))
                else FileOutputStream(path).use { it.write(bytes) }
                at.srcUri = path
                true
            } catch (e: Exception) {
                android.util.Log.w(TAG, "save downloaded image failed: " + e.message)
                false
            }
        }

        // ---- public folders and the media store ----

        private fun publicFolder(type: String, name: String): String =
            folder(Environment.getExternalStoragePublicDirectory(type).absolutePath + File.separator + name)

        /** The external storage's root, or null when it is not mounted. */
        @JvmStatic
        fun getExternalSDCardRootDirectory(): String? =
            if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState())
                Environment.getExternalStorageDirectory().absolutePath else null

        @JvmStatic
        fun getSaveAttachImagePath(): String = publicFolder(Environment.DIRECTORY_PICTURES, SAVE_FOLDER)

        @JvmStatic
        fun getSaveAttachVideoPath(): String = publicFolder(Environment.DIRECTORY_MOVIES, SAVE_FOLDER)

        @JvmStatic
        fun getSaveAttachAudioPath(): String = publicFolder(Environment.DIRECTORY_MUSIC, SAVE_FOLDER)

        @JvmStatic
        fun getSaveAttachFilePath(): String = publicFolder(Environment.DIRECTORY_DOWNLOADS, SAVE_FOLDER)

        /**
         * Copies a message's attachment to the public folder of its kind (a vault file is
         * decrypted on the way) and returns the new path; the name gets "(1)" ... when taken.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun saveAttachToAkeychatFolder(message: ChatMessage): String {
            val at = message.attachment ?: throw FileNotFoundException("no attachment")
            val src = at.srcUri
            if (!isFileExist(src)) throw FileNotFoundException("attachment not on the device: $src")
            val dir = when (message.type) {
                "image" -> getSaveAttachImagePath()
                "video" -> getSaveAttachVideoPath()
                "audio" -> getSaveAttachAudioPath()
                else -> getSaveAttachFilePath()
            }
            val name = if (at.filename.isNullOrEmpty()) File(src).name else File(at.filename).name
            val dest = generateAFileWithoutRepeatName(dir + name)
            if (isVaultPath(src)) crypto.decryptFile(getPath(src), dest) else copyFile(File(src), dest)
            return dest
        }

        /** Registers a saved picture (or, with isVideo, a video) in the media store. */
        @JvmStatic
        fun insertIntoMediaStore(context: Context, isVideo: Boolean, isGif: Boolean, path: String?, time: Long): Uri? {
            if (!isFileExist(path)) return null
            val file = File(path!!)
            val values = ContentValues()
            values.put(MediaStore.MediaColumns.TITLE, file.name)
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
            values.put(MediaStore.MediaColumns.DATE_MODIFIED, time / 1000)
            values.put(MediaStore.MediaColumns.DATA, file.absolutePath)
            values.put(MediaStore.MediaColumns.SIZE, file.length())
            val collection = if (isVideo) {
                values.put(MediaStore.MediaColumns.MIME_TYPE, getMIMEType(path).takeIf { it.startsWith("video/") } ?: "video/mp4")
                values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, time)
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            } else {
                values.put(MediaStore.MediaColumns.MIME_TYPE, if (isGif) "image/gif" else getMIMEType(path).takeIf { it.startsWith("image/") } ?: "image/jpeg")
                values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, time)
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            }
            return try {
                context.contentResolver.insert(collection, values)
            } catch (e: Exception) {
                android.util.Log.w(TAG, "media store insert of $path failed: " + e.message)
                null
            }
        }

        /** Registers any other saved file in the media store's file table. */
        @JvmStatic
        fun insertMediaStore(context: Context, path: String?): Uri? {
            if (!isFileExist(path)) return null
            val file = File(path!!)
            val values = ContentValues()
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
            values.put(MediaStore.MediaColumns.MIME_TYPE, getMIMEType(path))
            values.put(MediaStore.MediaColumns.DATA, file.absolutePath)
            values.put(MediaStore.MediaColumns.SIZE, file.length())
            return try {
                context.contentResolver.insert(MediaStore.Files.getContentUri("external"), values)
            } catch (e: Exception) {
                android.util.Log.w(TAG, "media store insert of $path failed: " + e.message)
                null
            }
        }

        // ---- backups (kept outside the app so they outlive a reinstall) ----

        /** The backup folder in the public Music folder, ending with '/'. */
        @JvmStatic
        fun getBackupPath(): String = publicFolder(Environment.DIRECTORY_MUSIC, BACKUP_FOLDER)

        /** The device backup of this version. */
        @JvmStatic
        fun getNewAppVersionBkDevicePath(): String = getBackupPath() + "device.amr"

        /** The device backup of the new package. */
        @JvmStatic
        fun getNewPkBkDevicePath(): String = getBackupPath() + "device-h.amr"

        /** The device backup of older versions, at the storage root's app folder. */
        @JvmStatic
        fun getOldAppVersionBkDevicePath(): String =
            Environment.getExternalStorageDirectory().absolutePath + File.separator + SAVE_FOLDER + File.separator + "device"

        /** The login backup (the one file used before Android 11). */
        @JvmStatic
        fun getNewAppVersionBkFilePath(): String = getBackupPath() + "bk.amr"

        /**
         * Creates a backup entry of that name in the backup folder through the media store (as
         * audio, so the app can read it back after a reinstall) and returns its URI to write to.
         */
        @JvmStatic
        fun writeToMediaStoreForBackUps(name: String): Uri? {
            val values = ContentValues()
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/amr")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MUSIC + File.separator + BACKUP_FOLDER)
            } else {
                values.put(MediaStore.MediaColumns.DATA, getBackupPath() + name)
            }
            return context().contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values)
        }

        /** The login backups in the backup folder (files ending in "bk.amr"), newest first. */
        @JvmStatic
        fun searchRestoreFile(): ArrayList<JSONObject> {
            val result = ArrayList<JSONObject>()
            val files = File(getBackupPath()).listFiles() ?: return result
            for (f in files.filter { it.isFile && it.name.endsWith("bk.amr") }.sortedByDescending { it.lastModified() }) {
                try {
                    JSON.parseObject(readFile(f))?.let { result.add(it) }
                } catch (e: Exception) {
                    android.util.Log.w(TAG, "backup ${f.name} unreadable: " + e.message)
                }
            }
            return result
        }

        // ---- emoji and language ----

        /** The app's emoji list (assets/emoji.xml), one "<item>X</item>" line per emoji; null without it. */
        @JvmStatic
        fun getEmojiList(): List<String>? = try {
            context().assets.open("emoji.xml").bufferedReader(Charsets.UTF_8).useLines { lines ->
                lines.filter { it.contains("</") && it.contains(">") && !it.trim().startsWith("</") }.toList()
            }
        } catch (e: IOException) {
            android.util.Log.w(TAG, "no emoji list: " + e.message)
            null
        }

        /** After a language change: reloads the emoji data, whose pages are built from the list. */
        @JvmStatic
        fun changeLan() {
            ExpressionUtils.initAKEmotionData()
        }

        // ---- uploads to the server's cloud store ----

        /** The app server's base URL ("https://host:port/"). */
        private fun appServerBase(): String {
            val server = AppConfigManager.getInstance().server ?: throw IOException("no server")
            return server.svrUrltype + server.appSrvHost + ":" + server.appSrvPort + "/"
        }

        private fun retrofit(baseUrl: String, accessToken: String?): Retrofit =
            Retrofit.Builder().baseUrl(baseUrl)
                .client(HttpURLTools.getOkHttpClientBuilder(baseUrl, accessToken, false).build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(FileUploadUtil.getAKGsonConvertFactory())
                .build()

        /**
         * Asks the server (IQ) for a seaweedfs upload of size bytes of the record type: the file's
         * fid, the chunk size and one fid per chunk. isHead marks an avatar.
         */
        @JvmStatic
        @JvmOverloads
        fun getFreeSeaWeedUploadResource(type: Akeychat.RecordType, size: Long, isHead: Boolean = false):
                Observable<Akeychat.GetSeaweedfsUploadTokenResponse> =
            XMPPConnectionManager.getInstance()
                .sendIQWithRx(FreeSeaweedfsUploadTokenIQ(type, size, UserManager.getIQFromTo(), isHead))
                .map { (it as FreeSeaweedfsUploadTokenIQ).getmResponse() ?: throw IOException("no seaweedfs upload token") }

        /**
         * Uploads the file to seaweedfs through the app server: each chunk to its chunk fid, then
         * the manifest (the JSON list of the chunks) to the file's fid. Emits the manifest's answer.
         */
        @JvmStatic
        fun uploadFileToSeaweedSF(response: Akeychat.GetSeaweedfsUploadTokenResponse, file: File,
                                  callback: ProgressCallback<String>?, accessToken: String?): Observable<UploadFileResult> {
            val parts = FileUploadUtil.splitFileToMultipartBodies(response, file, callback, file.length() > response.chunksize)
            // The fid is the path's last segment: a {url} path value has its '/' encoded.
            val api = retrofit(appServerBase() + SEAWEED_UPLOAD_PATH, accessToken)
            val fileApi = api.create(FileUploadApi::class.java)
            val chunks = (0 until response.chunkfidListCount).map { i ->
                fileApi.uploadFiles(response.getChunkfidList(i), parts[i])
            }
            return Observable.concat(chunks).ignoreElements().andThen(
                api.create(ManifestUploadApi::class.java).uploadManifest(response.fid, parts.last(), "true")
            )
        }

        /**
         * Asks the server (IQ) for an aliyun OSS upload URL for key, valid duration milliseconds,
         * for the HTTP method, the record type, the receiver and chat type, and size bytes.
         */
        @JvmStatic
        @JvmOverloads
        fun getAliyunFsUploadResource(key: String, duration: Long, httpMethod: String, type: Akeychat.RecordType,
                                      receiver: String?, chatType: Akeychat.ChatType?, size: Long, isHead: Boolean = false):
                Observable<Akeychat.GetAliyunfsUploadTokenResponse> =
            aliyunUploadResource(GetAliyunfsUploadTokenIQ(key, duration, httpMethod, type, receiver, chatType, size,
                UserManager.getIQFromTo(), -1, isHead))

        /** As getAliyunFsUploadResource, for a chat attachment of the attachment type. */
        @JvmStatic
        fun getAliyunFsUploadResource(key: String, duration: Long, httpMethod: String, type: Akeychat.RecordType,
                                      receiver: String?, chatType: Akeychat.ChatType?, size: Long, attType: Int):
                Observable<Akeychat.GetAliyunfsUploadTokenResponse> =
            aliyunUploadResource(GetAliyunfsUploadTokenIQ(key, duration, httpMethod, type, receiver, chatType, size,
                UserManager.getIQFromTo(), attType))

        private fun aliyunUploadResource(iq: GetAliyunfsUploadTokenIQ): Observable<Akeychat.GetAliyunfsUploadTokenResponse> =
            XMPPConnectionManager.getInstance().sendIQWithRx(iq)
                .map { (it as GetAliyunfsUploadTokenIQ).getmResponse() ?: throw IOException("no aliyun upload url") }

        /** The same for an AWS S3 signed upload URL. */
        @JvmStatic
        @JvmOverloads
        fun getS3UploadResource(key: String, duration: Long, httpMethod: String, type: Akeychat.RecordType,
                                receiver: String?, chatType: Akeychat.ChatType?, size: Long, isHead: Boolean = false):
                Observable<Akeychat.GetAWSUploadUrlResponse> =
            s3UploadResource(GetAwsUploadIQ(key, duration, httpMethod, type, receiver, chatType, size,
                UserManager.getIQFromTo(), -1, isHead))

        /** As getS3UploadResource, for a chat attachment of the attachment type. */
        @JvmStatic
        fun getS3UploadResource(key: String, duration: Long, httpMethod: String, type: Akeychat.RecordType,
                                receiver: String?, chatType: Akeychat.ChatType?, size: Long, attType: Int):
                Observable<Akeychat.GetAWSUploadUrlResponse> =
            s3UploadResource(GetAwsUploadIQ(key, duration, httpMethod, type, receiver, chatType, size,
                UserManager.getIQFromTo(), attType))

        private fun s3UploadResource(iq: GetAwsUploadIQ): Observable<Akeychat.GetAWSUploadUrlResponse> =
            XMPPConnectionManager.getInstance().sendIQWithRx(iq)
                .map { (it as GetAwsUploadIQ).getmResponse() ?: throw IOException("no s3 upload url") }

        /**
         * Asks the server (IQ) for a seaweedfs upload of a chat attachment: size bytes with the
         * extension, in the chat type, of the attachment type; an error when it is refused.
         */
        @JvmStatic
        fun getUploadResource(ext: String?, size: Long, chatType: Akeychat.ChatType?, attType: Int):
                Observable<Akeychat.GetSeaweedfsUploadTokenResponse> = Observable.fromCallable {
            ak.im.sdk.manager.TokenManager.getSingleton().getSeaweedUploadTokenFromServer(ext, size, chatType, attType)
                ?: throw IOException("no seaweedfs upload token")
        }

        /** A new random name for an upload to aliyun or aws, with the extension of srcName. */
        @JvmStatic
        fun getRandomFileNameForAliyun(srcName: String?): String {
            val ext = getFileName(srcName).substringAfterLast('.', "")
            val name = java.util.UUID.randomUUID().toString().replace("-", "")
            return if (ext.isEmpty()) name else "$name.$ext"
        }

        /** Whether the shared storage is there to write to (mounted). */
        @JvmStatic
        fun checkSdcardCapability(): Boolean = Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()

        /** Whether the file (or folder) is of a kind the reader can show: any kind but "other". */
        @JvmStatic
        fun judgeCanReviewByFileName(fileName: String?, isDirectory: Boolean): Boolean =
            "other" != getFileType(fileName, isDirectory)

        /**
         * PUTs the file to a signed upload URL (aliyun OSS or S3). Emits the stored key and size;
         * an unsuccessful answer is an error.
         */
        @JvmStatic
        fun uploadFileToAliyunfs(uploadUrl: String, key: String, file: File, callback: ProgressCallback<String>?):
                Observable<UploadFileResult> {
            val url = HttpUrl.parse(uploadUrl) ?: throw IOException("bad upload url")
            val base = url.scheme() + "://" + url.host() + ":" + url.port() + "/"
            val query = LinkedHashMap<String, String>()
            for (name in url.queryParameterNames()) {
                query[name] = url.queryParameter(name) ?: ""
            }
            val body = FileUploadUtil.generateFileRequestBody(file, callback, MediaType.parse("application/octet-stream"))
            return retrofit(base, null).create(FilePutApi::class.java)
                .putBodyFile(url.encodedPath().trimStart('/'), query, body)
                .map { response ->
                    if (!response.isSuccessful) throw IOException("upload failed: " + response.code())
                    val result = UploadFileResult()
                    result.setmName(key)
                    result.setmSize(file.length())
                    result.uploadUrl = uploadUrl
                    result
                }
        }

        /**
         * Uploads the file to the current server's cloud store as a record of the type and returns
         * its stored name: the fid for seaweedfs, the key (the file's name) for aliyun and aws.
         */
        private fun uploadToCloudStore(file: File, type: Akeychat.RecordType, callback: ProgressCallback<String>?): String {
            val token = AppConfigManager.getInstance().accessToken
            val username = AppConfigManager.getInstance().username
            return when (val fs = AppConfigManager.getInstance().server?.cloudFS) {
                "seaweedfs" -> {
                    val response = getFreeSeaWeedUploadResource(type, file.length()).blockingFirst()
                    uploadFileToSeaweedSF(response, file, callback, token).blockingLast()
                    response.fid
                }
                "aliyun" -> {
                    val response = getAliyunFsUploadResource(file.name, 3600000L, "PUT", type, username,
                        Akeychat.ChatType.SingleChat, file.length()).blockingFirst()
                    if (response.result.returnCode != 0) throw IOException(response.result.description)
                    uploadFileToAliyunfs(response.uploadUrl, file.name, file, callback).blockingFirst()
                    file.name
                }
                "aws" -> {
                    val response = getS3UploadResource(file.name, 3600000L, "PUT", type, username,
                        Akeychat.ChatType.SingleChat, file.length()).blockingFirst()
                    if (response.result.returnCode != 0) throw IOException(response.result.description)
                    uploadFileToAliyunfs(response.uploadUrl, file.name, file, callback).blockingFirst()
                    file.name
                }
                else -> throw IOException("no upload to cloud store $fs")
            }
        }

        // ---- log upload ----

        /**
         * Zips the log folder and uploads it to the server's cloud store as a log record (posting
         * PercentHolder progress), then posts UrlHolder with its stored name; a failed upload
         * posts EmptyMarkerL and throws. The tag starts the archive's name.
         */
        @JvmStatic
        fun uploadLogFile(tag: String) {
            val zip = ZipUtils.getZipFileName(tag + "_" + AppConfigManager.getInstance().username + "_" + System.currentTimeMillis())
            val zipped = ZipUtils.zipFile(getGlobalLogPath(), zip)
            val zipFile = File(zip)
            if (!zipped || !zipFile.exists()) throw IOException("log archive not written")
            try {
                val name = uploadToCloudStore(zipFile, Akeychat.RecordType.LogRecord, object : ProgressCallback<String>() {
                    override fun onLoading(total: Long, progress: Long) {
                        if (total > 0) EventBusHelper.sendEvent(PercentHolder((progress * 100 / total).toInt()))
                    }

                    override fun onFailure(call: Call<String>?, t: Throwable?) {}

                    override fun onSuccess(call: Call<String>?, response: Response<String>?) {}
                })
                EventBusHelper.sendEvent(UrlHolder(name))
            } catch (e: Exception) {
                EventBusHelper.sendEvent(EmptyMarkerL())
                throw e
            } finally {
                zipFile.delete()
            }
        }

        /** Uploads the logs as above, then leaves the app (wiping its data with isWipeData). */
        @JvmStatic
        fun uploadLogFile(tag: String, activity: ActivitySupport, isWipeData: Boolean) {
            uploadLogFile(tag)
            SecurityExitThread(activity, 1, isWipeData).start()
        }
    }

    /** The logged-in user's vault folder. */
    class VaultRoot {
        /** The vault folder with its trailing '/', or null before a user is set. */
        fun rootPath(): String? {
            val user = userRootPath ?: return null
            return folder(user + VAULT_FOLDER)
        }

        /** The real file of a vault name ("/file/<with>/a.csv"). */
        fun getPath(vaultPath: String): String {
            val root = rootPath() ?: throw IllegalStateException("no user vault")
            return root + vaultPath.trimStart('/', File.separatorChar)
        }
    }

    /** AES-256/CTR with the master key; each file holds its 16-byte IV, then the cipher text. */
    class VaultCrypto(private val root: VaultRoot) {
        private fun cipher(mode: Int, iv: ByteArray): Cipher {
            val c = Cipher.getInstance("AES/CTR/NoPadding")
            c.init(mode, SecretKeySpec(MasterKeyManager.getInstance().masterkey, "AES"), IvParameterSpec(iv))
            return c
        }

        /** The real file of a vault name. */
        fun getPath(vaultPath: String): String = root.getPath(vaultPath)

        /**
         * Encrypts the plain file src into the vault file dest (replacing it); progress, when
         * given, hears the percent done.
         */
        @Throws(IOException::class)
        fun encryptFile(src: String, dest: String, progress: ((Int) -> Unit)?) {
            val total = File(src).length()
            FileInputStream(src).use { input -> encryptStream(input, dest, total, progress) }
        }

        /** Encrypts the bytes into the vault file dest (replacing it). */
        @Throws(IOException::class)
        fun encryptBytes(bytes: ByteArray, dest: String) {
            encryptStream(bytes.inputStream(), dest, bytes.size.toLong(), null)
        }

        private fun encryptStream(input: InputStream, dest: String, total: Long, progress: ((Int) -> Unit)?) {
            val iv = ByteArray(16)
            SecureRandom().nextBytes(iv)
            val file = File(dest)
            file.parentFile?.let { createDir(it) }
            FileOutputStream(file).use { raw ->
                raw.write(iv)
                CipherOutputStream(raw, cipher(Cipher.ENCRYPT_MODE, iv)).use { out ->
                    val buffer = ByteArray(8192)
                    var done = 0L
                    while (true) {
                        val n = input.read(buffer)
                        if (n < 0) break
                        out.write(buffer, 0, n)
                        done += n
                        if (progress != null && total > 0) progress((done * 100 / total).toInt())
                    }
                }
            }
        }

        /** Decrypts the vault file src into the plain file dest (replacing it). */
        @Throws(IOException::class)
        fun decryptFile(src: String, dest: String) {
            FileInputStream(src).use { raw ->
                val iv = ByteArray(16)
                var read = 0
                while (read < 16) {
                    val n = raw.read(iv, read, 16 - read)
                    if (n < 0) throw IOException("not a vault file: $src")
                    read += n
                }
                CipherInputStream(raw, cipher(Cipher.DECRYPT_MODE, iv)).use { write(File(dest), it) }
            }
        }
    }
}
