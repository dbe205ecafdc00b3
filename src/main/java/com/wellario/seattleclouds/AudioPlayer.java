package com.wellario.seattleclouds;

import android.media.MediaPlayer;

/**
 * A media player of the app whose stop() is safe on a player that never played.
 */
public class AudioPlayer extends MediaPlayer {

	@Override
	public void stop() {
		if (isPlaying()) {
			super.stop();
		}
	}
}
