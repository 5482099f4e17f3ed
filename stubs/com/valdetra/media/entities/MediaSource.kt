// Stand-in for the media app's library (com.valdetra.media): a song, by its file path.
package com.valdetra.media.entities

open class MediaSource(val path: String?, val displayName: String?, val artist: String?)
