/*
 * Describes a field by nullable id, name and type, plus two flags set after construction. The
 * class is open, so subclasses can add their own state. The companion holds the type values and
 * the key names as string constants.
 */
package ak.im.module

open class BaseField(id:String?,name:String?,type:String?) {
    var id:String? = id
    var name:String? = name
    var type:String? = type
    /**
     * Neither flag is a constructor parameter, so both stay false until a caller assigns them.
     */
    var isRequired:Boolean = false
    var isInList:Boolean = false
    /**
     * NAME_KEY and ATTACH_NAME_KEY both equal "name", so the string alone cannot tell them apart.
     */
    companion object {
        const val TYPE_INPUT = "input"
        const val TYPE_TEXT_AREA = "textarea"
        const val TYPE_SELECT = "select"
        const val TYPE_USER = "user"
        const val TYPE_DEP = "department"
        const val TYPE_DATE_TIME = "datetime"
        const val TYPE_ATTACH = "attachment"
        const val FILED_SPECIAL_CC = "cc"
        const val APPROVER_KEY = "approver"
        const val APPROVERS_KEY = "approvers"
        const val TYPE_KEY = "type"
        const val ID_KEY = "id"
        const val NAME_KEY = "name"
        const val HINT_KEY = "hint"
        const val RULES_KEY = "rules"
        const val SELECT_VALUE_KEY = "selectvalue"
        const val IS_REQUIRED_KEY = "required"
        const val MULTIPLE_KEY = "multiple"
        const val MAX_COUNT_KEY = "maxcount"
        const val MAX_SIZE_KEY = "maxsize"
        const val MAX_LEN_KEY = "maxlength"
        const val MIN_LEN_KEY = "minlength"
        const val IS_IN_LIST_KEY = "inlist"
        const val ID_START_TIME = "starttime"
        const val ID_END_TIME = "endtime"
        const val ATTACHS_KEY = "attachments"
        const val ATTACH_FILE_KEY_KEY = "filekey"
        const val ATTACH_THUMB_KEY_KEY = "thumbkey"
        const val ATTACH_NAME_KEY = "name"
        const val ATTACH_SIZE_KEY = "size"
    }
}
