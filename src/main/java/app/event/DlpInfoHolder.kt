/*
 * Wraps one DLPInfo in a read-only property, compared by identity.
 */
package app.event

import ak.im.modules.dlp.DLPInfo

class DlpInfoHolder(val dlpInfo: DLPInfo) {
}
