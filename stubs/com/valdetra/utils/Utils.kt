// Stand-in for the platform library's helpers (com.valdetra.utils): Android system properties.
package com.valdetra.utils

object Utils {
    private fun getProp(key: String): String? = try {
        Class.forName("android.os.SystemProperties")
            .getMethod("get", String::class.java).invoke(null, key) as String?
    } catch (e: ReflectiveOperationException) {
        null
    }

    @JvmStatic
    fun getPropForInt(key: String, def: Int): Int = getProp(key)?.toIntOrNull() ?: def

    @JvmStatic
    fun getPropForString(key: String, def: String): String = getProp(key)?.ifEmpty { null } ?: def
}
