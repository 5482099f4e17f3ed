// Stand-in for the skin library (qin.skin): the core that holds the skin and the views it dresses.
package qin.skin

import android.content.Context
import android.view.View
import qin.skin.item.attr.base.DrawableSkinAttr
import java.util.WeakHashMap

class SkinCore private constructor() {
    lateinit var skinDelegate: SkinDelegate
        private set
    private val skinAttrs = WeakHashMap<View, DrawableSkinAttr>()

    fun init(context: Context) {
        skinDelegate = SkinDelegate(context.applicationContext)
    }

    /** Applies the attribute to the view at once and keeps the pair. */
    fun addSkinAttr(view: View, attr: DrawableSkinAttr) {
        skinAttrs[view] = attr
        attr.apply(view, skinDelegate)
    }

    companion object {
        private val core = SkinCore()

        @JvmStatic
        fun skinCore() = core
    }
}
