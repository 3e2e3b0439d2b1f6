package com.lannonia;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

/**
 * Plays one music clip at a time from an asset path, looping. Every call is quiet when nothing
 * plays.
 */
public final class SoundManager {
	private Context context;
	private MediaPlayer mediaPlayer;
	private float volume = 0.5F;

	public SoundManager(Context context) {
		this.context = context;
	}

	/**
	 * Stops the clip playing, if any, and loops the one at the asset path. A clip that fails to
	 * open is only logged.
	 */
	public final void play(String path) {
		stop();
		try {
			AssetFileDescriptor afd = context.getAssets().openFd(path);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			mediaPlayer.setLooping(true);
			mediaPlayer.setVolume(volume, volume);
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
			release();
		}
	}

	public final void pause() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	public final void resume() {
		if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
			mediaPlayer.start();
		}
	}

	public final void stop() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			release();
		}
	}

	/**
	 * Kept for the next clip when nothing plays.
	 */
	public final void setVolume(float volume) {
		this.volume = volume;
		if (mediaPlayer != null) {
			mediaPlayer.setVolume(volume, volume);
		}
	}

	public final void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
