/*
 * The active session's package and whether it has a launch intent.
 */
package com.valdetra.launcher.media

class MediaApp(val packageName: String, val isValid: Boolean)
