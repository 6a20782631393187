/*
 * Lets an implementer expose a nullable View as its container.
 */
package app.ui

import android.view.View

interface ContainerViewProvider {
    val containerView: View?
}
