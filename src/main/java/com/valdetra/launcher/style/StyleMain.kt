/*
 * Hosts the style home screen: a media card whose child fragment is picked from the current app
 * id, a picture-in-picture card, a clock area and a pip apps button. LiveData from StyleModel,
 * MainModel and BluetoothModel drive it. App id and Bluetooth connection changes rerun
 * fixFragment, and isMediaWidgetClose animates the media card's width, then shows or hides the
 * embedded pip window and clock. The pip window and overlay flags set the card and button
 * visibility and swap the button icon through a skin attribute registered with SkinCore, so later
 * skin changes repaint it too.
 */
package com.valdetra.launcher.style

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView

import androidx.annotation.DrawableRes
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope

import com.valdetra.launcher.LauncherApplication
import com.valdetra.launcher.R
import com.valdetra.launcher.base.CardModel
import com.valdetra.launcher.base.ExpandModel
import com.valdetra.launcher.style.media.hotseat.StyleHotseatBtMusicWidget
import com.valdetra.launcher.style.media.hotseat.StyleHotseatMediaWidget
import com.valdetra.launcher.style.media.hotseat.StyleHotseatMusicWidget
import com.valdetra.launcher.style.media.hotseat.StyleHotseatOnlineWidget
import com.valdetra.launcher.style.media.hotseat.StyleHotseatRadioWidget
import com.valdetra.manger.module.bt.BluetoothModel
import com.valdetra.manger.module.main.MainModel
import com.valdetra.utils.ActivityUtils
import com.valdetra.utils.Utils

import net.center.blurview.ShapeBlurView

import qin.skin.SkinAttrSupport
import qin.skin.SkinCore
import qin.skin.item.attr.base.DrawableSkinAttr

import syu.base.BaseFragment
import syu.base.PipWindow

class StyleMain : BaseFragment(R.layout.auto_style_host_main_01) {
    /**
     * Holds the running width animation so a new isMediaWidgetClose value can cancel it before
     * starting another.
     */
    private var animatorSet: AnimatorSet? = null
    /**
     * Wraps fixFragment so it can be posted or scheduled as a Runnable.
     */
    internal val checkRunner = object : Runnable {
        override fun run() {
            fixFragment()
        }
    }
    var pipCard: CardView? = null
    private var mediaCard: CardView? = null
    private var pipAppsBtn: ImageView? = null
    val mainModel: MainModel by lazy { LauncherApplication.me.getViewModelProvider().get(MainModel::class.java) }
    private val bluetoothModel: BluetoothModel by lazy { LauncherApplication.me.getViewModelProvider().get(BluetoothModel::class.java) }
    /**
     * Starts with the collapsed pip apps icon; the pipOverlayShowing observer swaps its resource
     * between the collapsed and expanded drawables.
     */
    val mSkinAttr: DrawableSkinAttr = PipAppsSkinAttr(R.drawable.icon_style_pip_apps)
    var timeLayout: View? = null
    val mSkinCore: SkinCore by lazy { SkinCore.skinCore() }
    val pipContent: StyleEmbeddedWindow = StyleEmbeddedWindow()
    /**
     * When the media widget is closed, the pip window is shown, and the reverse. The callback runs
     * twice per change: once with finished false when the animation starts or is skipped, and once
     * with finished true at its end.
     */
    private val mediaWidgetCloseObserver = object : Observer<Boolean> {
        var last = false

        override fun onChanged(isClose: Boolean) {
            StyleModel.pipWindowShowing.postValue(isClose)
            // The callback gets the pip visibility and whether the width animation has finished
            animateMediaCardWidth(if (isClose) View.GONE else View.VISIBLE) { pipVisibility, finished ->
                if (finished) {
                    // At the end of the animation the pip content and the clock follow the same
                    // visibility.
                    if (pipVisibility == View.GONE) {
                        showOrHideFragment(R.id.pip_content, pipContent, false)
                    } else {
                        showOrHideFragment(R.id.pip_content, pipContent, true)
                    }
                    timeLayout?.visibility = pipVisibility
                    return@animateMediaCardWidth
                }
                // Not-finished branch: any PipWindow child is handed to the launcher model, and
                // each visible child is expanded when opening (CardModel) or closed when closing
                // (ExpandModel).
                val fragments = childFragmentManager.fragments
                for (fragment in fragments) {
                    if (fragment is PipWindow) {
                        LauncherApplication.me.mLauncherModel.pipWindow = fragment
                    }
                    if (!fragment.isHidden) {
                        if (!isClose && fragment is CardModel) {
                            fragment.expand()
                        } else if (isClose) {
                            if (fragment is ExpandModel) {
                                fragment.close()
                            }
                        }
                    }
                }
            }
            last = isClose
        }
    }

    /**
     * Each widget is created once and reused, so switching app ids swaps between the same fragment
     * instances.
     */
    private val mediaWidget: StyleHotseatMediaWidget = StyleHotseatMediaWidget()
    private val musicWidget: StyleHotseatMusicWidget = StyleHotseatMusicWidget()
    private val radioWidget = StyleHotseatRadioWidget()
    private val btMusicWidget = StyleHotseatBtMusicWidget()
    private val onlineWidget = StyleHotseatOnlineWidget()

    internal fun fixFragment() {
        // No card switching while a Bluetooth call is in progress; null counts as not calling.
        if (bluetoothModel.isCalling.value == true) return
        val fragment =
            currentShowFragment(null, childFragmentManager, R.id.media_widget)
        val checkCardFragment = checkCardFragment()
        // Only an empty container or one holding a StyleFragment gets replaced, so other fragment
        // types placed there are left alone.
        if (fragment == null || fragment is StyleFragment) {
            replaceContent(
                R.id.media_widget,
                checkCardFragment,
                R.anim.fade_enter,
                R.anim.fade_exit
            )
        }
    }

    /**
     * visibility VISIBLE grows the card from the normal width to the expanded width; GONE shrinks
     * it back. The callback gets the pip visibility to apply and whether the animation finished.
     */
    private fun animateMediaCardWidth(visibility: Int, callback: (Int, Boolean) -> Unit) {
        if (mediaCard == null) {
            return
        }

        // Cancelling the old set marks its listener as cancelled, so its end callback cannot apply
        // a stale visibility.
        animatorSet?.cancel()
        animatorSet = AnimatorSet()
        var start = resources.getDimension(R.dimen.auto_style_host_widget_width)
        var end = resources.getDimension(R.dimen.auto_style_host_widget_expand_width)
        // After the swap, start is the target width and end the starting width; ofFloat(end,
        // start) below animates toward start.
        if (visibility == View.VISIBLE) {
            val temp = start
            start = end
            end = temp
        }
        // Already at the target width (start is truncated, so 300.6 matches 300): only the
        // not-finished callback runs, with the pip card's current visibility, and the pip content
        // and clock are left as they are.
        if (mediaCard!!.width == start.toInt()) {
            callback(pipCard!!.visibility, false)
            return
        }
        val valueAnimator = ValueAnimator.ofFloat(end, start)
        valueAnimator.addUpdateListener {
            val layoutParams = mediaCard!!.layoutParams
            layoutParams.width = (it.animatedValue as Float).toInt()
            (mediaCard?.parent as? ViewGroup)?.updateViewLayout(mediaCard!!, layoutParams)
        }
        animatorSet?.play(valueAnimator)
        animatorSet?.addListener(object : Animator.AnimatorListener {
            // onAnimationEnd also fires after a cancel; this flag keeps that end from running the
            // finished callback.
            var isCancel = false
            override fun onAnimationRepeat(animation: Animator) {}
            // The pip visibility passed is the opposite of the media card's: growing hides the pip
            // window, shrinking shows it.
            override fun onAnimationEnd(animation: Animator) {
                if (isCancel) return
                if (visibility == View.VISIBLE) {
                    callback(View.GONE, true)
                } else {
                    callback(View.VISIBLE, true)
                }
            }

            override fun onAnimationCancel(animation: Animator) {
                isCancel = true
            }

            // Uses the pip card's current visibility, so the child fragments are expanded or
            // closed before the width change completes.
            override fun onAnimationStart(animation: Animator) {
                callback(pipCard!!.visibility, false)
            }

        })
        // A positive end width uses a decelerate factor of 2; otherwise the default factor of 1.
        // The animation lasts 500 ms.
        animatorSet?.interpolator =
            if (end > 0) DecelerateInterpolator(2f) else DecelerateInterpolator()
        animatorSet?.duration = 500
        animatorSet?.start()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        pipCard = view.findViewById(R.id.pip_app_card)
        mediaCard = view.findViewById(R.id.media_card)
        timeLayout = view.findViewById(R.id.time_layout)
        timeLayout?.setOnClickListener {
            val intent = Intent(Settings.ACTION_DATE_SETTINGS)
            ActivityUtils.startActivitySafely(it, intent)
        }
        // Registered only once the view is first resumed; LiveData then delivers the current
        // values, so fixFragment also runs right away.
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            mainModel.appId.observe(viewLifecycleOwner) {
                fixFragment()
            }
            bluetoothModel.isConnected.observe(viewLifecycleOwner) {
                fixFragment()
            }
        }
        pipAppsBtn = view.findViewById(R.id.pip_apps_button)
        pipAppsBtn?.setOnClickListener {
            // The overlay toggles only while the pip window is showing; a null overlay value
            // counts as false, so the first tap turns it on.
            if (StyleModel.pipWindowShowing.value == true) {
                val value = StyleModel.pipOverlayShowing.value
                StyleModel.pipOverlayShowing.postValue(value != true)
            }
        }
        val platform = Utils.getPropForString("sys.fyt.platform", "")

        // Blur backgrounds are only kept on the 6318 platform
        if (!platform.contains("6318")) {
            view.findViewById<ShapeBlurView>(R.id.shape_blurview_0)
                ?.visibility = View.GONE
            view.findViewById<ShapeBlurView>(R.id.shape_blurview_1)
                ?.visibility = View.GONE
            view.findViewById<ShapeBlurView>(R.id.shape_blurview_2)
                ?.visibility = View.GONE
            view.findViewById<ShapeBlurView>(R.id.shape_blurview_3)
                ?.visibility = View.GONE
        }
        // The pip card turns INVISIBLE and keeps its layout space, while the button turns GONE.
        StyleModel.pipWindowShowing.observe(viewLifecycleOwner) { b->
            if (b) {
                pipCard?.visibility = View.VISIBLE
                pipAppsBtn?.visibility = View.VISIBLE
            } else {
                pipCard?.visibility = View.INVISIBLE
                pipAppsBtn?.visibility = View.GONE
            }
        }
        // Overlay changes while the pip window is hidden are ignored, so the icon keeps its last
        // state.
        StyleModel.pipOverlayShowing.observe(viewLifecycleOwner) { b ->
            if (StyleModel.pipWindowShowing.value == true) {
                if (b) {
                    mSkinAttr.setAttr("icon_style_pip_apps_expanded",
                        R.drawable.icon_style_pip_apps_expanded)
                } else {
                    mSkinAttr.setAttr("icon_style_pip_apps", R.drawable.icon_style_pip_apps)
                }
                pipAppsBtn?.let { mSkinAttr.apply(it, this@StyleMain.mSkinCore.skinDelegate) }
            }
        }
        // Registers the attribute with the skin core so a skin change reapplies whichever icon is
        // current.
        pipAppsBtn?.let { mSkinCore.addSkinAttr(it, mSkinAttr) }
        // Registered after the views are found, since the observer reads mediaCard, pipCard and
        // timeLayout.
        StyleModel.isMediaWidgetClose.observe(viewLifecycleOwner, mediaWidgetCloseObserver)
    }

    /**
     * Showing an already added fragment only unhides it; otherwise it is added to the container.
     * Hiding a fragment that was never added does nothing.
     */
    internal fun showOrHideFragment(
        containerViewId: Int,
        fragment: Fragment,
        isShow: Boolean
    ) {
        if (isShow) {
            if (fragment.isAdded) {
                parentFragmentManager.beginTransaction().show(fragment).commit()
            } else {
                parentFragmentManager.beginTransaction().add(containerViewId, fragment).commit()
            }
        } else {
            if (fragment.isAdded) parentFragmentManager.beginTransaction().hide(fragment).commit()
        }
    }


    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    // Picks the media card for the current app id
    private fun checkCardFragment(): StyleFragment {
        // App ids 7, 1, 3 and 10 map to their own widgets; a null or any other id falls back to
        // the music widget.
        return when (mainModel.appId.value) {
            7 -> onlineWidget
            1 -> radioWidget
            3 -> btMusicWidget
            10 -> mediaWidget
            else -> musicWidget
        }
    }

    /**
     * Resolves the skin resource by its type name and sets it as the ImageView's image.
     */
    private class PipAppsSkinAttr(@DrawableRes resId: Int) : DrawableSkinAttr(resId) {

        override fun apply(target: View?, skinDelegate: SkinAttrSupport?) {
            // The target must be a non-null ImageView; any other view or null fails the cast.
            apply(target as ImageView, skinDelegate)
        }

        fun apply(target: ImageView, skinDelegate: SkinAttrSupport?) {
            var source: Drawable? = null
            // Types other than color or drawable, or a missing skin entry, leave source null.
            when (typeName) {
                "color" -> {
                    skinDelegate?.getColor(entryName, typeName)?.let {
                        source = ColorDrawable(it)
                    }
                }
                "drawable" -> {
                    skinDelegate?.getDrawable(entryName, typeName)?.let {
                        source = it
                    }
                }
            }
            // With no resolved drawable the image is left unchanged.
            source?.let { target.setImageDrawable(it) }
        }
    }
}
