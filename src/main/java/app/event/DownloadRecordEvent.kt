package app.event

/**
 * Posted when the web download records changed; type says how (TYPE_CLEAR: their unread
 * counts were cleared).
 */
class DownloadRecordEvent(val type: Int) {
    companion object {
        const val TYPE_CLEAR = 0

        @JvmStatic
        fun getDefaultClearEvent(): DownloadRecordEvent = DownloadRecordEvent(TYPE_CLEAR)
    }
}
