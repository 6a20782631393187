/*
 * An empty class that declares no members and no companion functions.
 */
package app.event

class ScreenUtils {
}
