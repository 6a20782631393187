package ak.event

/**
 * Finding a box failed: type says how (-1: there is no box yet), error is the text to show.
 * Thrown to observers and also posted to the main screen.
 */
class FindBoxFailedEvent(val type: Int, val error: String?) : Exception(error)
