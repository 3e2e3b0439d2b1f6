/*
 * Builds sprite files in memory in the byte layout Sprite.loadSprite reads, then checks what
 * Sprite gives back: frame boxes, tile data, source rects and sequence stepping. spriteFile writes
 * the bytes, load feeds them to loadSprite under a sprite type, and Sprite.create then makes
 * sprites of that type. Each test uses its own type (3 and 4 here, 0 in SpriteLayersTest) because
 * loaded data sits in static arrays indexed by type.
 */
package com.lannonia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

public class SpriteFileTest {

	/**
	 * A sprite file in the layout of loadSprite: per frame one tile (source rect 0, flags 1,
	 * offset -5,-10) and the frame's eight box shorts, then the sequences as (frame, delay) pairs,
	 * then one source rect (2, 4, 10, 10).
	 */
	static byte[] spriteFile(int[][] boxes, int[][] sequences) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The frame count as a short, then for each frame its tile count of 1, the four tile
		// shorts and the eight box shorts.
		out.writeShort(boxes.length);
		for (int[] box : boxes) {
			out.writeShort(1);
			for (int v : new int[] { 0, 1, -5, -10 }) {
				out.writeShort(v);
			}
			for (int v : box) {
				out.writeShort(v);
			}
		}
		out.writeShort(sequences.length);
		for (int[] seq : sequences) {
			// Each sequence is its pair count as one byte followed by frame and delay bytes, so
			// every value must fit in a byte.
			out.writeByte(seq.length / 2);
			for (int v : seq) {
				out.writeByte(v);
			}
		}
		out.writeShort(1);
		for (int v : new int[] { 2, 4, 10, 10 }) {
			out.writeShort(v);
		}
		return bytes.toByteArray();
	}

	static void load(int type, int[][] boxes, int[][] sequences) throws IOException {
		Sprite.loadSprite(new DataInputStream(new ByteArrayInputStream(spriteFile(boxes, sequences))), type);
	}

	@Test
	public void loadedFileGivesTilesBoxesAndRects() throws IOException {
		// Read for frame 0: box 1 spans -4,-20 to 6,0, giving width 10 and height 20; box 2 spans
		// 6,-15 to 26,-5, giving width 20 and height 10.
		load(3, new int[][] { { -4, -20, 6, 0, 6, -15, 26, -5 }, { 0, 0, 1, 1, 0, 0, 1, 1 } },
				new int[][] { { 0, 1 } });
		Sprite sprite = Sprite.create(3, 100, 50, (byte) 0);

		assertEquals(-4, sprite.frameLeft(1));
		assertEquals(-20, sprite.frameTop(1));
		assertEquals(10, sprite.frameWidth(1));
		assertEquals(20, sprite.frameHeight(1));
		assertEquals(6, sprite.frameLeft(2));
		assertEquals(-15, sprite.frameTop(2));
		assertEquals(20, sprite.frameWidth(2));
		assertEquals(10, sprite.frameHeight(2));
		assertArrayEquals(new short[] { 0, 1, -5, -10 }, Sprite.tileData[3][1]);
		assertArrayEquals(new short[] { 2, 4, 10, 10 }, Sprite.sourceRects[3][0]);
	}

	@Test
	public void sequenceStepsThroughItsFramesWithTheirDelays() throws IOException {
		load(4, new int[][] { { 0, 0, 10, 10, 0, 0, 0, 0 }, { 0, 0, 30, 10, 0, 0, 0, 0 } },
				new int[][] { { 0, 0 }, { 0, 1, 1, 0 } });
		Sprite sprite = Sprite.create(4, 0, 0, (byte) 0);
		sprite.setAnimation(1);

		assertEquals(2, sprite.sequenceLength());
		// Frame 0 with delay 1 survives one call; the second call moves to the 30-wide frame, and
		// the third reports the sequence's end with true.
		assertFalse(sprite.nextFrame());
		assertEquals(10, sprite.frameWidth(1));
		assertFalse(sprite.nextFrame());
		assertEquals(30, sprite.frameWidth(1));
		assertTrue(sprite.nextFrame());
	}
}
