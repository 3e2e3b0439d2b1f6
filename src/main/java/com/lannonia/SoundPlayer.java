/*
 * Plays asset sounds through one SoundPool and tracks, per sound id, the stream of its latest
 * play. getSoundId loads a path once and caches path to sound id. play either restarts a loaded
 * sound, stopping its previous stream, or queues the request in pendingPlays until onLoadComplete
 * reports the load and plays it then. setVolume, pauseAll, resumeAll and stopAll walk the
 * sound-to-stream map and act on each recorded stream. release frees the pool and calls init,
 * which builds a fresh pool, empty maps and half volume, so the player stays usable afterward.
 */
package com.lannonia;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class SoundPlayer implements SoundPool.OnLoadCompleteListener {
	/**
	 * Volume for both channels, kept within 0 to 1 by setVolume and used for every play.
	 */
	private float volumeLeft, volumeRight;
	private Context context;
	private SoundPool soundPool;
	/**
	 * Sound id to the stream id of its latest play, or -1 until the sound has been played.
	 */
	private HashMap streamIdsBySound;
	/**
	 * Asset path to the sound id the pool returned when loading it.
	 */
	private HashMap loadedSounds;
	/**
	 * Maps a sound id still loading to the looping flag it is to be played with once loaded.
	 */
	private HashMap pendingPlays;

	private final int noStreamId = -1;
	private final int noSoundId = -1;

	public SoundPlayer(Context context) {
		this.context = context;
		init();
	}

	public final void pauseAll() {
		setPaused(true);
	}

	public final void setVolume(float volume) {
		// Clamps to 0..1 before storing, so 1.5 becomes 1.0 and -0.2 becomes 0.0.
		if (volume < 0.0F)
			volume = 0.0F;
		if (volume > 1.0F)
			volume = 1.0F;
		volumeLeft = volume;
		volumeRight = volume;
		// Pushes the new volume to each stream recorded in the map.
		Iterator iterator = streamIdsBySound.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			soundPool.setVolume(((Integer) entry.getValue())
					.intValue(), volumeLeft, volumeRight);
		}
		return;
	}

	public final void resumeAll() {
		setPaused(false);
	}

	public final void stopAll() {
		Iterator iterator = streamIdsBySound.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			int soundId = ((Integer) entry.getKey()).intValue();
			Integer streamId = (Integer) streamIdsBySound.get(soundId);
			if ((streamId == null) || (streamId.intValue() == noStreamId))
				continue;
			soundPool.stop(streamId.intValue());
			loadedSounds.remove(Integer.valueOf(soundId));
		}

		return;
	}

	public final void release() {
		soundPool.release();
		loadedSounds.clear();
		streamIdsBySound.clear();
		// init builds a new pool, clears pending plays and resets volume to half, so the player
		// can be used again.
		init();
	}

	private void setPaused(boolean pause) {
		Iterator iterator = streamIdsBySound.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			int soundId = ((Integer) entry.getKey()).intValue();
			if (pause) {
				Integer streamId = (Integer) streamIdsBySound.get(soundId);
				// Sounds loaded but never played still hold -1 and are skipped.
				if ((streamId != null) && (streamId.intValue() != noStreamId)) {
					soundPool.pause(streamId.intValue());
					loadedSounds.remove(Integer.valueOf(soundId));
				}
			} else {
				Integer streamId = (Integer) streamIdsBySound.get(soundId);
				if ((streamId != null) && (streamId.intValue() != noStreamId)) {
					soundPool.resume(streamId.intValue());
					loadedSounds.remove(Integer.valueOf(soundId));
				}
			}
		}

		return;
	}

	/**
	 * 返回声音id ，并且将路径，和 id存入loadedSounds
	 */
	public final int getSoundId(String path) {
		System.out.println("The path is " + path);
		if (this.loadedSounds.get(path) != null) {
			return (Integer) this.loadedSounds.get(path);
		} else {
			int soundId = loadSound(path);
			// Only a successful load is cached, so a failed path is tried again on the next call.
			if (soundId != noSoundId) {
				this.streamIdsBySound.put(soundId, noStreamId);
				this.loadedSounds.put(path, soundId);
			}
			return soundId;
		}
	}

	/**
	 * Loops forever when looping is set, otherwise plays once, at priority 1 and normal rate. An
	 * unloaded path is loaded and played once its load completes. Returns the sound id, not the
	 * stream id, and -1 when the load fails.
	 */
	public final synchronized int play(String path, boolean looping) {
		Integer soundId = (Integer) this.loadedSounds.get(path);
		if (soundId != null) {
			// Stops the sound's last recorded stream first, so repeated play calls restart the
			// sound rather than layering copies.
			this.soundPool.stop((Integer) this.streamIdsBySound.get(soundId));
			int streamId = this.soundPool.play(soundId, this.volumeLeft,
					this.volumeRight, 1, (looping ? -1 : 0), 1.0F);
			this.streamIdsBySound.put(soundId, streamId);
		} else {
			soundId = getSoundId(path);
			if (soundId == noSoundId) {
				return noSoundId;
			}
			this.pendingPlays.put(soundId, looping);
		}
		return soundId;
	}

	@Override
	public synchronized void onLoadComplete(SoundPool pool, int soundId, int status) {
		// Removing the entry makes each queued play fire at most once. A failed load (nonzero
		// status) drops the request, and sounds loaded through getSoundId alone have no entry and
		// stay silent.
		Boolean looping = (Boolean) this.pendingPlays.remove(soundId);
		if (looping != null && status == 0) {
			int streamId = this.soundPool.play(soundId, this.volumeLeft,
					this.volumeRight, 1, (looping ? -1 : 0), 1.0F);
			this.streamIdsBySound.put(soundId, streamId);
		}
	}

	private int loadSound(String path) {
		int soundId = noSoundId;
		try {
			AssetFileDescriptor afd = context.getAssets().openFd(path);
			soundId = soundPool.load(afd, 0);
			afd.close();
		} catch (Exception ex) {
			Log.e("Cocos2dxSound", "error: " + ex.getMessage(), ex);
		}
		return soundId;
	}

	private void init() {
		this.streamIdsBySound = new HashMap();
		// Allows up to 13 simultaneous streams on the music stream. Volume starts at half.
		this.soundPool = new SoundPool(13, AudioManager.STREAM_MUSIC, 5);
		this.soundPool.setOnLoadCompleteListener(this);
		this.pendingPlays = new HashMap();
		this.loadedSounds = new HashMap();
		this.volumeLeft = 0.5F;
		this.volumeRight = 0.5F;
	}
}
