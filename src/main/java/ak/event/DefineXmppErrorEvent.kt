package ak.event

/**
 * An error the server defined and described; des is its text, shown to the user as given.
 */
class DefineXmppErrorEvent(val des: String?) : Exception(des)
