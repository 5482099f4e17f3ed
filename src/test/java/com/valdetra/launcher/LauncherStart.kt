/*
 * Debug test that starts MainActivity without LauncherCase's resets, lets a second of main-looper
 * work run and prints the content view as an indented tree.
 */
package com.valdetra.launcher

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The start: Robolectric hosts MainActivity and the screen is printed as a tree of its views. */
@RunWith(RobolectricTestRunner::class)
class LauncherStart {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        println(tree(activity.findViewById(android.R.id.content)!!, ""))
    }

    private fun tree(view: View, indent: String): String {
        // Views without a positive id print an empty name.
        val id = if (view.id > 0) view.resources.getResourceEntryName(view.id) else ""
        // TextViews show their text; other views show their content description, or else empty
        // quotes.
        val text = (view as? TextView)?.text ?: view.contentDescription ?: ""
        val visibility = when (view.visibility) {
            View.VISIBLE -> "visible"
            View.INVISIBLE -> "invisible"
            else -> "gone"
        }
        // Each line reads like: TextView media_title "Music" visible.
        val line = "$indent${view.javaClass.simpleName} $id \"$text\" $visibility\n"
        // Children of a non-visible group are left out, and each level indents two more spaces.
        if (view !is ViewGroup || view.visibility != View.VISIBLE) return line
        return line + (0 until view.childCount).joinToString("") { tree(view.getChildAt(it), "$indent  ") }
    }
}
