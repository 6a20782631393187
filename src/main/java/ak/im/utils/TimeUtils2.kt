package ak.im.utils

import android.content.Context
import ak.im.uitls.AKCAppConfiguration
import carrot.chat.com.R
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Time helpers. The app's "right" time is the local clock corrected by the offset to an internet
 * (NTP) clock: the first read starts one background query of the time servers the app's settings
 * name (AKCAppConfiguration.ntpHosts; the hosts and 5 s timeout of
 * AppConfigManager.getInternetTime), and until an answer comes, or when none does, the local clock is used unchanged. Formatters are cached per pattern and dropped by
 * clearLocal() when the language changes.
 */
object TimeUtils2 {
    private const val TAG = "TimeUtils2"
    /** The form of message times ("time" of a ChatMessage) and of getCurDateStr. */
    private const val DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss"
    /** The minute form of group speech-frequency records (GroupSpeakBean). */
    private const val MINUTE_PATTERN = "yyyy/MM/dd HH:mm"

    @Volatile
    private var offset = 0L
    private val syncStarted = AtomicBoolean(false)
    private val formats = ConcurrentHashMap<String, ThreadLocal<SimpleDateFormat>>()

    private fun format(pattern: String): SimpleDateFormat {
        val local = formats.getOrPut(pattern) {
            object : ThreadLocal<SimpleDateFormat>() {
                override fun initialValue() = SimpleDateFormat(pattern, Locale.getDefault())
            }
        }
        return local.get()!!
    }

    private fun startSync() {
        if (!syncStarted.compareAndSet(false, true)) return
        val thread = Thread({
            val client = NtpClient()
            for (host in AKCAppConfiguration.ntpHosts()) {
                if (client.requestTime(host, 5000)) {
                    offset = client.ntpTime - System.currentTimeMillis()
                    android.util.Log.i(TAG, "$host time offset is $offset ms")
                    return@Thread
                }
            }
            android.util.Log.w(TAG, "no internet time, the local clock is used")
        }, "ntp-sync")
        thread.isDaemon = true
        thread.start()
    }

    /** The corrected current time in ms (see the class comment). */
    @JvmStatic
    fun getRightTime(): Long {
        startSync()
        return System.currentTimeMillis() + offset
    }

    /** The same time as a property, the form some Kotlin callers read. */
    val rightTime: Long
        @JvmName("rightTimeValue") get() = getRightTime()

    /** The local clock, uncorrected. */
    @JvmStatic
    fun getCurDateLong(): Long = System.currentTimeMillis()

    /** The local clock as "yyyy-MM-dd HH:mm:ss". */
    @JvmStatic
    fun getCurDateStr(): String = format(DATE_TIME_PATTERN).format(Date(getCurDateLong()))

    /** A message time: "yyyy-MM-dd HH:mm:ss". */
    @JvmStatic
    fun getDate(time: Long): String = format(DATE_TIME_PATTERN).format(Date(time))

    @JvmStatic
    fun getDate(time: Long, pattern: String): String = format(pattern).format(Date(time))

    @JvmStatic
    fun getFormatedTime(time: Long, pattern: String): String = format(pattern).format(Date(time))

    @JvmStatic
    fun getYear(time: Long): Int {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = time
        return calendar.get(Calendar.YEAR)
    }

    /** The date part, "yyyy-MM-dd". */
    @JvmStatic
    fun getDay(time: Long): String = format("yyyy-MM-dd").format(Date(time))

    /** The time of day, "HH:mm". */
    @JvmStatic
    fun getHM(time: Long): String = format("HH:mm").format(Date(time))

    /** "MM-dd HH:mm". */
    @JvmStatic
    fun getMDHM(time: Long): String = format("MM-dd HH:mm").format(Date(time))

    /** A message time ("yyyy-MM-dd HH:mm:ss") turned to its minute, "yyyy/MM/dd HH:mm"; an unparsable one is returned as given. */
    @JvmStatic
    fun format2ymFormat(time: String?): String? {
        if (time.isNullOrEmpty()) return time
        return try {
            format(MINUTE_PATTERN).format(format(DATE_TIME_PATTERN).parse(time)!!)
        } catch (e: ParseException) {
            time
        }
    }

    /** A timestamp as its minute, "yyyy/MM/dd HH:mm". */
    @JvmStatic
    fun long2ymFormat(time: Long): String = format(MINUTE_PATTERN).format(Date(time))

    /** Parses text in the given pattern; 0 when it does not parse. */
    @JvmStatic
    fun formatStr2Long(time: String?, pattern: String): Long {
        if (time.isNullOrEmpty()) return 0L
        return try {
            format(pattern).parse(time)?.time ?: 0L
        } catch (e: ParseException) {
            0L
        }
    }

    /** Whether both times fall on the same calendar day (default time zone). */
    @JvmStatic
    fun isTheSameDay(time1: Long, time2: Long): Boolean {
        val c1 = Calendar.getInstance()
        c1.timeInMillis = time1
        val c2 = Calendar.getInstance()
        c2.timeInMillis = time2
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR)
    }

    /**
     * A list time for a timestamp in ms given as text: "HH:mm" today, "MM-dd HH:mm" earlier this
     * year, the full date and minute (yyyy_mm_dd_hh_mm) before. Text in the message-time form
     * ("yyyy-MM-dd HH:mm:ss") is read as that time; other text is shown as it is ("" for null).
     */
    @JvmStatic
    fun getDisplayTime(context: Context, timestamp: String?): String {
        val text = timestamp?.trim() ?: return ""
        val time = text.toLongOrNull() ?: formatStr2Long(text, DATE_TIME_PATTERN).takeIf { it != 0L } ?: return text
        val now = rightTime
        return when {
            isTheSameDay(time, now) -> getFormatedTime(time, ResourceUtils.getString(context, R.string.read_burn_time_today_format))
            getYear(time) == getYear(now) -> getMDHM(time)
            else -> getFormatedTime(time, ResourceUtils.getString(context, R.string.yyyy_mm_dd_hh_mm))
        }
    }

    /**
     * An audio length in seconds (text, possibly with a fraction) shown as 12" or 1'05"; text
     * that is not a number is shown as given.
     */
    @JvmStatic
    fun getAudioDur(timeLen: String?): String {
        val seconds = timeLen?.trim()?.toDoubleOrNull()?.let { Math.round(it) } ?: return timeLen ?: ""
        return if (seconds < 60) "$seconds\"" else String.format(Locale.ROOT, "%d'%02d\"", seconds / 60, seconds % 60)
    }

    /** Drops the cached formatters, so that the next ones follow the new default locale. */
    @JvmStatic
    fun clearLocal() {
        formats.clear()
    }
}
