// Stand-in for the skin library (qin.skin): the core that holds the skin.
package qin.skin

import android.content.Context
import android.view.View
import qin.skin.item.attr.base.DrawableSkinAttr

class SkinCore private constructor() {
    lateinit var skinDelegate: SkinDelegate
        private set

    fun init(context: Context) {
        skinDelegate = SkinDelegate(context.applicationContext)
    }

    /** Applies the attribute to the view at once; this stand-in never changes the skin, so nothing is kept. */
    fun addSkinAttr(view: View, attr: DrawableSkinAttr) {
        attr.apply(view, skinDelegate)
    }

    companion object {
        private val core = SkinCore()

        @JvmStatic
        fun skinCore() = core
    }
}
