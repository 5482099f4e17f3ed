/*
 * Holds the picture-in-picture window, null until one is assigned.
 */
package com.valdetra.launcher

import syu.base.PipWindow

class LauncherModel {
    var pipWindow: PipWindow? = null
}
