package ak.im.sdk.manager

import ak.im.module.UpdateBean
import androidx.lifecycle.MutableLiveData

/**
 * Holds the update offered by the server (screens observe it) and whether the automatic update
 * dialog was shown already in this run; compares dotted version names.
 */
class UpdateManager private constructor() {

    val updateBeanLiveData = MutableLiveData<UpdateBean?>()

    var hasShownAuto = false

    /**
     * The first three parts of a dotted version ("3.2.1.45" gives "3.2.1").
     */
    fun getBigVersion(version: String?): String {
        if (version == null) return ""
        if (!version.contains(".")) return version
        val v = version.split(".")
        return v.subList(0, minOf(3, v.size)).joinToString(".")
    }

    /**
     * Compares two dotted versions part by part as numbers (a missing part counts 0; a part that
     * is not a number compares as text): negative, 0 or positive like compareTo. A null version is
     * lower than any other.
     */
    fun compareVersion(a: String?, b: String?): Int {
        if (a == null || b == null) return if (a == b) 0 else if (a == null) -1 else 1
        val pa = a.split(".")
        val pb = b.split(".")
        for (i in 0 until maxOf(pa.size, pb.size)) {
            val x = pa.getOrElse(i) { "0" }.trim()
            val y = pb.getOrElse(i) { "0" }.trim()
            val nx = x.toLongOrNull()
            val ny = y.toLongOrNull()
            val c = if (nx != null && ny != null) nx.compareTo(ny) else x.compareTo(y)
            if (c != 0) return c
        }
        return 0
    }

    companion object {
        /**
         * The companion itself under the name the callers use (UpdateManager.UpdateHelper.getInstance()).
         */
        @JvmField
        val UpdateHelper: Companion = this

        val instance: UpdateManager by lazy { UpdateManager() }
    }
}
