package ak.im.module

/**
 * A workflow form field whose value is a user (TYPE_USER).
 */
class UserField(id: String?, name: String?) : BaseField(id, name, TYPE_USER)
