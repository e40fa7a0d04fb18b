// Stand-in for Vitamio's MediaPlayer (io.vov.vitamio), which no registry serves: wraps the
// platform's android.media.MediaPlayer that android.widget.VideoView plays with.
package io.vov.vitamio;

import android.media.PlaybackParams;
import android.os.Build;

public class MediaPlayer {
    public static final int MEDIA_INFO_BUFFERING_START = 701;
    public static final int MEDIA_INFO_BUFFERING_END = 702;
    public static final int MEDIA_INFO_DOWNLOAD_RATE_CHANGED = 901;

    private final android.media.MediaPlayer player;

    public MediaPlayer(android.media.MediaPlayer player) {
        this.player = player;
    }

    /**
     * 1.0 is normal speed.
     */
    public void setPlaybackSpeed(float speed) {
        // Below API 23 the requested speed is ignored, whereas Vitamio's player changes speed on
        // any version.
        if (Build.VERSION.SDK_INT >= 23) {
            PlaybackParams params = player.getPlaybackParams();
            player.setPlaybackParams(params.setSpeed(speed));
        }
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }
}
