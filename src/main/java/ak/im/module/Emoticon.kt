package ak.im.module

/**
 * A favourite image (custom emoticon): its id and the file key of the image. An empty id marks a
 * placeholder cell.
 */
class Emoticon(var id: String? = null, var key: String? = null)
