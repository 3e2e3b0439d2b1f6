/*
 * Drives a level 1-2 battle through the Robolectric host by tapping and holding screen positions.
 * It reads and sets GameScreen's private state by reflection to check moves, damage, a base's
 * waves, sprite draw order and the in-battle menu. The tests share one static Host and run in name
 * order: a, b, ba, bb, c. b and ba pause the game, rewrite sprite layers and then put things back.
 * c ends on the main menu, so it has to run last.
 */
package com.galvilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.IA.QSCM.Host;
import com.lannonia.DrawUtils;
import com.lannonia.Sprite;
import com.lannonia.SpriteGroup;
import com.lannonia.SpriteLayers;
import com.lannonia.TileMap;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Random;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A battle from one start (level 1-2, already bought and opened in the save), in order: the pad,
 * the keys and the items, enemies beaten for a coin and experience, then the in-battle menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Surface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest {
	private static Host host;

	@Before
	public void start() throws Exception {
		// Only the first test builds the host. It writes a save with progress 1 and slot 15 set to
		// 1, opens the level select and taps plate 1 twice, the first tap selecting and the second
		// starting. It then waits for screen index 1, loaded.
		if (host == null) {
			LevelSelectTest.writeSave(1, 1);
			host = Host.startAtMainMenu();
			LevelSelectTest.openLevelSelect(host);
			LevelSelectTest.tapPlate(host, 1);
			LevelSelectTest.tapPlate(host, 1);
			assertTrue("battle", host.waitFor(() -> GameView.currentScreenIndex == 1 && !GameView.loading, 20000));
			host.pause(500);
		}
	}

	static Object field(String name) throws Exception {
		// Throws if the current screen is not a GameScreen, because the field is read from that
		// instance.
		Field field = GameScreen.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(GameView.currentScreen);
	}

	static Sprite player() throws Exception {
		return (Sprite) field("player");
	}

	/**
	 * The 100 ms after the lift lets the frames that follow it run before the caller checks
	 * anything.
	 */
	private static void hold(int x, int y, long millis) {
		host.touch(MotionEvent.ACTION_DOWN, x, y);
		host.pause(millis);
		host.touch(MotionEvent.ACTION_UP, x, y);
		host.pause(100);
	}

	/**
	 * A sprite of type 34 in layer 1 counts as the dropped coin. It is sampled after every attack
	 * tap, so a coin that shows only briefly is still seen.
	 */
	private static boolean coinShown() {
		for (Sprite sprite : SpriteLayers.layers[1]) {
			if (sprite.spriteType == 34) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void a_padKeysItemsAndEnemiesBeatenForCoinAndExperience() throws Exception {
		Sprite player = player();
		int x = player.posX;
		// (130, 250) serves as the pad's right side; after 600 ms held there, the player must be
		// further right.
		hold(130, 250, 600);
		assertTrue("the pad moves right", player.posX > x);

		host.touch(MotionEvent.ACTION_DOWN, 490, 280);
		// Holding (490, 280) must reach animation 12, and releasing returns the player to
		// animation 0. A hold on (429, 283) gives animation 9 while held.
		assertTrue("attack", host.waitFor(() -> player.animIndex == 12, 1000));
		host.touch(MotionEvent.ACTION_UP, 490, 280);
		assertTrue(host.waitFor(() -> player.animIndex == 0, 2000));

		host.touch(MotionEvent.ACTION_DOWN, 429, 283);
		assertTrue("defend while held", host.waitFor(() -> player.animIndex == 9, 1000));
		host.touch(MotionEvent.ACTION_UP, 429, 283);
		assertTrue("defend ends", host.waitFor(() -> player.animIndex == 0, 2000));

		// Here intBuf[1] is read as the player's MP and intBuf[0] as HP, as the assertions treat
		// them.
		int mp = player.intBuf[1];
		host.tap(309, 283);
		assertEquals("the skill costs 10 MP", mp - 10, player.intBuf[1]);
		assertTrue(host.waitFor(() -> player.animIndex == 0, 3000));
		host.tap(506, 209);
		// For example, with max MP 90 and MP 40 before the skill: 40 - 10 + 30 = 60, which is
		// under the 90 cap. The save began with 2 of each item in slots 11 and 12, so one use
		// leaves 1, both in memory and in the save.
		assertEquals("the MP item refills a third", Math.min(GameScreen.heroMaxMp, mp - 10 + GameScreen.heroMaxMp / 3), player.intBuf[1]);
		assertEquals(1, GameScreen.mpPotionCount);
		assertEquals(1, GameView.getSaveInt(12));
		// HP is set to 10 so that adding a third of max HP cannot reach the cap, which is why the
		// next assertion has no min.
		player.intBuf[0] = 10;
		host.tap((int) field("itemKeyX") + 5, (int) field("itemKeyY") + 5);
		assertEquals("the HP item refills a third", 10 + GameScreen.heroMaxHp / 3, player.intBuf[0]);
		assertEquals(1, GameScreen.potionCount);
		assertEquals(1, GameView.getSaveInt(11));
		host.save("battle-keys");

		// Walk on, attacking, until an enemy is beaten.
		long end = System.currentTimeMillis() + 90000;
		boolean coin = false;
		// Save slot 10 holds the experience. Each round walks right for 150 ms, then attacks six
		// times, for at most 90 s.
		while (GameView.getSaveInt(10) == 0 && System.currentTimeMillis() < end) {
			hold(130, 250, 150);
			for (int i = 0; i < 6; i++) {
				host.tap(490, 280);
				coin |= coinShown();
			}
		}
		assertTrue("experience saved", GameView.getSaveInt(10) > 0);
		assertTrue("a coin dropped", coin || host.waitFor(BattleTest::coinShown, 500));
		host.save("battle-coin");

		// One short of the threshold, the next enemy beaten brings the level-up.
		GameView.setPaused(true);
		host.pause(200);
		// The game is paused so the frame loop does not act between these steps. At level 1,
		// experience becomes 149, so the next kill crosses the 150 threshold. The level-up shows
		// as slot 9 becoming 2, defence 6, max HP 120, and experience back to 0.
		GameScreen.experience = GameScreen.playerLevel * 150 - 1;
		beaten(enemy(player.posX + 60));
		GameView.setPaused(false);
		assertTrue("a level-up", host.waitFor(() -> GameView.getSaveInt(9) == 2 && GameScreen.heroDefense == 6, 5000));
		assertEquals("experience restarts", 0, GameView.getSaveInt(10));
		assertEquals(120, GameScreen.heroMaxHp);
		assertEquals(6, GameScreen.heroDefense);
	}

	/** An enemy in its attack step, 30 pixels from the player on the side given, facing the player. */
	private static Sprite attacker(Sprite player, int side) {
		// The attack step is set directly on the sequence rather than waited for. The enemy is
		// mirrored only when it stands on the right, so that it faces left.
		Sprite enemy = Sprite.create(2, player.posX + 30 * side, player.posY, (byte) 2);
		// The buffers spawnEnemy gives an enemy.
		enemy.rawBytes = new byte[6];
		enemy.shortBuf = new short[6];
		enemy.intBuf = new int[4];
		if (side > 0) {
			enemy.toggleMirror();
		}
		enemy.setAnimation(8);
		enemy.seqPos = 1;
		enemy.animating = false;
		enemy.advance();
		return enemy;
	}

	/** The player's HP after one enemy attack of the given power, the player facing right in the animation given. */
	private static int hpAfterAttack(Sprite enemy, int power, int animation) throws Exception {
		// The player is made to face right, with HP 100 and intBuf[2] at 0. resolveAttack then
		// runs once, and the HP left is the result.
		Sprite player = player();
		if (player.mirrorFlag != 0) {
			player.toggleMirror();
		}
		player.setAnimation(animation);
		player.intBuf[0] = 100;
		player.intBuf[2] = 0;
		Method attack = GameScreen.class.getDeclaredMethod("resolveAttack", Sprite.class, byte.class, int.class);
		attack.setAccessible(true);
		attack.invoke(GameView.currentScreen, enemy, (byte) 3, power);
		return player.intBuf[0];
	}

	@Test
	public void b_damageIsPowerLessDefenceAtLeastOneAndAFacingDefendBlocks() throws Exception {
		GameView.setPaused(true);
		host.pause(300);
		Sprite player = player();
		// With defence 6, power 20 leaves 100 - 14 = 86. Power 6 would do 0 damage, so the floor
		// of 1 gives 99. In animation 9, facing right, an attacker on the right is blocked, while
		// one on the left, behind the player, is not.
		assertEquals("power less defence", 100 - (20 - GameScreen.heroDefense), hpAfterAttack(attacker(player, 1), 20, 0));
		assertEquals("at least 1", 99, hpAfterAttack(attacker(player, 1), GameScreen.heroDefense, 0));
		assertEquals("a defend facing the attacker blocks", 100, hpAfterAttack(attacker(player, 1), 20, 9));
		assertEquals("a defend hit from behind does not", 100 - (20 - GameScreen.heroDefense), hpAfterAttack(attacker(player, -1), 20, 9));

		// One blow on two enemies: each takes the blow's power less its defence. Every roll takes
		// its lowest value, so the blow is a critical of exactly that.
		Random random = DrawUtils.random;
		// The fixed Random serves only this blow and is put back right after resolveAttacks.
		DrawUtils.random = new Random() {
			@Override
			public int nextInt() {
				return 0;
			}
		};
		// Layer 5 is emptied so that the two enemies spawned next are the only ones hit. Each gets
		// 1000 in intBuf[0] and 40 in intBuf[1], which the expected value subtracts as defence.
		SpriteLayers.layers[5] = new Sprite[0];
		Sprite first = enemy(player.posX), second = enemy(player.posX);
		for (Sprite enemy : SpriteLayers.layers[5]) {
			enemy.intBuf[0] = 1000;
			enemy.intBuf[1] = 40;
		}
		// The attack step of the first blow, whose box reaches the enemies.
		player.setAnimation(12);
		// seqPos 1 with animating off, then advance(), sets the player on that step. animating is
		// turned back on after the blow.
		player.seqPos = 1;
		player.animating = false;
		player.advance();
		Method attacks = GameScreen.class.getDeclaredMethod("resolveAttacks", Sprite.class, int.class, byte.class, int.class);
		attacks.setAccessible(true);
		attacks.invoke(GameView.currentScreen, player, 5, (byte) 3, 100);
		DrawUtils.random = random;
		player.animating = true;
		// For example, a damageFactor of 2 gives 200 - 40 = 160, leaving each enemy 840.
		int damage = (int) field("damageFactor") * 100 - 40;
		assertEquals("the first enemy", 1000 - damage, first.intBuf[0]);
		assertEquals("the second enemy alike", 1000 - damage, second.intBuf[0]);
		// The layer, the player's HP, intBuf[2] and animation are restored, so the later tests
		// start from a standing player with no enemies.
		SpriteLayers.layers[5] = new Sprite[0];
		player.intBuf[0] = 100;
		player.intBuf[2] = 0;
		player.setAnimation(0);
		GameView.setPaused(false);
	}

	/** An enemy of type 2 placed as spawnEnemy places one. */
	private static Sprite enemy(int x) throws Exception {
		Method spawn = GameScreen.class.getDeclaredMethod("spawnEnemy", int.class, int.class, int.class, byte.class, byte.class);
		spawn.setAccessible(true);
		// The last sprite of layer 5 is taken as the new one, so this relies on spawnEnemy
		// appending there.
		spawn.invoke(GameView.currentScreen, 2, x, player().posY, (byte) 0, (byte) 1);
		return SpriteLayers.layers[5][SpriteLayers.layers[5].length - 1];
	}

	/** The enemy as a finishing blow leaves it: no HP, in its last animation. */
	private static void beaten(Sprite enemy) {
		enemy.intBuf[0] = 0;
		enemy.setAnimation(7);
	}

	@Test
	public void ba_baseHoldsTheCameraUntilItsWavesAreBeaten() throws Exception {
		Sprite player = player();
		Constructor<SpriteGroup> group = SpriteGroup.class.getDeclaredConstructor(TileMap.class, String.class, byte.class, short.class, short.class, byte.class, byte.class);
		group.setAccessible(true);
		GameView.setPaused(true);
		host.pause(200);
		// The base as maps 1, 6 and 12 hold it, and the player just past it.
		int x = player.posX + 300;
		// The player is placed 10 px past the base, with the camera at x - 266, half the 533
		// width.
		TileMap.sprGroups = new SpriteGroup[] {group.newInstance(null, "base", (byte) 0, (short) x, (short) 200, (byte) 0, (byte) 0)};
		SpriteLayers.layers[5] = new Sprite[0];
		player.setPosition(x + 10, player.posY);
		TileMap.cameraX = x - 266;
		GameView.setPaused(false);
		for (int wave = 0; wave < 2; wave++) {
			// Each of the two waves must bring exactly six enemies. The camera must not move
			// during an 800 ms walk while they stand, and beating all of them empties the layer.
			assertTrue("wave " + wave, host.waitFor(() -> SpriteLayers.layers[5].length == 6, 5000));
			int camera = TileMap.cameraX;
			hold(130, 250, 800);
			assertEquals("the camera holds while a wave stands", camera, TileMap.cameraX);
			GameView.setPaused(true);
			host.pause(200);
			for (Sprite enemy : SpriteLayers.layers[5]) {
				beaten(enemy);
			}
			GameView.setPaused(false);
			assertTrue(host.waitFor(() -> SpriteLayers.layers[5].length == 0, 5000));
		}
		// Once both waves are gone, clampToCamera must clear and a walk right must move the camera
		// again.
		assertTrue("released", host.waitFor(() -> !GameScreen.clampToCamera, 5000));
		int camera = TileMap.cameraX;
		hold(130, 250, 800);
		assertTrue("the camera follows again", TileMap.cameraX > camera);
	}

	@Test
	public void bb_spritesDrawInKindOrderSteadyFromFrameToFrame() {
		Sprite low = Sprite.create(2, 100, 200, (byte) 0), high = Sprite.create(2, 100, 200, (byte) 2);
		Sprite middle = Sprite.create(2, 100, 200, (byte) 1), high2 = Sprite.create(2, 100, 200, (byte) 2);
		// The kinds are 0, 2, 1, 2. After two frames the array must run by descending kind, with
		// high before high2 as inserted. A frame later it must be unchanged, which only a stable
		// sort keeps.
		GameScreen.sprites = new Sprite[] { low, high, middle, high2 };
		int frame = DrawUtils.frameCounter;
		assertTrue(host.waitFor(() -> DrawUtils.frameCounter - frame >= 2, 2000));
		assertEquals("highest kind first, drawn last", Arrays.asList(high, high2, middle, low), Arrays.asList(GameScreen.sprites));
		int later = DrawUtils.frameCounter;
		assertTrue(host.waitFor(() -> DrawUtils.frameCounter - later >= 1, 2000));
		assertEquals("equal kinds keep their order", Arrays.asList(high, high2, middle, low), Arrays.asList(GameScreen.sprites));
		GameScreen.sprites = new Sprite[0];
	}

	/** Taps (x, y) once, or twice to select then act, and waits for the sub-screen given. */
	private static void tapTo(String what, int x, int y, int taps, int screen) {
		for (int tap = 0; tap < taps; tap++) {
			host.pause(150);
			host.tap(x, y);
		}
		// Every step waits for its screen index loaded, and then 300 ms more so the new screen is
		// drawn before the next tap.
		assertTrue(what, host.waitFor(() -> GameView.currentScreenIndex == screen && !GameView.loading, 3000));
		host.pause(300);
	}

	@Test
	public void c_inBattleMenuSettingsHelpShopQuitPrompt() throws Exception {
		host.pause(500);
		// As the labels pair them, the indices are 17 for the in-battle menu, 18 settings, 19
		// help, 14 shop, 11 the quit prompt and 1 the battle. Help, shop and quit take two taps:
		// one to select, one to act.
		tapTo("menu", 513, 20, 1, 17);
		host.save("battle-menu");
		tapTo("settings", 266, 84, 1, 18);
		tapTo("settings' back", 466, 295, 1, 17);
		tapTo("help", 266, 134, 2, 19);
		tapTo("help's back", 466, 295, 1, 17);
		tapTo("shop", 266, 184, 2, 14);
		tapTo("the shop's back returns to the menu", 503, 290, 1, 17);
		tapTo("back to the battle", 373, 252, 1, 1);

		tapTo("menu", 513, 20, 1, 17);
		tapTo("quit prompt", 266, 234, 2, 11);
		host.save("battle-quit");
		// On a surface twice the size, the tap lands twice as far out.
		GameView.instance.surfaceChanged(null, 0, 2 * Host.WIDTH, 2 * Host.HEIGHT);
		// On the 1066x640 surface, (986, 560) maps back to (493, 280), the prompt's no. The size
		// is set back before the next taps.
		tapTo("no: the battle, on a larger surface", 2 * 493, 2 * 280, 1, 1);
		GameView.instance.surfaceChanged(null, 0, Host.WIDTH, Host.HEIGHT);
		tapTo("menu", 513, 20, 1, 17);
		tapTo("quit prompt", 266, 234, 2, 11);
		// (40, 280) answers yes on the quit prompt.
		host.tap(40, 280);
		assertTrue("yes: the main menu", host.waitFor(() -> GameView.currentScreen instanceof MainMenuScreen, 5000));
	}
}
