package ak.im.sdk.manager

import ak.im.module.ChatMessage

/**
 * Holds the notification the user opened (read by the details screen) and the notification chat
 * now shown, whose list refreshes on NotificationRefreshEvent.
 */
class NotificationManger private constructor() {

    private var notificationChatMsg: ChatMessage? = null

    fun getNotificationChatMsg(): ChatMessage? = notificationChatMsg

    fun setNotificationChatMsg(message: ChatMessage?) {
        notificationChatMsg = message
    }

    var notificationWith: String? = null

    companion object {
        private val instance = NotificationManger()

        @JvmStatic
        fun getInstance(): NotificationManger = instance
    }
}
