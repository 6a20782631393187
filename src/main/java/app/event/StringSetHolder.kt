/*
 * Carries a Set of strings, typed read-only, in a property named with.
 */
package app.event

class StringSetHolder(val with: Set<String>) {

}
