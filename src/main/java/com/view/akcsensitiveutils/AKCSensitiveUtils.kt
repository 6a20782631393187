package com.view.akcsensitiveutils

/**
 * Finds configured words in a text. Word lists are added with configSensitiveWords, each under
 * a type, a tag and a level ("unset"/"unset"/1 for the report words, "mark"/"mark"/0 for the
 * mark-tag words); reset drops them all. Matching is on for callers only while canUse is true.
 * Words and texts are compared without spaces and line breaks and in lower case, as
 * AppConfigManager.checkSensitive compares them.
 */
class AKCSensitiveUtils private constructor() {

    /** One word found in a text, with the list it came from. */
    class Match(val word: String, val type: String, val tag: String, val level: Int)

    private class Entry(val word: String, val type: String, val tag: String, val level: Int)

    private class Node {
        val next = HashMap<Char, Node>()
        var entries: MutableList<Entry>? = null
    }

    @Volatile
    var canUse: Boolean = false

    @Volatile
    private var root = Node()

    /**
     * Adds the words of a list: one word per line or separated by commas; empty entries are
     * skipped. A word added again under the same type and tag is kept once.
     */
    @Synchronized
    fun configSensitiveWords(type: String, tag: String, level: Int, words: String?) {
        if (words == null) return
        for (raw in words.split('\n', '\r', ',', '，')) {
            val word = normalize(raw)
            if (word.isEmpty()) continue
            var node = root
            for (c in word) {
                node = node.next.getOrPut(c) { Node() }
            }
            val entries = node.entries ?: ArrayList<Entry>().also { node.entries = it }
            if (entries.none { it.type == type && it.tag == tag }) {
                entries.add(Entry(word, type, tag, level))
            }
        }
    }

    /**
     * Drops every configured word and turns matching off until the lists are configured again.
     */
    @Synchronized
    fun reset() {
        root = Node()
        canUse = false
    }

    /**
     * Every configured word contained in the text, in the order they start in it; the same word
     * of the same list is reported once. Empty while canUse is false.
     */
    fun findSensitiveWords(text: String?): List<Match> {
        if (!canUse || text == null) return emptyList()
        val s = normalize(text)
        val start = root
        val found = LinkedHashMap<Entry, Match>()
        for (i in s.indices) {
            var node: Node? = start
            var j = i
            while (node != null && j < s.length) {
                node = node.next[s[j]]
                node?.entries?.forEach { e -> found.getOrPut(e) { Match(e.word, e.type, e.tag, e.level) } }
                j++
            }
        }
        return ArrayList(found.values)
    }

    private fun normalize(s: String): String =
        s.replace(" ", "").replace("\n", "").replace("\r", "").trim().lowercase()

    companion object {
        private val shared: AKCSensitiveUtils by lazy { AKCSensitiveUtils() }

        fun getInstance(): AKCSensitiveUtils = shared
    }
}
