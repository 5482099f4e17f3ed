// Stand-in for the platform library's activity helpers (com.valdetra.utils).
package com.valdetra.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.view.View

object ActivityUtils {
    /** Starts the intent; when nothing handles it, nothing else happens. */
    @JvmStatic
    fun startActivitySafely(context: Context, intent: Intent) {
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
        }
    }

    /** Starts the app's launch activity, if the app is installed. */
    @JvmStatic
    fun startActivitySafely(context: Context, packageName: String) {
        context.packageManager.getLaunchIntentForPackage(packageName)?.let { startActivitySafely(context, it) }
    }

    @JvmStatic
    fun startActivitySafely(view: View, intent: Intent) = startActivitySafely(view.context, intent)
}
