/*
 * Holds nothing; two separately created instances are never equal to each other.
 */
package app.event

class BlipEvent
