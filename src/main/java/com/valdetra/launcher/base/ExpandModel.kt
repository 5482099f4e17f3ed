/*
 * close undoes expand; StyleFragment shows its expand button again.
 */
package com.valdetra.launcher.base

interface ExpandModel {
    fun close()
}
