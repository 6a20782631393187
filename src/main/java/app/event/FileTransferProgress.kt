/*
 * Carries an Int type and uid, with cur and total Longs defaulting to zero.
 */
package app.event

class FileTransferProgress(val type: Int, val cur: Long = 0, val total: Long = 0, val uid: String)
