package app.util

/**
 * One timed step of a StatGroup: ps holds its start and end times (ms) in pairs, one pair per run
 * of the step.
 */
data class Probe(val name: String, val ps: MutableList<Long> = mutableListOf()) {

    /**
     * Valid when every start has its end: at least one pair, and no unfinished run.
     */
    fun isValid(): Boolean = ps.isNotEmpty() && ps.size % 2 == 0

    /**
     * From the first start to the last end (the time the step spanned, pauses included).
     */
    fun total1(): Long = if (isValid()) ps.last() - ps.first() else 0L

    /**
     * The runs added up (each end minus its start).
     */
    fun total2(): Long {
        var t = 0L
        var i = 0
        while (i + 1 < ps.size) {
            t += ps[i + 1] - ps[i]
            i += 2
        }
        return t
    }
}
