/*
 * Plays one dynamic's video with the Vitamio player and caches it in a file in the external cache
 * directory. The file is named after the URL's last path segment. When that file already holds
 * data it is played locally; otherwise a cache: URI streams the URL while writing to the file.
 * Buffering events pause playback and show the spinner, download rate and buffer percentage until
 * buffering ends.
 */
package com.jm.jy.actvity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jm.jy.R;
import com.jm.jy.base.NtsBaseActivity;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.io.File;
import java.io.IOException;

public class ManagerDynamicVideoActivity extends NtsBaseActivity {

	private Uri uri;
	private VideoView mVideoView;
	private TextView downloadRateView, loadRateView;
	private ProgressBar pb;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the Vitamio libraries are not ready, the activity closes before any layout is set.
		if (!LibsChecker.checkVitamioLibs(this)) {
			finish();
			return;
		}
		setContentView(R.layout.manager_dynamic_videobuffer);

		Back_Finsh();

		mVideoView = (VideoView) findViewById(R.id.buffer);
		pb = (ProgressBar) findViewById(R.id.probar);

		downloadRateView = (TextView) findViewById(R.id.download_rate);
		loadRateView = (TextView) findViewById(R.id.load_rate);

		String videoUrl = getIntent().getStringExtra(
				"manager_videoPath");

		Log.d("path", String.valueOf(videoUrl));

		if (TextUtils.isEmpty(videoUrl)) {

			Toast.makeText(ManagerDynamicVideoActivity.this, "视频路径为空",
					Toast.LENGTH_LONG).show();

		} else {



			// For a URL ending in /v/clip.mp4 the cache file is clip.mp4, so two videos with the
			// same file name share one cache file.
			File videoCache = new File(getExternalCacheDir(), videoUrl
					.substring(videoUrl.lastIndexOf("/") + 1));

			// A newly created file is empty, so the length check below reads 0 and the streaming
			// branch is taken.
			if (!videoCache.exists()) {
				try {
					videoCache.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (videoCache.length() > 0) { // 如果本地有缓存 直接播放本地的
				mVideoView.setVideoPath(videoCache.getAbsolutePath());
			} else {

				uri = Uri.parse(videoUrl);
				// The URI has the form cache:<local path>:<original URL>.
				uri = Uri.parse("cache:" + videoCache.getAbsolutePath() + ":"
						+ uri);
				mVideoView.setVideoURI(uri); // 从网络获取数据并写入缓存文件
			}

			// 512 * 1024 = 524288 bytes.
			mVideoView.setBufferSize(512 * 1024); // 设置视频缓存512k
			mVideoView.setMediaController(new MediaController(this));
			mVideoView.requestFocus();
			mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
				@Override
				public boolean onInfo(MediaPlayer mp, int what, int extra) {
					switch (what) {
					case MediaPlayer.MEDIA_INFO_BUFFERING_START:
						// Pauses only if playing, so buffering before the first frame just waits.
						if (mVideoView.isPlaying()) {
							mVideoView.pause(); // 开始缓存，暂停播放
							pb.setVisibility(View.VISIBLE);
							downloadRateView.setText("");
							loadRateView.setText("");
							downloadRateView.setVisibility(View.VISIBLE);
							loadRateView.setVisibility(View.VISIBLE);

						}
						break;
					case MediaPlayer.MEDIA_INFO_BUFFERING_END:
						// Playback resumes on every buffering end, and the buffering views are
						// hidden.
						mVideoView.start();
						pb.setVisibility(View.GONE);
						downloadRateView.setVisibility(View.GONE);
						loadRateView.setVisibility(View.GONE);
						break;
					case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
						// extra carries the rate, shown for example as 120kb/s.
						downloadRateView.setText("" + extra + "kb/s" + "  ");
						break;
					}
					// Returning true marks every info event as handled.
					return true;
				}
			});

			mVideoView.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
				@Override
				public void onBufferingUpdate(MediaPlayer mp, int percent) {
					loadRateView.setText(percent + "%");
				}
			});

			mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mediaPlayer) {
					mediaPlayer.setPlaybackSpeed(1.0f);
				}
			});
		}
	}

}
