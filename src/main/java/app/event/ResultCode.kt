/*
 * Pairs a string with an Int code, and both are fixed at construction.
 */
package app.event

class ResultCode(val str: String, val code: Int) {
}
