package ak.im.module

import android.content.Context

/**
 * What the language list needs from its screen: a context and the row click.
 */
interface LanItemClick {
    fun getContext(): Context
    fun onItemClick(position: Int)
}
