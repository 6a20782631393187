package ak.event

import app.event.SendResult

/**
 * Sending ended with an error; result is what the failed token request returned.
 */
class SentErrorEvent(val result: Any?) : SendResult()
