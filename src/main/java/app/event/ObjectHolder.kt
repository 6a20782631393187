/*
 * Carries any non-null object typed as Any, so readers must cast it.
 */
package app.event

class ObjectHolder(val obj: Any) {

}
