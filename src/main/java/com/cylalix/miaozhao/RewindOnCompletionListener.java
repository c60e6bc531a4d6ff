package com.cylalix.miaozhao;

import android.media.MediaPlayer;

/**
 * Rewinds the player to the start when playback has finished.
 */
class RewindOnCompletionListener implements MediaPlayer.OnCompletionListener {
	
	final MipcaActivityCapture capture;

	RewindOnCompletionListener(MipcaActivityCapture capture) {
		this.capture = capture;
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		// Only seeks and never restarts playback, so the next start() plays from the beginning.
		player.seekTo(0);
	}
}
