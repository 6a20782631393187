/*
 * Carries one read-only password string and uses the default identity equality.
 */
package app.event

class PasswordHolder(val pwd: String) {
}
