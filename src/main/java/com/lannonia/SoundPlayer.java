package com.lannonia;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class SoundPlayer implements SoundPool.OnLoadCompleteListener {
	private float volumeLeft, volumeRight;
	private Context context;
	private SoundPool soundPool;
	/**
	 * Maps sound id to its latest stream id, which is -1 until played.
	 */
	private HashMap playIdsByResource;
	/**
	 * Maps asset path to sound id.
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

	/**
	 * Volume is clamped to 0..1 and applied to both channels of every known stream.
	 */
	public final void setVolume(float volume) {
		if (volume < 0.0F)
			volume = 0.0F;
		if (volume > 1.0F)
			volume = 1.0F;
		volumeLeft = volume;
		volumeRight = volume;
		Iterator iterator = playIdsByResource.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry integerIntegerEntry = (Map.Entry) iterator.next();
			soundPool.setVolume(((Integer) integerIntegerEntry.getValue())
					.intValue(), volumeLeft, volumeRight);
		}
		return;
	}

	public final void resumeAll() {
		setPaused(false);
	}

	public final void stopAll() {
		Iterator iterator = playIdsByResource.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry integerIntegerEntry = (Map.Entry) iterator.next();
			int resId = ((Integer) integerIntegerEntry.getKey()).intValue();
			Integer streamId = (Integer) playIdsByResource.get(resId);
			if ((streamId == null) || (streamId.intValue() == noStreamId))
				continue;
			soundPool.stop(streamId.intValue());
			loadedSounds.remove(Integer.valueOf(resId));
		}

		return;
	}

	/**
	 * The pool is rebuilt after release, so the player stays usable.
	 */
	public final void release() {
		soundPool.release();
		loadedSounds.clear();
		playIdsByResource.clear();
		init();
	}

	private void setPaused(boolean flag) {
		Iterator iterator = playIdsByResource.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry integerIntegerEntry = (Map.Entry) iterator.next();
			int i = ((Integer) integerIntegerEntry.getKey()).intValue();
			if (flag) {
				Integer streamId = (Integer) playIdsByResource.get(i);
				if ((streamId != null) && (streamId.intValue() != noStreamId)) {
					soundPool.pause(streamId.intValue());
					loadedSounds.remove(Integer.valueOf(i));
				}
			} else {
				Integer streamId = (Integer) playIdsByResource.get(i);
				if ((streamId != null) && (streamId.intValue() != noStreamId)) {
					soundPool.resume(streamId.intValue());
					loadedSounds.remove(Integer.valueOf(i));
				}
			}
		}

		return;
	}

	/**
	 * 返回声音id ，并且将路径，和 id存入loadedSounds
	 */
	public final int getSoundId(String resId) {
		System.out.println("The path is " + resId);
		if (this.loadedSounds.get(resId) != null) {
			return (Integer) this.loadedSounds.get(resId);
		} else {
			int soundId = loadSound(resId);
			if (soundId != noSoundId) {
				this.playIdsByResource.put(soundId, noStreamId);
				this.loadedSounds.put(resId, soundId);
			}
			return soundId;
		}
	}

	/**
	 * Loops forever when looping is set, otherwise plays once, at priority 1 and normal rate. An
	 * unloaded path is loaded and played once its load completes. Returns the sound id, not the
	 * stream id, and -1 when the load fails.
	 */
	public final synchronized int play(String resId, boolean looping) {
		Integer soundId = (Integer) this.loadedSounds.get(resId);
		if (soundId != null) {
			this.soundPool.stop((Integer) this.playIdsByResource.get(soundId));
			int streamId = this.soundPool.play(soundId, this.volumeLeft,
					this.volumeRight, 1, (looping ? -1 : 0), 1.0F);
			this.playIdsByResource.put(soundId, streamId);
		} else {
			soundId = getSoundId(resId);
			if (soundId == noSoundId) {
				return -1;
			}
			this.pendingPlays.put(soundId, looping);
		}
		return soundId;
	}

	@Override
	public synchronized void onLoadComplete(SoundPool pool, int soundId, int status) {
		Boolean looping = (Boolean) this.pendingPlays.remove(soundId);
		if (looping != null && status == 0) {
			int streamId = this.soundPool.play(soundId, this.volumeLeft,
					this.volumeRight, 1, (looping ? -1 : 0), 1.0F);
			this.playIdsByResource.put(soundId, streamId);
		}
	}

	private int loadSound(String path) {
		int soundId = -1;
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
		this.playIdsByResource = new HashMap();
		// Allows up to 13 simultaneous streams on stream type 3. Volume starts at half.
		this.soundPool = new SoundPool(13, 3, 5);
		this.soundPool.setOnLoadCompleteListener(this);
		this.pendingPlays = new HashMap();
		this.loadedSounds = new HashMap();
		this.volumeLeft = 0.5F;
		this.volumeRight = 0.5F;
	}
}
