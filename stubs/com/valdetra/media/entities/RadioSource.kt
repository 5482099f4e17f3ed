// Stand-in for the media app's library (com.valdetra.media): a radio station, by its stream path.
package com.valdetra.media.entities

class RadioSource(
    path: String?,
    val title: String?,
    val country: String?,
    val local: String?,
    val type: String?,
) : MediaSource(path, title, null)
