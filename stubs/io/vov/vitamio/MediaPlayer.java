package io.vov.vitamio;

import android.media.PlaybackParams;

/**
 * Stand-in for Vitamio's MediaPlayer, handing on to the Android MediaPlayer it wraps.
 */
public class MediaPlayer {

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	private final android.media.MediaPlayer mPlayer;

	public MediaPlayer(android.media.MediaPlayer player) {
		mPlayer = player;
	}

	public void setPlaybackSpeed(float speed) {
		mPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
	}
}
