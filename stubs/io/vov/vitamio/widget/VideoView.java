// Stand-in for Vitamio's VideoView (io.vov.vitamio.widget), which no registry serves: the
// platform's android.widget.VideoView with Vitamio's listeners. A "cache:<file>:<url>" URI
// (Vitamio's play-and-cache form) plays url and, beside the platform player, which cannot save
// what it streams, fetches url into file (whole, or not at all).
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;

import io.vov.vitamio.MediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class VideoView extends android.widget.VideoView {
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;
    private MediaPlayer.OnInfoListener onInfoListener;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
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
                save(uri.toString(), new File(rest.substring(0, sep)));
            }
        }
        super.setVideoURI(uri);
    }

    private static void save(final String url, final File cache) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File part = new File(cache.getPath() + ".part");
                try {
                    // This is a second connection of its own, so the stream is downloaded twice,
                    // whereas Vitamio saves the bytes its player reads.
                    InputStream in = new URL(url).openStream();
                    OutputStream out = new FileOutputStream(part);
                    try {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    if (!part.renameTo(cache)) {
                        throw new IOException("cannot rename " + part + " to " + cache);
                    }
                } catch (IOException e) {
                    Log.w("VideoView", "caching " + url + " failed", e);
                    part.delete();
                }
            }
        }).start();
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
