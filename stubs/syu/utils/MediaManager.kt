// Stand-in for the platform library's media focus manager (syu.utils): only the factory the launcher calls.
package syu.utils

import android.content.Context

class MediaManager private constructor(val context: Context, val name: String) {
    companion object {
        @JvmStatic
        fun createManager(context: Context, name: String) = MediaManager(context.applicationContext, name)
    }
}
