package app.event

/**
 * @property id String
 * @property seqo Long
 */
class IdSeqHolder(val id: String, val seqo: Long) {
}
