// Stand-in for the platform library's base application (syu.base): one ViewModel store for the app.
package syu.base

import android.app.Application
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

open class BaseApp : Application(), ViewModelStoreOwner {
    override val viewModelStore = ViewModelStore()

    /** Each model class has one shared instance in the application's store. */
    fun getViewModelProvider() = ViewModelProvider(this)
}
