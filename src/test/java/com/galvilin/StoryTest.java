/*
 * Plays chapter 2 on one host, started over a save of a user who has cleared 1-4. Entering plate 4
 * shows the chapter animation (index 15) and then story pages (index 16). Continue turns the
 * pages, and skip goes to 2-1's dialogue (index 8), whose taps lead on to battle. page and
 * assertStory are package-visible, so other tests can check a story with their own host.
 */
package com.galvilin;

import static com.galvilin.LevelSelectTest.SELECTED;
import static com.galvilin.LevelSelectTest.plate;
import static com.galvilin.LevelSelectTest.tapPlate;
import static com.galvilin.MainMenuTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.IA.QSCM.Host;
import com.IA.QSCM.R;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Chapter 2 from one start of a user who has cleared 1-4: the chapter animation and its story
 * pages, skipped into 2-1, whose dialogue leads on to the next level.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Surface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryTest {
	private static Host host;

	@Before
	public void start() throws Exception {
		if (host == null) {
			// Written before the start so that the start reads it.
			LevelSelectTest.writeSave(4, 0);
			host = Host.startAtMainMenu();
			LevelSelectTest.openLevelSelect(host);
		}
	}

	private static boolean page(Host host, int story) {
		// A page counts as shown when the story screen is current and the given story drawable is
		// drawn at 266,70.
		return GameView.currentScreenIndex == 16 && shows(host, story, 266, 70, 200, 30);
	}

	/** The chapter animation, then the first page; continue turns to the second and third. */
	static void assertStory(Host host, int page1, int page2, int page3) throws Exception {
		assertTrue("chapter animation", host.waitFor(() -> GameView.currentScreenIndex == 15, 2000));
		host.pause(300);
		host.save("chapter");
		// Up to 10 s, because the chapter animation runs first.
		assertTrue("first page", host.waitFor(() -> page(host, page1), 10000));
		host.save("story");
		// 120,305 is continue; test a uses 210,305 to skip.
		host.tap(120, 305);
		assertTrue("second page", host.waitFor(() -> page(host, page2), 2000));
		host.tap(120, 305);
		assertTrue("third page", host.waitFor(() -> page(host, page3), 2000));
	}

	@Test
	public void a_chapterTwoPlaysItsStoryAndSkipGoesToTheLevel() throws Exception {
		tapPlate(host, 4);
		assertEquals("a first tap selects", SELECTED, plate(host, 4));
		// A selecting tap stays on the level select, index 6.
		assertEquals(6, GameView.currentScreenIndex);
		tapPlate(host, 4);
		assertStory(host, R.drawable.story4, R.drawable.story5, R.drawable.story6);
		host.tap(210, 305);
		// Skipping from the third page goes to screen 8, the dialogue, on stage 5.
		assertTrue("2-1 starts", host.waitFor(() -> GameView.currentScreenIndex == 8 && !GameView.loading, 10000));
		assertEquals("its map", 5, ((GameScreen) GameView.currentScreen).stageIndex);
	}

	@Test
	public void b_dialogueShowsSpeakersAndPagesThenTheNextLevel() throws Exception {
		host.pause(1000);
		host.save("dialogue");
		// Before any tap the monster speaks; after four taps the hero's portrait is at the left.
		assertTrue("the monster's portrait at the right", shows(host, R.drawable.tou2, 520, 100, 107, 15));
		for (int line = 1; line < 5; line++) {
			host.tap(266, 160);
			host.pause(300);
			assertEquals("line " + line, 8, GameView.currentScreenIndex);
		}
		assertTrue("the hero's portrait at the left", shows(host, R.drawable.tou1, 110, 100, 9, 15));
		host.tap(266, 160);
		assertTrue("the next level", host.waitFor(() -> GameView.currentScreenIndex == 1 && !GameView.loading, 10000));
		assertEquals(6, ((GameScreen) GameView.currentScreen).stageIndex);
	}
}
