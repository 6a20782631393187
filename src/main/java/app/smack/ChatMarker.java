/*
 * Declares an empty interface that has no methods, fields or constants.
 */
package app.smack;

public interface ChatMarker {
}
