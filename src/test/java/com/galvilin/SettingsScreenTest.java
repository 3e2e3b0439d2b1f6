/*
 * Starts the game over a save file written beforehand, then checks each of these in turn. Saved
 * slots read back, and the settings arrows move the volume between 0 and 5. Each level reaches the
 * speaker icon, the bars, the music player and the effect streams. Pausing the activity pauses
 * both music and effects, and a tap resumes them. Back returns to the menu and keeps the level.
 * Pool shadows SoundPool and records stream calls in static lists, which assertVolume and the
 * tests read. Tests run in name order on the shared host.
 */
package com.galvilin;

import static com.galvilin.MainMenuTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.media.MediaPlayer;
import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import app.resources.SoundPaths;

import com.IA.QSCM.FrameWork;
import com.IA.QSCM.Host;
import com.IA.QSCM.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * A later start with a save file, then the settings screen, the pause, and back to the menu, in
 * order from one start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Host.Surface.class, SettingsScreenTest.Pool.class })
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsScreenTest {
	/** The effects' stream calls, as "pause 1", "resume 1" or "volume 1 0.4". */
	@Implements(SoundPool.class)
	public static class Pool extends ShadowSoundPool {
		/**
		 * Kept in call order; assertVolume reads only the last entry, which must be the latest
		 * setVolume.
		 */
		static final List<String> calls = new CopyOnWriteArrayList<>();
		/** The sound ids played; each clip loaded gets its own id. */
		static final List<Integer> played = new CopyOnWriteArrayList<>();
		/** The stream ids stopped. */
		static final List<Integer> stopped = new CopyOnWriteArrayList<>();
		/**
		 * Ids whose load has completed; _play counts only these.
		 */
		static final Set<Integer> ready = ConcurrentHashMap.newKeySet();
		static SoundPool.OnLoadCompleteListener listener;
		/**
		 * Each load returns ++loaded, so this is both the number of loads and the id of the last
		 * clip loaded.
		 */
		static int loaded;

		@Implementation
		protected void setOnLoadCompleteListener(SoundPool.OnLoadCompleteListener listener) {
			Pool.listener = listener;
		}

		/** A load ends later, on the main thread, as on a device. */
		@Implementation
		protected int load(AssetFileDescriptor afd, int priority) {
			int soundId = ++loaded;
			// Posting to the main looper holds back completion until the looper runs, so a play
			// issued right after the load finds the id not yet ready.
			new Handler(Looper.getMainLooper()).post(() -> {
				ready.add(soundId);
				listener.onLoadComplete(null, soundId, 0);
			});
			return soundId;
		}

		/** A sound still loading plays silently: it is not counted. */
		@Implementation
		protected int _play(int soundId, float left, float right, int priority, int loop, float rate, int playerId) {
			if (ready.contains(soundId)) {
				played.add(soundId);
			}
			// Every play returns stream 1, so the game's pause, resume and volume calls for
			// effects are recorded against stream 1.
			return 1;
		}

		@Implementation
		protected void stop(int streamId) {
			stopped.add(streamId);
		}

		@Implementation
		protected void pause(int streamId) {
			calls.add("pause " + streamId);
		}

		@Implementation
		protected void resume(int streamId) {
			calls.add("resume " + streamId);
		}

		@Implementation
		protected void setVolume(int streamId, float left, float right) {
			calls.add("volume " + streamId + " " + left);
		}
	}

	private static Host host;
	private static MediaPlayer music;

	@Before
	public void start() throws Exception {
		// Slot 8 is written as 1 and every other slot as 1000 plus its index, so each slot's
		// read-back value is distinct.
		if (host == null) {
			try (DataOutputStream out = new DataOutputStream(RuntimeEnvironment.getApplication().openFileOutput("QSCM", 0))) {
				for (int i = 0; i < 21; i++) {
					out.writeInt(i == 8 ? 1 : 1000 + i);
				}
			}
			host = Host.startAtMainMenu();
		}
	}

	// Tries tiles 0 to 3 of cover_option_01, whose position steps by 70 pixels, and returns the
	// first one shown, or -1; that tile number is the icon state.
	private static int volumeIcon() {
		for (int tile = 0; tile < 4; tile++) {
			if (shows(host, R.drawable.cover_option_01, 241, 96, tile * 70 + 10, 32)) {
				return tile;
			}
		}
		return -1;
	}

	// Looks at five bar places, 40 pixels apart from x 168 at y 234, and counts those where the
	// ui_back_info background is hidden, i.e. where a bar is drawn.
	private static int bars() {
		int n = 0;
		for (int i = 0; i < 5; i++) {
			if (!shows(host, R.drawable.ui_back_info, 168 + i * 40, 234, 168 + i * 40, 234)) {
				n++;
			}
		}
		return n;
	}

	/** The level, the speaker icon, the bars, the music's and the effects' volume agree. */
	private static void assertVolume(int level, int icon) {
		// The wait lets a frame be drawn before the icon and the bars are read.
		host.pause(150);
		assertEquals(level, FrameWork.currentVolume);
		assertEquals("icon", icon, volumeIcon());
		assertEquals("bars", level, bars());
		// Music volume is the level times 0.1; level 4 gives 0.4.
		assertEquals("music", 0.1F * level, shadowOf(music).getLeftVolume(), 1e-6);
		// The same float is printed as Java formats it; level 4 gives "volume 1 0.4".
		assertEquals("effects", "volume 1 " + 0.1F * level, Pool.calls.get(Pool.calls.size() - 1));
	}

	@Test
	public void a_laterStartKeepsSavedValues() throws Exception {
		// Pool.loaded is the id of the last load here, so this also proves that no other ready
		// clip was played.
		assertEquals("the menu's clip, loaded last, plays once its load ends", Arrays.asList(Pool.loaded), Pool.played);
		// Slot by slot, the file must still hold what start wrote, and getSaveInt must return the
		// same value.
		try (DataInputStream in = new DataInputStream(host.activity.openFileInput("QSCM"))) {
			for (int i = 0; i < 21; i++) {
				int saved = i == 8 ? 1 : 1000 + i;
				assertEquals("file " + i, saved, in.readInt());
				assertEquals("read back " + i, saved, GameView.getSaveInt(i));
			}
		}
	}

	@Test
	public void b_arrowsLowerAndRaiseVolume() throws Exception {
		host.tap(266, 30);
		host.pause(150);
		// Cleared after the first tap so that only the sounds of the next tap are checked.
		Pool.played.clear();
		Pool.stopped.clear();
		host.tap(266, 118);
		List<Integer> played = new ArrayList<>(Pool.played);
		assertEquals("a tap on a menu button plays clip 14", Arrays.asList(FrameWork.getSoundId(SoundPaths.soundPaths[14])), played);
		assertEquals("playing it again stops its earlier stream, and only that", Arrays.asList(-1, 1), Pool.stopped);
		host.pause(150);
		host.tap(266, 118);
		assertTrue(host.waitFor(() -> GameView.currentScreen instanceof SettingsScreen, 2000));
		// No menu screen plays music, so a clip is started here to see the level reach it.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		// The created player is kept in music so that assertVolume and test e can read its shadow;
		// the media info gives the clip an hour's length so it does not end during the tests.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> music = player);
		FrameWork.playMusic(SoundPaths.soundPaths[0]);
		host.pause(150);
		// Bars equal the level, so the level starts at 5, shown with icon 3.
		assertEquals(3, volumeIcon());
		assertEquals(5, bars());

		// Each tap on the left arrow lowers the level one step, and each tap on the right arrow at
		// 470,200 raises it; icons map level 0 to 0, 1 and 2 to 1, 3 and 4 to 2, and 5 to 3.
		host.tap(60, 200);
		assertVolume(4, 2);
		host.save("settings-4");
		host.tap(60, 200);
		host.tap(60, 200);
		assertVolume(2, 1);
		host.tap(470, 200);
		assertVolume(3, 2);
	}

	@Test
	public void c_pressIsSeenForExactlyOneFrame() {
		// While held for 400 ms the arrow must show unpressed again, and the whole hold raises the
		// level by one step only, from 3 to 4.
		host.touch(MotionEvent.ACTION_DOWN, 470, 200);
		host.pause(400);
		assertTrue("right arrow drawn unpressed while held", shows(host, R.drawable.cover_option_02, 505, 202, 160, 42));
		host.touch(MotionEvent.ACTION_UP, 470, 200);
		assertVolume(4, 2);
	}

	@Test
	public void d_volumeStopsAt0And5() throws Exception {
		// From 4, the first tap reaches 5 and the second stays there; six taps down from 5 reach 0
		// with one tap to spare, so both bounds are hit.
		for (int i = 0; i < 2; i++) {
			host.tap(470, 200);
		}
		assertVolume(5, 3);
		for (int i = 0; i < 6; i++) {
			host.tap(60, 200);
		}
		assertVolume(0, 0);
		host.save("settings-0");
		host.tap(470, 200);
		assertVolume(1, 1);
	}

	@Test
	public void e_pauseShowsOverlayAndTapResumes() throws Exception {
		// Sampled before the pause so the overlay can be told apart, and its removal checked
		// later.
		int background = host.pixel(5, 5);
		Pool.calls.clear();
		// Runs the activity's onPause as the system would, which is expected to set
		// GameView.paused and pause music and effects.
		new Instrumentation().callActivityOnPause(host.activity);
		assertTrue(GameView.paused);
		host.pause(200);
		assertNotEquals("overlay", background, host.pixel(5, 5));
		host.save("pause");
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(music).getState());
		assertTrue(Pool.calls.contains("pause 1"));

		// A tap while paused resumes the game and stays on the settings screen.
		host.tap(266, 30);
		assertTrue(host.waitFor(() -> !GameView.paused, 2000));
		host.pause(150);
		assertEquals(background, host.pixel(5, 5));
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(music).getState());
		assertTrue(Pool.calls.contains("resume 1"));
		assertTrue(GameView.currentScreen instanceof SettingsScreen);
	}

	@Test
	public void f_backReturnsToMenu() {
		// Back leaves the settings screen for the menu, not the app, and the level of 1 set in
		// test d survives the return.
		host.tap(510, 305);
		assertTrue(host.waitFor(() -> GameView.currentScreen instanceof MainMenuScreen, 2000));
		assertEquals(1, FrameWork.currentVolume);
		assertFalse(host.exited());
	}
}
