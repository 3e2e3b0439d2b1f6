package com.galvilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.IA.QSCM.Host;
import com.IA.QSCM.R;

import java.io.DataOutputStream;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The level select of a new user, from one start: only 1-1 open, a locked plate's message, back to
 * the main menu, and 1-1 started through its chapter and story. (The shop icon: StageTest.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Surface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelSelectTest {
	/** The plates' colours: selected, locked, open. */
	static final int SELECTED = 0xFF3D6FB6, LOCKED = 0xFF3C3C3C, OPEN = 0xFFE65100;

	private static Host host;

	@Before
	public void start() {
		if (host == null) {
			host = Host.startAtMainMenu();
			openLevelSelect(host);
		}
	}

	/** From the main menu's cover: the cover, then Start. */
	static void openLevelSelect(Host host) {
		host.tap(266, 160);
		host.pause(150);
		host.tap(266, 76);
		assertTrue("level select", host.waitFor(() -> GameView.currentScreen instanceof GameScreen
				&& GameView.currentScreenIndex == 6 && !GameView.loading, 10000));
		host.pause(200);
	}

	/** The colour of plate n (row by row, four a row). */
	static int plate(Host host, int n) {
		return host.pixel(26 + n % 4 * 126 + 5, 58 + n / 4 * 74 + 28);
	}

	/** A save file of a user who has cleared levels up to progress; paid is save slot 15. */
	static void writeSave(int progress, int paid) throws Exception {
		try (DataOutputStream out = new DataOutputStream(RuntimeEnvironment.getApplication().openFileOutput("QSCM", 0))) {
			int[] slots = new int[21];
			slots[1] = progress;
			slots[8] = slots[9] = 1;
			slots[11] = slots[12] = 2;
			slots[13] = 200;
			slots[15] = paid;
			for (int slot : slots) {
				out.writeInt(slot);
			}
		}
	}

	static void tapPlate(Host host, int n) {
		host.tap(26 + n % 4 * 126 + 50, 58 + n / 4 * 74 + 28);
		host.pause(150);
	}

	@Test
	public void a_newUserHasOnlyTheFirstPlateOpen() throws Exception {
		host.save("level-select");
		assertEquals("1-1 selected", SELECTED, plate(host, 0));
		for (int n = 1; n < 12; n++) {
			assertEquals("plate " + n, LOCKED, plate(host, n));
		}
	}

	@Test
	public void b_lockedPlateShowsMessageAndStartsNothing() throws Exception {
		tapPlate(host, 1);
		tapPlate(host, 1);
		assertEquals("关卡未开启", GameScreen.messageText);
		assertEquals("the message's band", 0xFF000000, host.pixel(5, 160));
		host.save("level-locked");
		host.pause(1500);
		assertEquals(6, GameView.currentScreenIndex);
		assertEquals("1-1 still selected", SELECTED, plate(host, 0));
		assertEquals(LOCKED, plate(host, 1));
	}

	@Test
	public void c_backReturnsToMainMenu() {
		host.tap(503, 290);
		assertTrue(host.waitFor(() -> GameView.currentScreen instanceof MainMenuScreen && !GameView.loading, 10000));
		host.pause(300);
		openLevelSelect(host);
	}

	@Test
	public void d_secondTapOnFirstPlatePlaysChapterAndStory() throws Exception {
		tapPlate(host, 0);
		StoryTest.assertStory(host, R.drawable.story1, R.drawable.story2, R.drawable.story3);
		host.tap(120, 305);
		assertTrue("continue on the last page starts 1-1", host.waitFor(() -> GameView.currentScreenIndex == 8, 10000));
	}
}
