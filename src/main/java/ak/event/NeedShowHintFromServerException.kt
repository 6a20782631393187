package ak.event

/**
 * A failure whose text (error) is shown to the user instead of the exception message;
 * needShowHint says whether a hint should be shown.
 */
class NeedShowHintFromServerException(val error: String?, val needShowHint: Boolean) : Exception(error)
