/*
 * Carries one path string, fixed at construction, and compares by identity.
 */
package app.event

class FilePathHolder(val path: String) {
}
