// Stand-in for the media app's library (com.valdetra.media): the tag value of an unknown field.
package com.valdetra.media

object MediaFiles {
    const val UNKNOWN = "<unknown>"
}
