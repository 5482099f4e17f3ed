// Stand-in for the media app's library (com.valdetra.media): the player's online stream callback.
package com.valdetra.media.player

import com.valdetra.media.entities.RadioSource

interface IPlayer {
    interface OnlineCallback {
        fun onlineChanged(source: RadioSource?, state: Int)
    }
}
