// Stand-in for the media app's player service (a host these machines lack): one stand-in player per
// service name, playing the queue that a try or test puts in; a stream connects for a second first.
package com.valdetra.media.service;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.valdetra.media.entities.MediaSource;
import com.valdetra.media.entities.RadioSource;
import com.valdetra.media.player.IPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MediaPresenter {
    public interface OnPlayStateChangedListener {
        void onChanged(boolean isPlaying, MediaSource song);
    }

    public interface OnPlayProgressChangedListener {
        void onChanged(int progress, int duration);
    }

    public static final int ONLINE_CONNECTING = 1;
    private static final Map<String, Player> PLAYERS = new HashMap<>();
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private static final class Player {
        final List<MediaSource> queue = new ArrayList<>();
        final Set<OnPlayStateChangedListener> stateListeners = new LinkedHashSet<>();
        final Set<OnPlayProgressChangedListener> progressListeners = new LinkedHashSet<>();
        final Set<IPlayer.OnlineCallback> onlineCallbacks = new LinkedHashSet<>();
        int index;
        int duration;
        boolean playing;
        int onlineState;
        long position;
        long since;
        final Runnable tick = new Runnable() {
            @Override
            public void run() {
                for (OnPlayProgressChangedListener l : new ArrayList<>(progressListeners)) {
                    l.onChanged((int) position(), duration);
                }
                HANDLER.postDelayed(this, 1000);
            }
        };
        final Runnable connected = () -> setOnlineState(0);

        long position() {
            long now = playing ? position + SystemClock.uptimeMillis() - since : position;
            return duration > 0 ? Math.min(now, duration) : now;
        }

        MediaSource song() {
            return index < queue.size() ? queue.get(index) : null;
        }

        void setOnlineState(int state) {
            onlineState = state;
            RadioSource source = song() instanceof RadioSource ? (RadioSource) song() : null;
            for (IPlayer.OnlineCallback c : new ArrayList<>(onlineCallbacks)) c.onlineChanged(source, state);
        }

        void changed() {
            for (OnPlayStateChangedListener l : new ArrayList<>(stateListeners)) l.onChanged(playing, song());
        }
    }

    private final Player player;

    public MediaPresenter(Context context, String serviceClassName, View playView, View nextView, View prevView) {
        player = PLAYERS.computeIfAbsent(serviceClassName, name -> new Player());
        if (playView != null) playView.setOnClickListener(v -> playPause());
        if (nextView != null) nextView.setOnClickListener(v -> skip(1));
        if (prevView != null) prevView.setOnClickListener(v -> skip(-1));
    }

    /** What a try or test puts in to play: the player starts paused at the first song. */
    public void setQueue(List<? extends MediaSource> songs) {
        player.queue.clear();
        player.queue.addAll(songs);
        player.playing = false;
        select(0);
    }

    public void playPause() {
        if (player.song() == null) return;
        player.position = player.position();
        player.since = SystemClock.uptimeMillis();
        player.playing = !player.playing;
        HANDLER.removeCallbacks(player.connected);
        if (player.playing && player.song() instanceof RadioSource) {
            player.setOnlineState(ONLINE_CONNECTING);
            HANDLER.postDelayed(player.connected, 1000);
        } else if (player.onlineState != 0) {
            player.setOnlineState(0);
        }
        player.changed();
    }

    private void skip(int by) {
        if (player.queue.isEmpty()) return;
        select(Math.floorMod(player.index + by, player.queue.size()));
    }

    private void select(int index) {
        player.index = index;
        player.position = 0;
        player.since = SystemClock.uptimeMillis();
        player.duration = durationOf(player.song());
        player.changed();
    }

    private static int durationOf(MediaSource song) {
        if (song == null || song.getPath() == null) return 0;
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(song.getPath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Integer.parseInt(duration);
        } catch (RuntimeException | IOException e) {
            return 0;
        }
    }

    public boolean isPlaying() {
        return player.playing;
    }

    public MediaSource getPlayingSong() {
        return player.song();
    }

    public int getOnlineState() {
        return player.onlineState;
    }

    public void enablePlayProgress(boolean enable) {
        HANDLER.removeCallbacks(player.tick);
        if (enable) HANDLER.post(player.tick);
    }

    public void registerOnPlayStateChangedListener(OnPlayStateChangedListener listener) {
        player.stateListeners.add(listener);
    }

    public void unregisterOnPlayStateChangedListener(OnPlayStateChangedListener listener) {
        player.stateListeners.remove(listener);
    }

    public void registerOnPlayProgressChangedListener(OnPlayProgressChangedListener listener) {
        player.progressListeners.add(listener);
    }

    public void unregisterOnPlayProgressChangedListener(OnPlayProgressChangedListener listener) {
        player.progressListeners.remove(listener);
    }

    public void registerOnlineCallback(IPlayer.OnlineCallback callback) {
        player.onlineCallbacks.add(callback);
    }

    public void unregisterOnlineCallback(IPlayer.OnlineCallback callback) {
        player.onlineCallbacks.remove(callback);
    }
}
