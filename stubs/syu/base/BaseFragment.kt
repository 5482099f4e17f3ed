// Stand-in for the platform library's base fragment (syu.base): only the members the launcher calls.
package syu.base

import android.os.Handler
import android.os.Looper
import androidx.annotation.AnimRes
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

open class BaseFragment(@LayoutRes layoutId: Int) : Fragment(layoutId) {
    val mh: Handler? = Handler(Looper.getMainLooper())

    /** The fragment with [tag] when one is given, else the one in [containerId]. */
    fun currentShowFragment(tag: String?, fm: FragmentManager, containerId: Int): Fragment? =
        if (tag != null) fm.findFragmentByTag(tag) else fm.findFragmentById(containerId)

    fun replaceContent(containerId: Int, fragment: Fragment, @AnimRes enterAnim: Int, @AnimRes exitAnim: Int) {
        if (childFragmentManager.findFragmentById(containerId) === fragment) return
        childFragmentManager.beginTransaction()
            .setCustomAnimations(enterAnim, exitAnim)
            .replace(containerId, fragment)
            .commit()
    }
}
