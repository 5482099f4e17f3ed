package com.valdetra.launcher.style

import com.valdetra.launcher.R

import syu.base.BaseFragment
import syu.base.PipWindow

/** The picture-in-picture area of the main screen. */
class StyleEmbeddedWindow : BaseFragment(R.layout.auto_style_embedded_window), PipWindow
