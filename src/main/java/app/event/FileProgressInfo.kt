/*
 * Groups an Int progress with a name and a size kept as a String.
 */
package app.event

class FileProgressInfo(val progress: Int, val name: String, val size: String)
