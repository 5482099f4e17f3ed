package com.valdetra.launcher.style

import androidx.lifecycle.MutableLiveData

import com.valdetra.launcher.LauncherApplication
import com.valdetra.manger.module.bt.BluetoothModel
import com.valdetra.manger.module.main.MainModel

import qin.skin.SkinCore

/** The state that the home panel and the main screen share. */
object StyleModel {
    @JvmField
    val isMediaWidgetClose = MutableLiveData(false)
    val pipWindowShowing = MutableLiveData(false)
    /** Unset until the first tap; null reads as false. */
    val pipOverlayShowing = MutableLiveData<Boolean>()

    /** The hotseat cards' form of [isMediaWidgetClose]. */
    fun isMediaWidgetClose() = isMediaWidgetClose
}

fun createMainModel(): MainModel =
    LauncherApplication.me.getViewModelProvider().get(MainModel::class.java)

fun createBluetoothModel(): BluetoothModel =
    LauncherApplication.me.getViewModelProvider().get(BluetoothModel::class.java)

fun createSkinCore(): SkinCore = SkinCore.skinCore()
