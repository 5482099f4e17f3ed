/*
 * Shows the current hour and minute as a row of five image views, with each character drawn from a
 * skinned drawable set rather than text. The row is built once at construction, and after that
 * updateTime rewrites it. updateTime is called on attach and on every time-related broadcast while
 * the view is attached. Each call compares the new "HH:MM" string with the last one shown, so only
 * digits that changed get a flip animation. The receiver is registered in onAttachedToWindow and
 * unregistered in onDetachedFromWindow, so those two calls must stay paired.
 */
package com.valdetra.launcher.views

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.Drawable
import android.text.format.DateFormat
import android.util.AttributeSet
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import java.util.Calendar
import qin.skin.SkinCore

class TimeView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attributeSet, defStyleAttr) {
    /**
     * Holds eleven drawables: indexes 0–9 are the digits and index 10 is the colon, loaded in
     * order from "time_0" to "time_10".
     */
    private val numImages = mutableListOf<Drawable>()
    private var itemImageViews: MutableList<ImageView> = mutableListOf()
    /**
     * Last string rendered, compared character by character to find changed digits; it starts as
     * "00:00" to match the images set in init.
     */
    private lateinit var preTimeString: String
    private val timeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            updateTime()
        }
    }

    init {
        orientation = HORIZONTAL

        // set XX:XX fonts
        for (i in 0..10) {
            val drawable = getDrawable("time_${i}")
            // The !! makes construction throw if any of the eleven drawables cannot be resolved.
            numImages.add(drawable!!)
        }

        // five slots: two hour digits, the colon, two minute digits
        for (i in 0..4) {
            val imageView = ImageView(context)
            imageView.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            if (i == 2) {
                imageView.setImageDrawable(numImages[10])
            } else {
                imageView.setImageDrawable(numImages[0])
            }
            itemImageViews.add(imageView)
            addView(imageView)
        }

        preTimeString = "00:00"
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        var intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_TIME_TICK)
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED)
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED)
        // Refreshes before registering, so the display is correct right away instead of after the
        // next minute tick.
        updateTime()
        context?.registerReceiver(timeReceiver, intentFilter)
    }

    /**
     * update XX:XX
     */
    fun updateTime() {
        val is24fmt = DateFormat.is24HourFormat(context)
        val instance = Calendar.getInstance()
        // Calendar.HOUR runs 0–11, so in 12-hour mode its 0 (noon and midnight) shows as "12"; %02d
        // always pads to two digits, keeping the string five chars long.
        var hours = if (is24fmt) instance.get(Calendar.HOUR_OF_DAY) else instance.get(Calendar.HOUR).let { if (it == 0) 12 else it }
        var minutes = instance.get(Calendar.MINUTE)
        var hoursStr = String.format("%02d", hours)
        var minutesStr = String.format("%02d", minutes)

        val time = hoursStr + ":" + minutesStr

        // For example, going from "09:59" to "10:00", positions 0, 1, 3 and 4 all differ and
        // animate, while position 2 is always set to the colon.
        for ((i, d) in time.toCharArray().withIndex()) {
            if (i == 2) {
                itemImageViews[i].setImageDrawable(numImages[10])
            } else if (preTimeString[i] == d) {
                itemImageViews[i].setImageDrawable(numImages[d.digitToInt()])
            } else {
                updateDigitWithAnimation(itemImageViews[i], d.digitToInt())
            }
        }

        preTimeString = time
        postInvalidate()
    }

    /**
     * Spins the view once around its X axis over 500 ms with acceleration, and swaps in the new
     * digit only when the spin ends, so the old digit shows during the flip.
     */
    private fun updateDigitWithAnimation(imageView: ImageView, digit: Int) {
        // Only 0–9 are valid here, because index 10 is the colon and is never animated.
        if (digit < 0 || digit >= 10) {
            return
        }

        imageView.clearAnimation()
        val drawable = numImages[digit]
        val animator = ValueAnimator()
        animator.setFloatValues(0f, 360f)
        animator.duration = 500
        animator.interpolator = AccelerateInterpolator()
        animator.addUpdateListener {
            imageView.rotationX = animator.animatedValue as Float
        }
        animator.addListener(object: Animator.AnimatorListener{
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                imageView.setImageDrawable(drawable)
            }
            override fun onAnimationCancel(animation: Animator) { }
            override fun onAnimationRepeat(animation: Animator) { }
        })
        animator.start()
    }

    /**
     * get drawable resource
     */
    fun getDrawable(name: String): Drawable? {
        // Looks up the image through the skin delegate by name and type, also passing the resource
        // id found in the app's own package.
        return SkinCore.skinCore().skinDelegate.getDrawable(name, "drawable", getDrawableId(name))
    }

    fun getDrawableId(name: String): Int {
        return resources.getIdentifier(name, "drawable", context.packageName)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Balances the registration made in onAttachedToWindow.
        context.unregisterReceiver(timeReceiver)
    }
}
