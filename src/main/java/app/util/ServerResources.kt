/*
 * Serves string values parsed from a locale-specific strings XML on disk, through a Resources
 * object built on the same assets, display metrics and configuration as the base one. init turns a
 * locale into a language tag and maps it to a file through FileUtil and resolveLocaleFile. It
 * parses that file with parseStringsXml and lays a matching OEM file over it, filling
 * serverStrings. getServerString then reads that map by resource entry name or by key. reInit
 * repeats the load only when the resolved file no longer matches currentFilePath in timestamp or
 * size.
 */
package app.util

import ak.im.utils.AkeyChatUtils
import ak.im.utils.FileUtil
import ak.im.utils.Log
import android.content.Context
import android.content.res.Resources
import androidx.annotation.StringRes
import androidx.core.os.ConfigurationCompat
import java.io.File
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import org.apache.commons.lang3.StringEscapeUtils
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

class ServerResources(baseResources: Resources,val context: Context) : Resources(baseResources.assets,baseResources.displayMetrics,baseResources.configuration) {
    /**
     * Null until a main strings file parses; both getters return null in that state, and reloads
     * replace the whole map rather than editing it.
     */
    var serverStrings: ConcurrentHashMap<String, String>? = null
    /**
     * Path of the main strings file last chosen; init sets it even when parsing fails, reInit only
     * after a successful parse, and reInit compares against it to decide whether to reload.
     */
    var currentFilePath = ""

    /**
     * 根据语言标识解析本地字符串资源文件路径，找不到时回退到传入的路径。
     */
    private fun resolveLocaleFile(lanTag: String, context: Context, langResourceFilePathN: String): String {
        // Only tags with a region or script part are resolved further; a bare tag such as "en" or
        // "zh" returns the FileUtil path unchanged.
        val fileXml = if (lanTag.contains("-")) {
            val dataArr = lanTag.split("-")
            val lanNowFileN = dataArr[0]
            var langPathResult = langResourceFilePathN
            // A file already present at the FileUtil path is returned as an absolute path; the
            // Chinese and directory fallbacks run only when it is missing.
            if (File(langPathResult).exists()) {
                File(langPathResult).absolutePath
            } else if ("zh" == lanNowFileN) {
                // Example: "zh-Hans-CN" splits to [zh, Hans, CN] and selects zh-Hans, while
                // "zh-TW" selects zh-Hant; the chosen path is returned without checking that it
                // exists.
                langPathResult = if (dataArr[1].isNullOrEmpty() || dataArr[1] == "CN" || dataArr[1] == "Hans") {
                    //兼容老代码：zh-CN、zh-Hans-* 或无地区后缀时使用 zh-Hans，其余使用 zh-Hant
                    FileUtil.getLangResourceFilePathN("zh-Hans",context)
                } else {
                    FileUtil.getLangResourceFilePathN("zh-Hant",context)
                }
                langPathResult
            } else {
                // 回退：取 filesDir/<lanNowFileN>/ 下第一个字符串资源文件
                val langDir = File(context.filesDir, lanNowFileN)
                if (langDir.exists() && langDir.isDirectory) {
                    // Only names ending in the normal strings suffix qualify; when none match, or
                    // listFiles returns null, the original path is returned.
                    val files = langDir.listFiles { _, name -> isStringsXmlFile(name) }
                    if (files != null && files.isNotEmpty()) {
                        files[0].absolutePath
                    } else {
                        langResourceFilePathN
                    }
                } else {
                    langResourceFilePathN
                }
            }
        } else {
            langResourceFilePathN
        }
        return fileXml
    }

    private fun isStringsXmlFile(fileName: String): Boolean {
        return fileName.endsWith(FileUtil.NORMAL_STRINGS_XML)
    }

    fun getServerString(@StringRes id: Int): String? {
        if (serverStrings == null) {
            Log.i("ServerResources", "is null,")
            return null
        }
        // Lookup is by entry name, so a server entry with the same name as a packaged string
        // supplies its text; getResourceEntryName throws Resources.NotFoundException for an
        // unknown id.
        val entryName = getResourceEntryName(id)
        val value = serverStrings!![entryName]
        return value
    }


    fun getServerString(key: String): String? {
        if (serverStrings == null) {
            Log.i("ServerResources", "is null,")
            return null
        }
        val value = serverStrings!![key]
        return value
    }

    fun init(locale: Locale?) {
        // The old map is dropped first, so a failed parse leaves no server strings at all rather
        // than stale ones.
        if (serverStrings != null) {
            serverStrings = null
        }
        val lanTag = if (locale != null) {
            locale.toLanguageTag()
        } else {
            // Without an explicit locale the first system locale is used; if there is none the tag
            // is empty and FileUtil decides the path.
            val currentLocale = ConfigurationCompat.getLocales(Resources.getSystem().configuration)[0]
            currentLocale?.toLanguageTag() ?: ""
        }.replace("_", "-")

        val langPathLocal = FileUtil.getLangResourceFilePathN(lanTag,context)
        val langPathLocalFile = resolveLocaleFile(lanTag, context, langPathLocal)
        Log.i("ServerResources", "lwxNewLan lanTag is $lanTag,file:$langPathLocalFile")
        currentFilePath = langPathLocalFile

        val map = parseStringsXmlFromAssets(langPathLocalFile)
        if (map != null) {
            serverStrings = ConcurrentHashMap<String, String>()
            serverStrings!!.putAll(map)
        }

        // The OEM path is the main path with its suffix swapped; its entries overwrite same-named
        // main entries, and they are merged only when the main file parsed, since serverStrings is
        // otherwise still null.
        val langPathLocalTopFile = langPathLocalFile.replace(FileUtil.NORMAL_STRINGS_XML, FileUtil.OEM_STRINGS_XML)
        val map2 = parseStringsXmlFromAssets(langPathLocalTopFile)

        if (map2 != null) {
            serverStrings?.putAll(map2)
        }
        Log.i("ServerResources", "member_list_1:${serverStrings?.containsKey("member_list_1")},value:${serverStrings?.get("member_list_1")}***")
    }

    /**
     * Collects name-to-text pairs from string elements; a duplicate name keeps its last value, and
     * only the first text event after a string start tag is stored because currentName is cleared
     * once used.
     */
    fun parseStringsXml(xml: String): Map<String, String> {
        val map = mutableMapOf<String, String>()
        val factory = XmlPullParserFactory.newInstance()
        factory.isNamespaceAware = true
        val parser = factory.newPullParser()
        parser.setInput(xml.reader())

        var eventType = parser.eventType
        var currentName: String? = null
        var currentValue: String? = null

        while (eventType != XmlPullParser.END_DOCUMENT) {
            when (eventType) {
                XmlPullParser.START_TAG -> {
                    if ("string" == parser.name) {
                        currentName = parser.getAttributeValue(null, "name")
                    }
                }
                XmlPullParser.TEXT -> {
                    if (currentName != null) {
                        // Java escapes are undone before HTML4 entities, e.g. the text Tom\'s
                        // &amp;amp; co, delivered by the XML parser as Tom\'s &amp; co, ends up as
                        // Tom's & co.
                        val unescaped = StringEscapeUtils.unescapeHtml4(
                            StringEscapeUtils.unescapeJava(parser.text))
                        currentValue = unescaped
                        map[currentName] = currentValue
                        currentName = null
                        currentValue = null
                    }
                }
            }
            eventType = parser.next()
        }

        return map
    }

    fun parseStringsXmlFromAssets(fileName: String): Map<String, String>? {
        // Reads the file at the given path as UTF-8, with use closing the stream; any Throwable,
        // such as a missing file or malformed XML, is logged and yields null.
        return try {
            val inputStream = File(fileName).inputStream()
            val reader = inputStream.bufferedReader(Charsets.UTF_8)
            val xml = reader.use { it.readText() }
            val map = parseStringsXml(xml)
            Log.i("ServerResources", "lwxNewLan parseStringsXmlFromAssets ${xml.length}****${map.size}")
            map
        } catch (e: Throwable) {
            e.printStackTrace()
            Log.i("ServerResources", "lwxNewLan parseStringsXmlFromAssets failed,file:$fileName,e:${e.message}")
            null
        }
    }

    fun reInit(locale: Locale?) {
        // Resolves the file exactly as init does, but keeps the existing map unless that file has
        // changed.
        val lanTag = if (locale != null) {
            locale.toLanguageTag()
        } else {
            val currentLocale = ConfigurationCompat.getLocales(Resources.getSystem().configuration)[0]
            currentLocale?.toLanguageTag() ?: ""
        }.replace("_", "-")
        val langPathLocal = FileUtil.getLangResourceFilePathN(lanTag,context)
        val langPathLocalFile = resolveLocaleFile(lanTag, context, langPathLocal)
        Log.i("ServerResources", "reInit lwxNewLan lanTag is $lanTag,file:$langPathLocalFile,currentFilePath:$currentFilePath")
        var isNeedParse = false
        try {
            val fileNow = File(langPathLocalFile)
            // A missing target file leaves the current strings and currentFilePath untouched.
            if (!fileNow.exists()) {
                return
            }
            val modifyTime = fileNow.lastModified()
            val length = fileNow.length()
            val fileLast = File(currentFilePath)
            // Reparse when the previously loaded file is gone or its modification time or length
            // differs from the newly resolved file; an exception here leaves isNeedParse false, so
            // nothing reloads.
            if (!fileLast.exists() || fileLast.lastModified() != modifyTime
                || fileLast.length() != length) {
                isNeedParse = true
            }
        } catch (e: Throwable) {
            AkeyChatUtils.logException(e)
        }
        if (!isNeedParse) {
            return
        }

        // Unlike init, the old map is not cleared first: if the main file fails to parse, the
        // previous strings stay and any OEM entries are merged into them.
        val map = parseStringsXmlFromAssets(langPathLocalFile)
        val langPathLocalTopFile = langPathLocalFile.replace(FileUtil.NORMAL_STRINGS_XML, FileUtil.OEM_STRINGS_XML)
        val map2 = parseStringsXmlFromAssets(langPathLocalTopFile)
        if (map != null) {
            currentFilePath = langPathLocalFile
            serverStrings = ConcurrentHashMap<String, String>()
            serverStrings!!.putAll(map)
        }
        if (map2 != null) {
            serverStrings?.putAll(map2)
        }
    }
}
