/*
 * Wraps one String, fixed at construction and exposed as come.
 */
package app.event

class ComeEvent(val come:String)
