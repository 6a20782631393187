/*
 * No state and final; its type is its only content.
 */
package app.event

class TapEvent
