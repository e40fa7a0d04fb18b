// Stand-in for Vitamio's VideoView (io.vov.vitamio.widget), which no registry serves: the
// platform's android.widget.VideoView with Vitamio's listeners. A "cache:<file>:<url>" URI
// (Vitamio's play-and-cache form) plays url.
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends android.widget.VideoView {
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;
    private MediaPlayer.OnInfoListener onInfoListener;

    public VideoView(Context context) {
        super(context);
        listen();
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listen();
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        listen();
    }

    private void listen() {
        super.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(android.media.MediaPlayer mp) {
                final MediaPlayer player = new MediaPlayer(mp);
                mp.setOnBufferingUpdateListener(new android.media.MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(android.media.MediaPlayer m, int percent) {
                        if (onBufferingUpdateListener != null) {
                            onBufferingUpdateListener.onBufferingUpdate(player, percent);
                        }
                    }
                });
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(player);
                }
            }
        });
        super.setOnInfoListener(new android.media.MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
                return onInfoListener != null && onInfoListener.onInfo(new MediaPlayer(mp), what, extra);
            }
        });
    }

    @Override
    public void setVideoURI(Uri uri) {
        String s = uri == null ? null : uri.toString();
        if (s != null && s.startsWith("cache:")) {
            String rest = s.substring("cache:".length());
            int sep = rest.indexOf(':');
            if (sep >= 0) {
                uri = Uri.parse(rest.substring(sep + 1));
            }
        }
        super.setVideoURI(uri);
    }

    /**
     * The platform player sizes its own buffer, so the size asked for is not used.
     */
    public void setBufferSize(int bufSize) {
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
        onBufferingUpdateListener = l;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
        onInfoListener = l;
    }
}
