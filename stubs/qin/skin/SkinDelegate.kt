// Stand-in for the skin library (qin.skin): looks resources up by name in the app's own resources.
package qin.skin

import android.content.Context
import android.graphics.drawable.Drawable

class SkinDelegate(private val context: Context) : SkinAttrSupport {
    private fun idOf(name: String, type: String) =
        context.resources.getIdentifier(name, type, context.packageName)

    override fun getColor(name: String, type: String): Int? =
        idOf(name, type).takeIf { it != 0 }?.let { context.getColor(it) }

    override fun getDrawable(name: String, type: String): Drawable? =
        idOf(name, type).takeIf { it != 0 }?.let { context.getDrawable(it) }

    fun getDrawable(name: String, type: String, defId: Int): Drawable? =
        getDrawable(name, type) ?: defId.takeIf { it != 0 }?.let { context.getDrawable(it) }
}
