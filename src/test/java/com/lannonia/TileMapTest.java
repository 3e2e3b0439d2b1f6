/*
 * Checks that a TileMap built from an in-memory map file exposes its tile grid and named sprite
 * groups, and that moving a sprite is clipped against wall tiles. mapFile writes the binary layout
 * with DataOutputStream. loadMap serves it through a Resources subclass reached via the static
 * DrawUtils.activity, then builds the map that each test reads.
 */
package com.lannonia;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TileMapTest {

	private static final int MAP_ID = 7;
	private static final int FLOOR = 3;
	private static final int WALL = 1024 | 5;

	private TileMap map;

	/**
	 * 16-pixel tiles, 4 rows by 8 columns: row 0 and column 5 are walls, one empty tile at row 3
	 * column 0. Groups "player" at (40, 48) and "stage" at (100, 40).
	 */
	private static byte[] mapFile() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The sizes come first: 64 = 4 rows × 16 px and 128 = 8 columns × 16 px, which match the
		// tile size and counts written next.
		out.writeShort(64);
		out.writeShort(128);
		out.writeByte(16);
		out.writeByte(16);
		out.writeShort(4);
		out.writeShort(8);
		for (int row = 0; row < 4; row++) {
			for (int col = 0; col < 8; col++) {
				// The tiles go row by row, one big-endian short each; -1 is written as 0xFFFF, and
				// the test expects it back as -1.
				out.writeShort(row == 0 || col == 5 ? WALL : row == 3 && col == 0 ? -1 : FLOOR);
			}
		}
		// This count must equal the records that follow. Each record is a UTF name with a two-byte
		// length prefix, a byte, the x and y shorts, then two more bytes.
		out.writeShort(2);
		out.writeUTF("player");
		out.writeByte(1);
		out.writeShort(40);
		out.writeShort(48);
		out.writeByte(2);
		out.writeByte(0);
		out.writeUTF("stage");
		out.writeByte(0);
		out.writeShort(100);
		out.writeShort(40);
		out.writeByte(3);
		out.writeByte(0);
		return bytes.toByteArray();
	}

	/** Resources that serve the map above, one small sprite for every sprite id, and a tile sheet. */
	@Before
	public void loadMap() throws IOException {
		final byte[] mapBytes = mapFile();
		final byte[] spriteBytes = SpriteFileTest.spriteFile(
				new int[][] { { 0, 0, 1, 1, 0, 0, 1, 1 } }, new int[][] { { 0, 0 } });
		Resources base = RuntimeEnvironment.getApplication().getResources();
		final Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(),
				base.getConfiguration()) {
			@Override
			public InputStream openRawResource(int id) {
				// Each call returns a new stream, so every read starts at byte 0; every id other
				// than MAP_ID gets the sprite bytes.
				return new ByteArrayInputStream(id == MAP_ID ? mapBytes : spriteBytes);
			}

			@Override
			public Drawable getDrawable(int id) {
				return new BitmapDrawable(this, Bitmap.createBitmap(128, 16, Bitmap.Config.ARGB_8888));
			}
		};
		// This must be assigned before the TileMap is built below. The field is static, so it is
		// replaced on every run of this method.
		DrawUtils.activity = new Activity() {
			@Override
			public Resources getResources() {
				return resources;
			}
		};
		map = new TileMap(0, new int[62], new int[] { MAP_ID }, new int[] { 1 });
	}

	@Test
	public void mapFileGivesTilesAndGroups() {
		assertEquals(4, map.rows);
		assertEquals(8, map.cols);
		// tileIds is indexed by row first: [0][2] lies in wall row 0, [2][4] is floor, and [3][0]
		// is the single empty tile.
		assertEquals(WALL, map.tileIds[0][2]);
		assertEquals(FLOOR, map.tileIds[2][4]);
		assertEquals(-1, map.tileIds[3][0]);
		// sprGroups is read through the class, not the instance, so it holds whatever the latest
		// TileMap load stored.
		assertEquals(2, TileMap.sprGroups.length);
		assertEquals("player", TileMap.sprGroups[0].name);
		assertEquals(40, TileMap.sprGroups[0].x);
		assertEquals(48, TileMap.sprGroups[0].y);
		assertEquals("stage", TileMap.sprGroups[1].name);
		assertEquals(100, TileMap.sprGroups[1].x);
	}

	/** The sprite is 16 wide (collisionWidth) and 16 deep (collisionHeight) above its foot point. */
	@Test
	public void moveSpriteStopsAtBlockingTiles() {
		Sprite sprite = Sprite.create(0, 40, 48, (byte) 0);
		sprite.collisionWidth = 16;
		sprite.collisionHeight = 16;
		sprite.stepX = 40;
		sprite.stepY = -30;

		map.moveSprite(sprite);

		// The expected values fit the walls: 71 + 8 (half of 16) = 79, the last pixel before
		// column 5 starts at 80, and 32 − 16 = 16, the first pixel below wall row 0.
		assertEquals(71, sprite.posX);
		assertEquals(32, sprite.posY);
	}
}
