/*
 * An open class holding one fixed Boolean, support, which subclasses inherit.
 */
package app.event

open class SupportState(val support: Boolean) {

}
