/*
 * Holds one String that defaults to empty when no argument is given.
 */
package app.event

class StringHolder(val str: String = "")
