/*
 * Keeps an array of bitmaps addressed by index. The array is filled one bitmap at a time or by
 * cutting a sheet into a grid, and is then drawn, whole or transformed, and measured by index.
 */
package com.lannonia;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public final class TileSet {
	public Bitmap[] tiles;

	public TileSet() {
		clear();
	}

	public final int tileWidth(int index) {
		return tiles[index].getWidth();
	}

	public final void clear() {
		tiles = new Bitmap[0];
	}

	public final void addTile(Bitmap tile) {
		// Each add copies the whole array into one that is a single slot longer.
		int i = tiles.length;
		Bitmap[] oldTiles = tiles;
		tiles = new Bitmap[i + 1];
		System.arraycopy(oldTiles, 0, tiles, 0, i);
		tiles[i] = tile;
	}

	public final void sliceTiles(Bitmap source, int srcWidth, int srcHeight,
			int tileWidth, int tileHeight) {
		// Integer division drops partial tiles at the right and bottom edges, so a 100x50 sheet
		// cut into 32x32 tiles gives 3 columns and 1 row. Tiles are appended row by row after any
		// existing ones.
		int rows = srcHeight / tileHeight;
		int cols = srcWidth / tileWidth;
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < cols; j++) {
				int x = 0 + j * tileWidth;
				int y = 0 + i * tileHeight;
				if (tileWidth > 0 && tileHeight > 0)
					addTile(Bitmap.createBitmap(source, x, y, tileWidth,
							tileHeight, null, false));
			}
		}
		DrawUtils.printLine("addTile(Image tilesImage, int clipX, int clipY, int clipWidth, int clipHeight, int tileWidth, int tileHeight) End");
	}

	public final void drawTile(Canvas c, int index, int x, int y) {
		DrawUtils.drawBitmap(c, tiles[index], x, y);
	}

	public final void drawTileClip(Canvas c, int index, int x, int y, int clipW,
			int clipH, int transform) {
		DrawUtils.drawBitmapTrans(c, tiles[index], x, y, clipW, clipH, 0,
				transform);
	}

	public final int tileHeight(int index) {
		return tiles[index].getHeight();
	}
}
