/*
 * Drives the purchase gate of level plate 1 on one Host that is started once and shared by both
 * tests. Test a enters the plate while unpaid and expects billing to be asked, then a return to
 * the main menu with the save unchanged. Test b reopens the level select and hands a billing
 * success straight to BillingCallback. It then expects the paid slot to be set and the level to
 * start. Tests run in name order, so b relies on a having left the game at the main menu.
 */
package com.galvilin;

import static com.galvilin.LevelSelectTest.SELECTED;
import static com.galvilin.LevelSelectTest.plate;
import static com.galvilin.LevelSelectTest.tapPlate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.IA.QSCM.Host;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * The purchase gate of 1-2, from one start of a user who has cleared 1-1 and not paid: billing
 * answers unpaid, then a paid answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Surface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PurchaseTest {
	/**
	 * Static because JUnit makes a new instance for each test, and each test must continue from
	 * the screen the previous one left.
	 */
	private static Host host;

	@Before
	public void start() throws Exception {
		// Only the first test's setup starts the game, and the save is written before the start so
		// that the start reads it.
		if (host == null) {
			LevelSelectTest.writeSave(1, 0);
			host = Host.startAtMainMenu();
			LevelSelectTest.openLevelSelect(host);
		}
	}

	private static boolean billingAsked() {
		// A billing request is seen only through the log of tag GameInterface: any message
		// starting with doBilling counts, over all logs of the run.
		return ShadowLog.getLogsForTag("GameInterface").stream().anyMatch(log -> log.msg.startsWith("doBilling"));
	}

	@Test
	public void a_unpaidReturnsToMainMenuAndUnlocksNothing() {
		tapPlate(host, 1);
		// The first tap on a plate selects it and the second enters it; for this unpaid user,
		// entering asks billing instead of starting the level.
		tapPlate(host, 1);
		assertTrue("billing asked", host.waitFor(PurchaseTest::billingAsked, 2000));
		assertTrue("main menu", host.waitFor(() -> GameView.currentScreen instanceof MainMenuScreen && !GameView.loading, 10000));
		// Slot 15 is the paid flag that test b expects to turn to 1, and progress in slot 1 stays
		// at 1.
		assertEquals(0, GameView.getSaveInt(15));
		assertEquals(1, GameView.getSaveInt(1));
	}

	@Test
	public void b_paidSetsTheFlagAndStartsTheLevel() {
		// The pause lets the main menu settle before the level select is opened again.
		host.pause(300);
		LevelSelectTest.openLevelSelect(host);
		tapPlate(host, 1);
		assertEquals(SELECTED, plate(host, 1));
		// The success arrives without going through billing; the screen showing now is passed as
		// the GameScreen the callback acts on.
		new BillingCallback((GameScreen) GameView.currentScreen).onBillingSuccess("000");
		assertEquals(1, GameView.getSaveInt(15));
		assertTrue("1-2 starts", host.waitFor(() -> GameView.currentScreenIndex == 1 && !GameView.loading, 10000));
		// Plate 1, level 1-2, loads stage index 2.
		assertEquals("its map", 2, ((GameScreen) GameView.currentScreen).stageIndex);
	}
}
