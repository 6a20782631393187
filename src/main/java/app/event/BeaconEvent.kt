/*
 * Carries no data, so only its type tells a receiver anything.
 */
package app.event

class BeaconEvent
