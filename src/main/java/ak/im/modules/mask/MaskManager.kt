package ak.im.modules.mask

import android.app.Activity
import java.util.concurrent.ConcurrentHashMap

/**
 * The screens of the mask (the cover the app can show in place of itself): they register their
 * classes here, and code that acts on "ordinary" screens (locks, auto-close) leaves them alone.
 */
class MaskManager private constructor() {

    private val maskActivities = ConcurrentHashMap.newKeySet<String>()

    fun registerMaskActivity(clazz: Class<out Activity>) {
        maskActivities.add(clazz.name)
    }

    fun unregisterMaskActivity(clazz: Class<out Activity>) {
        maskActivities.remove(clazz.name)
    }

    /**
     * True when the activity is a screen of the mask: registered, or a class of this package.
     */
    fun inAppActivities(activity: Activity?): Boolean {
        if (activity == null) return false
        val name = activity.javaClass.name
        return name in maskActivities || name.startsWith(MaskManager::class.java.`package`?.name + ".")
    }

    companion object {
        val instance: MaskManager by lazy { MaskManager() }
    }
}
