package ak.im.module

/**
 * When the SMS code for cancelling complaint iq was requested, and the request id the server
 * returned (filled in once the reply arrives).
 */
class ComplaintCodeTime(var time: Long, var req: String, var iq: String)
