/*
 * An open class holding one fixed Boolean, support, which subclasses inherit.
 */
package app.event

open class SupportToggle(val support: Boolean) {

}
