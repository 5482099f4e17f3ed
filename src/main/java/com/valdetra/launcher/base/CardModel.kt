/*
 * Cards implement expand; StyleFragment hides its expand button there.
 */
package com.valdetra.launcher.base

interface CardModel {
    fun expand()
}
