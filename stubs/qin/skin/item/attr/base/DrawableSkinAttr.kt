// Stand-in for the skin library (qin.skin): a view's drawable, looked up by name in the skin.
package qin.skin.item.attr.base

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.annotation.DrawableRes
import qin.skin.SkinAttrSupport
import qin.skin.SkinDelegate

open class DrawableSkinAttr(@DrawableRes var defId: Int) {
    var resTitle: String = ""
    val entryName: String get() = resTitle
    val typeName: String get() = "drawable"

    fun setAttr(name: String, @DrawableRes resId: Int) {
        resTitle = name
        defId = resId
    }

    open fun apply(view: View, drawable: Drawable) {
        (view as? ImageView)?.setImageDrawable(drawable)
    }

    open fun apply(view: View, delegate: SkinDelegate) {
        apply(view, delegate as SkinAttrSupport)
    }

    open fun apply(view: View?, skin: SkinAttrSupport?) {
        view ?: return
        val drawable = skin?.getDrawable(resTitle, typeName) ?: view.context.getDrawable(defId) ?: return
        apply(view, drawable)
    }
}
