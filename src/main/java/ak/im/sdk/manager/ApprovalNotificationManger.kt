package ak.im.sdk.manager

/**
 * The approval notice chat now open: set when its screen is started from a session, read by that
 * screen to know which approval session it shows.
 */
class ApprovalNotificationManger private constructor() {

    /** JID of the approval notice session on screen, or null. */
    var with: String? = null

    companion object {
        val instance: ApprovalNotificationManger by lazy { ApprovalNotificationManger() }
    }
}
