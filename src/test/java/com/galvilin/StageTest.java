/*
 * Plays the ends of levels on one host, started over a save of a user who has cleared 1-1 and
 * paid. Clearing 1-2 opens only plate 2, a death in 1-3 leads to game over, and clearing the last
 * plate leads to congratulations. The level select then shows every plate open and its shop icon
 * works. startLevel enters a plate, and held makes changes while the game is paused. walkToExit
 * drops the enemy groups and places the player before the exit found by exit. Tests run in name
 * order, each continuing from the screen the previous one left.
 */
package com.galvilin;

import static com.galvilin.LevelSelectTest.LOCKED;
import static com.galvilin.LevelSelectTest.OPEN;
import static com.galvilin.LevelSelectTest.plate;
import static com.galvilin.LevelSelectTest.tapPlate;
import static com.galvilin.MainMenuTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.IA.QSCM.Host;
import com.IA.QSCM.R;
import com.lannonia.Sprite;
import com.lannonia.SpriteGroup;
import com.lannonia.SpriteLayers;
import com.lannonia.TileMap;

import java.util.Arrays;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A level's end from one start of a user who has cleared 1-1 and paid: 1-2 cleared opens 1-3 and
 * no further, death in 1-3, the last level cleared, then the shop icon of the level select.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Surface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StageTest {
	private static Host host;

	@Before
	public void start() throws Exception {
		if (host == null) {
			// Written before the start so that the start reads it.
			LevelSelectTest.writeSave(1, 1);
			host = Host.startAtMainMenu();
			LevelSelectTest.openLevelSelect(host);
		}
	}

	private static GameScreen game() {
		// The cast holds only while a battle screen is current.
		return (GameScreen) GameView.currentScreen;
	}

	private static void startLevel(int plate) {
		tapPlate(host, plate);
		tapPlate(host, plate);
		// Screen index 1 is the battle.
		assertTrue("battle", host.waitFor(() -> GameView.currentScreenIndex == 1 && !GameView.loading, 10000));
		host.pause(300);
	}

	/** Runs the change with the game held, as between two frames. */
	private static void held(Runnable change) {
		// The 200 ms wait lets a frame under way finish, so the change runs on the test thread
		// while no frame does; clearing the flag lets the game run again.
		GameView.paused = true;
		host.pause(200);
		change.run();
		GameView.paused = false;
	}

	private static Sprite exit() {
		// The first sprite of type 0 on layer 0; get throws if the map has none.
		return Arrays.stream(SpriteLayers.layers[0]).filter(sprite -> sprite.spriteType == 0).findFirst().get();
	}

	/** Sets the player there, and the view on him, as the camera would follow him. */
	private static void standAt(int x) {
		game().player.setPosition(x, exit().posY);
		// Puts the player 266 pixels from the left of a 533-pixel view, but the view never goes
		// past the map's last 533 pixels: x 1000 on a 1200-pixel map gives min(734, 667) = 667.
		TileMap.cameraX = Math.min(x - 266, game().stageMap.mapPixelWidth - 533);
	}

	/**
	 * As if the player had fought his way through: the enemy groups not met yet are taken out (all,
	 * or all but those near the exit) and the player stands the given distance before the exit.
	 */
	private static void walkToExit(boolean enemyAtExit, int distance) {
		held(() -> {
			// Keeps every group not named enemy*, boss* or base; when enemyAtExit is set it also
			// keeps groups whose x is past 250 pixels before the exit. && binds tighter than ||,
			// so the enemyAtExit clause stands alone.
			TileMap.sprGroups = Arrays.stream(TileMap.sprGroups).filter(group -> !group.name.startsWith("enemy")
					&& !group.name.startsWith("boss") && !group.name.equals("base")
					|| enemyAtExit && group.x > exit().posX - 250).toArray(SpriteGroup[]::new);
			standAt(exit().posX - distance);
		});
	}

	@Test
	public void a_exitSavesProgressAndOpensOnlyTheNextPlate() throws Exception {
		startLevel(1);
		assertEquals(2, game().stageIndex);
		walkToExit(true, 300);
		// Layer 5 gaining a sprite is taken as the kept enemy appearing.
		assertTrue("an enemy near the exit", host.waitFor(() -> SpriteLayers.layers[5].length > 0, 5000));
		held(() -> standAt(exit().posX));
		host.pause(1500);
		// Standing on the exit for 1.5 s while that enemy is there leaves the battle and progress
		// unchanged.
		assertEquals("the exit waits for the enemy", 1, GameView.currentScreenIndex);
		assertEquals(1, GameView.getSaveInt(1));
		held(() -> {
			// Emptying layer 5 removes the enemy so the exit can act.
			SpriteLayers.layers[5] = new Sprite[0];
			standAt(exit().posX);
		});
		assertTrue("level select", host.waitFor(() -> GameView.currentScreenIndex == 6 && !GameView.loading, 10000));
		host.pause(300);
		host.save("stage-clear");
		// Progress in slot 1 rises from 1 to 2; plate 2 opens, and plates 3 to 11 stay locked.
		assertEquals("progress", 2, GameView.getSaveInt(1));
		assertEquals("1-3 open", OPEN, plate(host, 2));
		for (int n = 3; n < 12; n++) {
			assertEquals("plate " + n, LOCKED, plate(host, n));
		}
	}

	@Test
	public void b_deathShowsGameOverAndATapReturnsToLevelSelect() throws Exception {
		startLevel(2);
		held(() -> {
			game().player.intBuf[0] = 1;
			game().player.setPosition(560, game().player.posY);
		});
		// The result is kept and the picture is saved before asserting, so a screenshot exists
		// even when game over (index 3) does not come within 30 s.
		boolean over = host.waitFor(() -> GameView.currentScreenIndex == 3, 30000);
		host.save("death");
		assertTrue("game over", over);
		host.pause(1000);
		host.save("game-over");
		host.tap(266, 160);
		assertTrue("level select", host.waitFor(() -> GameView.currentScreenIndex == 6 && !GameView.loading, 10000));
	}

	@Test
	public void c_lastLevelClearedShowsCongratulationsThenMainMenu() throws Exception {
		// Back from the level select to the main menu, where progress is set to 11 and saved so
		// that plate 11 opens on return.
		host.tap(503, 290);
		assertTrue(host.waitFor(() -> GameView.currentScreen instanceof MainMenuScreen && !GameView.loading, 10000));
		GameView.setSaveInt(1, 11);
		GameView.saveSaveData();
		host.pause(300);
		LevelSelectTest.openLevelSelect(host);
		startLevel(11);
		// Plate 11, the last, loads stage 14.
		assertEquals(14, game().stageIndex);
		// All enemy groups are removed and the player stands on the exit, so nothing holds the
		// exit.
		walkToExit(false, 0);
		assertTrue("congratulations", host.waitFor(() -> GameView.currentScreenIndex == 10 && !GameView.loading, 10000));
		host.pause(300);
		host.save("congratulations");
		assertTrue(shows(host, R.drawable.gongxi, 266, 160, 150, 50));
		// Clearing the last level raises progress from 11 to 12.
		assertEquals("progress", 12, GameView.getSaveInt(1));
		host.tap(266, 160);
		assertTrue("main menu", host.waitFor(() -> GameView.currentScreen instanceof MainMenuScreen && !GameView.loading, 10000));
	}

	@Test
	public void d_shopIconOfLevelSelectOpensShop() throws Exception {
		host.pause(300);
		LevelSelectTest.openLevelSelect(host);
		// At progress 12, plates 1 to 11 are open.
		for (int n = 1; n < 12; n++) {
			assertEquals("plate " + n, OPEN, plate(host, n));
		}
		host.save("level-select-all-open");
		host.tap(30, 296);
		assertTrue(host.waitFor(() -> GameView.currentScreenIndex == 14, 2000));
	}
}
