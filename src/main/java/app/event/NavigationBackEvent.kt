/*
 * Pairs a Boolean isBack with a Long time, both read-only.
 */
package app.event

class NavigationBackEvent(val isBack:Boolean, val time:Long)
