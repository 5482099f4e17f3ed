// Stand-in for the ShapeBlurView library (not served): a plain view, as a blur renderer is not rebuilt.
package net.center.blurview

import android.content.Context
import android.util.AttributeSet
import android.view.View

class ShapeBlurView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs)
