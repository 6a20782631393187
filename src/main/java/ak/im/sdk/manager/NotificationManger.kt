package ak.im.sdk.manager

import ak.im.module.ChatMessage

/**
 * Holds the notification the user opened (read by the details screen) and the notification chat
 * now shown, whose list refreshes on NotificationRefreshEvent.
 */
class NotificationManger private constructor() {

    var notificationChatMsg: ChatMessage? = null

    var notificationWith: String? = null

    companion object {
        private val instance = NotificationManger()

        @JvmStatic
        fun getInstance(): NotificationManger = instance
    }
}
