package ak.im.ui.view

import androidx.annotation.MainThread
import com.uber.autodispose.AutoDisposeConverter
import lifecycle.AutoDisposeOwner

/**
 * 生命周期绑定的类的接口
 *
 */
interface AutoDisposeHost : AutoDisposeOwner {
    /**
     * 绑定生命周期
     */
    @MainThread
    override fun <X> bindAutoDispose(): AutoDisposeConverter<X>
}
