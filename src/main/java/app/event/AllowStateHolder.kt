/*
 * Holds a single immutable Boolean; being open, it can be extended with more fields.
 */
package app.event

open class AllowStateHolder(val allow: Boolean)
