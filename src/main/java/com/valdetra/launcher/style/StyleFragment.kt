/*
 * Base for media cards that toggles the media_expand view through the CardModel and ExpandModel
 * calls. Before the view exists, or after it is gone, both calls do nothing.
 */
package com.valdetra.launcher.style

import android.view.View

import androidx.annotation.LayoutRes

import com.valdetra.launcher.R
import com.valdetra.launcher.base.CardModel
import com.valdetra.launcher.base.ExpandModel

import syu.base.BaseFragment

/**
 * The base of every media card. While the media widget is open wide, the card's own expand button
 * hides.
 */
open class StyleFragment(@LayoutRes layoutId: Int) : BaseFragment(layoutId), CardModel, ExpandModel {
    override fun expand() {
        view?.findViewById<View>(R.id.media_expand)?.visibility = View.GONE
    }

    override fun close() {
        view?.findViewById<View>(R.id.media_expand)?.visibility = View.VISIBLE
    }
}
