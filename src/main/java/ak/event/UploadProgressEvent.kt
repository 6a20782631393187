package ak.event

import ak.im.module.ChatMessage

/**
 * Progress of preparing or uploading the file of a message: type is ENCRYPT_PROGRESS or
 * UPLOAD_PROGRESS, progress the value reported for it.
 */
class UploadProgressEvent(val type: Int, val progress: Int, val message: ChatMessage) {
    companion object {
        const val ENCRYPT_PROGRESS = 0
        const val UPLOAD_PROGRESS = 1
    }
}
