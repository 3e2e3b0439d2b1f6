/*
 * Opens the shop from the level select of a new user on one host and checks, in name order, each
 * of these steps. The MP item is selected and its quantity opened, then held between 1 and 99.
 * Confirming 98 against 200 gold changes nothing, and two HP items are bought for all the gold.
 * Back then returns to the level select. Control positions are shared constants, and each tap
 * waits 60 ms before state is read. Each test leaves the shop in the state the next expects.
 */
package com.galvilin;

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

/**
 * The shop from the level select of a new user (200 gold, two of each item), in order: the
 * quantity's bounds, too little gold, a purchase, back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Surface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest {
	/**
	 * Items are tapped at ITEM_Y, the quantity arrows at ARROW_Y, and confirm and cancel at
	 * BUTTON_Y.
	 */
	static final int HP_ITEM_X = 196, MP_ITEM_X = 336, ITEM_Y = 160, MINUS_X = 185, PLUS_X = 347, ARROW_Y = 136,
			CONFIRM_X = 161, CANCEL_X = 371, BUTTON_Y = 238;

	private static Host host;

	@Before
	public void start() {
		if (host == null) {
			host = Host.startAtMainMenu();
			LevelSelectTest.openLevelSelect(host);
			// The shop icon of the level select; screen index 14 is the shop.
			host.tap(30, 296);
			assertTrue("shop", host.waitFor(() -> GameView.currentScreenIndex == 14 && !GameView.loading, 5000));
			host.pause(300);
		}
	}

	private static void tap(int x, int y) {
		host.tap(x, y);
		// Lets the tap be handled before the test reads state.
		host.pause(60);
	}

	@Test
	public void a_quantityStaysWithin1And99() throws Exception {
		// The first tap selects item 1, the MP item, and the second opens its quantity at 1.
		tap(MP_ITEM_X, ITEM_Y);
		assertEquals("selected", 1, GameScreen.selectedShopItem);
		tap(MP_ITEM_X, ITEM_Y);
		assertEquals("quantity open", 1, GameScreen.buyQuantity);
		// Minus at 1 stays at 1; 99 plus taps from 1 would reach 100 but stop at 99.
		tap(MINUS_X, ARROW_Y);
		assertEquals(1, GameScreen.buyQuantity);
		for (int i = 0; i < 99; i++) {
			tap(PLUS_X, ARROW_Y);
		}
		assertEquals(99, GameScreen.buyQuantity);
		tap(MINUS_X, ARROW_Y);
		assertEquals(98, GameScreen.buyQuantity);
		host.save("shop-quantity");
	}

	@Test
	public void b_tooLittleGoldTakesNothing() throws Exception {
		tap(CONFIRM_X, BUTTON_Y);
		// 98 at 100 gold each costs 9800, more than 200, so gold in memory and in slot 13 stay at
		// 200, and MP stock in slot 12 stays at 2.
		assertEquals(200, GameScreen.gold);
		assertEquals(200, GameView.getSaveInt(13));
		assertEquals(2, GameView.getSaveInt(12));
		host.save("shop-gold");
		// Cancel closes the quantity, so test c starts from the item list.
		tap(CANCEL_X, BUTTON_Y);
	}

	@Test
	public void c_confirmTakes100GoldEachAndAddsToTheStock() throws Exception {
		tap(HP_ITEM_X, ITEM_Y);
		assertEquals(0, GameScreen.selectedShopItem);
		tap(HP_ITEM_X, ITEM_Y);
		tap(PLUS_X, ARROW_Y);
		assertEquals(2, GameScreen.buyQuantity);
		tap(CONFIRM_X, BUTTON_Y);
		// Two at 100 each take all 200 gold; HP stock in slot 11 goes from 2 to 4 while MP stays
		// at 2.
		assertEquals(0, GameView.getSaveInt(13));
		assertEquals(4, GameView.getSaveInt(11));
		assertEquals(2, GameView.getSaveInt(12));
	}

	@Test
	public void d_backReturnsToLevelSelect() throws Exception {
		tap(503, 290);
		// Index 6 is the level select.
		assertTrue(host.waitFor(() -> GameView.currentScreenIndex == 6, 3000));
	}
}
