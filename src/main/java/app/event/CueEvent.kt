/*
 * Memberless class; any information it conveys comes from its type alone.
 */
package app.event

class CueEvent
