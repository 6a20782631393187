/*
 * Stateless and final; two instances never compare equal.
 */
package app.event

class SparkEvent
