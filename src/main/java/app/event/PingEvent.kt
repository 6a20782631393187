/*
 * Final class without state; separately created instances are never equal.
 */
package app.event

class PingEvent
