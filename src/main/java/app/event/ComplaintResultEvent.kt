package app.event

import ak.im.module.ChatMessage

/**
 * The outcome of handling a complaint notice: "success", "had_deal" or an error text (null or
 * empty when there is none), with the notice message it was about.
 */
class ComplaintResultEvent(val message: String?, val mChatMessage: ChatMessage)
