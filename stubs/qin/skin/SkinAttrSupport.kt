// Stand-in for the skin library (qin.skin): the current skin is the app's own resources.
package qin.skin

import android.graphics.drawable.Drawable

interface SkinAttrSupport {
    fun getColor(name: String, type: String): Int?
    fun getDrawable(name: String, type: String): Drawable?
}
