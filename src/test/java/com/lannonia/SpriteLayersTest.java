/*
 * Checks SpriteLayers.collides on sprites of type 0, whose one frame has a body box from x 0 to 10
 * and an attack box from 10 to 30. The first sprite's attack box must overlap the second sprite's
 * body box, a difference of 25 in depth prevents a hit, and a mirrored sprite attacks on its other
 * side.
 */
package com.lannonia;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;

public class SpriteLayersTest {

	/**
	 * Body box (box 1) 0..10 wide, attack box (box 2) 10..30 in front, both 40 high so that the
	 * boxes of sprites 25 apart in depth still overlap.
	 */
	@BeforeClass
	public static void loadFighter() throws IOException {
		// Loaded once for the class under type 0, which every sprite made by at uses.
		SpriteFileTest.load(0, new int[][] { { 0, -40, 10, 0, 10, -40, 30, 0 } }, new int[][] { { 0, 0 } });
	}

	private static Sprite at(int x, int y) {
		return Sprite.create(0, x, y, (byte) 0);
	}

	@Test
	public void attackBoxOfFirstHitsBodyBoxOfSecond() {
		Sprite attacker = at(0, 100);

		// The attacker's attack box spans 10 to 30. A target at 20 has a body from 20 to 30 and is
		// hit; the reverse order is no hit. A target at 30 only touches the edge and is missed,
		// and one 25 deeper is missed although its boxes overlap.
		assertTrue(SpriteLayers.collides(attacker, at(20, 100)));
		assertFalse(SpriteLayers.collides(at(20, 100), attacker));
		assertFalse(SpriteLayers.collides(attacker, at(30, 100)));
		assertFalse(SpriteLayers.collides(attacker, at(20, 125)));
	}

	@Test
	public void mirroredAttackerHitsBehindItsOrigin() {
		Sprite attacker = at(40, 100);
		attacker.toggleMirror();
		attacker.setAnimation(0);

		// Mirrored at 40, the attack box spans 10 to 30 on its left, so a body at 20 to 30 is hit
		// and one at 50 to 60 is not.
		assertTrue(SpriteLayers.collides(attacker, at(20, 100)));
		assertFalse(SpriteLayers.collides(attacker, at(50, 100)));
	}
}
