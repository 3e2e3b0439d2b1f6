package com.lannonia;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.galvilin.GameView;

import java.io.DataInputStream;

public final class TileMap {
	private int tileType = 0;
	public boolean enabled = true;
	public boolean followX = true;
	public boolean followY = true;
	public boolean shakeVertical;
	public boolean shakeHorizontal;
	public byte shakeOffset;
	public byte shakeDuration;
	public byte shakeCount;
	public static int viewWidth;
	public static int viewHeight;
	public static int cameraX = 0;
	public static int cameraY = 0;
	public int mapPixelWidth;
	public int mapPixelHeight;
	public int firstCol;
	public int firstRow;
	public int visibleCols;
	public int visibleRows;
	private int tileIndex;
	public byte[][] tileFlags;
	public int[][] tileIds;
	public int rows;
	public int cols;
	public int tileWidth;
	public int tileHeight;
	public Bitmap tileImage;
	private int imageWidth;
	public Sprite[][] sprites;
	public static SpriteGroup[] sprGroups;

	/**
	 * mapIndex selects both the map resource and the tile sheet, so both arrays need an entry at
	 * that index. Map data loads before the sprites and the sheet.
	 */
	public TileMap(int mapIndex, int[] spriteResIds, int[] mapResIds, int[] tileImageIds) {
		this.loadMapData(mapResIds[mapIndex]);
		Sprite.loadAll(spriteResIds);
		if (tileImage!=null) {
			tileImage=null;
		}
		tileImage=DrawUtils.loadBitmap(tileImageIds[mapIndex]);
		imageWidth = tileImage.getWidth();
	}

	public static void finishLoading() {
		DrawUtils.loadingTarget = 100;
	}
	
	/**
	 * Stream layout is pixel height and pixel width as shorts, then tile height and tile width as
	 * bytes, then rows and cols as shorts. Next come rows*cols tile ids as shorts, row by row.
	 * Last is a short group count, then for each group a UTF name, byte, short, short, byte and
	 * byte. On any exception the trace is printed and the fields keep whatever was read.
	 */
	private void loadMapData(int mapResId) {
		try {
			GameView.loadStream = new DataInputStream(DrawUtils.activity.getResources().openRawResource(mapResId));
			this.mapPixelHeight = GameView.loadStream.readShort();
			this.mapPixelWidth = GameView.loadStream.readShort();
			this.tileHeight = GameView.loadStream.readByte();
			this.tileWidth = GameView.loadStream.readByte();
			this.rows = GameView.loadStream.readShort();
			this.cols = GameView.loadStream.readShort();
			this.tileIds = new int[this.rows][this.cols];
			this.tileFlags = new byte[this.rows][this.cols];

			int tileId;
			for (int row = 0; row < this.rows; ++row) {
				for (int col = 0; col < this.cols; ++col) {
					tileId = GameView.loadStream.readShort();
					if (row == this.rows - 1 && col == this.cols - 1) {
						DrawUtils.printLine("MapData[" + row + "][" + col + "]:" + "   " + tileId);
					}
					this.tileIds[row][col] = tileId;
					// Each tile gets a collision flag. Ids of -1 and unflagged ids get -1.
					// Otherwise the first set bit of 1024, 2048, 4096 and 8192 gives 0 to 3, so
					// 1024|4096 yields 0. Flag 0 is what the collision checks treat as blocking.
					if (tileId == -1) {
						this.tileFlags[row][col] = -1;
					} else if ((tileId & 1024) != 0) {
						this.tileFlags[row][col] = 0;
					} else if ((tileId & 2048) != 0) {
						this.tileFlags[row][col] = 1;
					} else if ((tileId & 4096) != 0) {
						this.tileFlags[row][col] = 2;
					} else if ((tileId & 8192) != 0) {
						this.tileFlags[row][col] = 3;
					} else {
						this.tileFlags[row][col] = -1;
					}
				}
			}
			int groupCount = GameView.loadStream.readShort();
			if (sprGroups != null) {
				sprGroups = new SpriteGroup[0];
			}
			// sprGroups is static, so each loaded map replaces the groups of the previous one.
			sprGroups = new SpriteGroup[groupCount];
			DrawUtils.printLine("sceneSprGroup length is : " + groupCount);

			for (int i = 0; i < groupCount; ++i) {
				sprGroups[i] = new SpriteGroup(this, GameView.loadStream.readUTF(), GameView.loadStream.readByte(),GameView.loadStream.readShort(), GameView.loadStream.readShort(), GameView.loadStream.readByte(), GameView.loadStream.readByte());
			}

			GameView.loadStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Tests a vertical strip from posY - collisionHeight to posY - 1 at two columns, posX + offset
	 * ± collisionWidth/2. With collisionWidth 16 that is 8 pixels either side. Rows come from
	 * tileHeight and columns from tileWidth. Any index out of range counts as no collision.
	 */
	private boolean collidesX(Sprite sprite, int offset) {
		int rightX = sprite.posX + offset + (sprite.collisionWidth>>1);
		int leftX = sprite.posX + offset - (sprite.collisionWidth>>1);

		int y;
		for (int i = sprite.posY - sprite.collisionHeight; i < sprite.posY; ++i) {
			y = i / this.tileHeight;
			if (y > this.rows - 1 || y < 0 || rightX / this.tileWidth > this.cols - 1 || leftX / this.tileWidth < 0) {
				return false;
			}

			if (this.tileFlags[y][rightX / this.tileWidth] == 0 || this.tileFlags[y][leftX / this.tileWidth] == 0) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns a new array without the element at index. The array must be non-empty and index
	 * within 0..length-1, otherwise the allocation or arraycopy throws.
	 */
	public static SpriteGroup[] removeGroup(SpriteGroup[] groupArray, int index) {
		int len = groupArray.length;
		SpriteGroup[] arr = new SpriteGroup[len - 1];
		System.arraycopy(groupArray, 0, arr, 0, index);
		System.arraycopy(groupArray, index + 1, arr, index, len - 1 - index);
		return arr;
	}
	/**
	 * Scans every x from posX - collisionWidth/2 to posX + collisionWidth/2 against the rows at
	 * posY + offset and posY + offset - collisionHeight. The scan ends with no collision as soon as
	 * any index leaves the map.
	 */
	private boolean collidesY(Sprite sprite, int offset) {
		int bottomY = sprite.posY + offset;
		int topY = sprite.posY + offset - sprite.collisionHeight;
		int rightX = sprite.posX + (sprite.collisionWidth>>1);
		int leftX = sprite.posX - (sprite.collisionWidth>>1);
		
		int x;
		for(x = leftX; x <= rightX && x / this.tileWidth >= 0 && x / this.tileWidth <= this.cols - 1 && bottomY / this.tileHeight <= this.rows - 1 && topY / this.tileHeight >= 0; ++x) {
			if(this.tileFlags[topY / this.tileHeight][x / this.tileWidth] == 0 || this.tileFlags[bottomY / this.tileHeight][x / this.tileWidth] == 0) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Runs only while no shake is active. The target centers a 533x320 view on the base point,
	 * e.g. base (600,400) gives (334,240). Each call moves percentX (and percentY) percent of the
	 * remaining distance and at least one pixel, so 100 snaps straight to the target.
	 */
	public final void updateCamera(int baseX, int baseY, int percentX, int percentY) {
		if(this.shakeDuration <= 0 && !this.shakeHorizontal && !this.shakeVertical) {
			int deltaX = 0;
			int deltaY = 0;
			this.viewWidth = 533;
			this.viewHeight = 320;
			int targetX = baseX - (this.viewWidth >> 1);
			int targetY = baseY - (this.viewHeight >> 1);
			
			if (targetX != this.cameraX) {
				deltaX = (targetX - this.cameraX) * percentX / 100;
				if (Math.abs(deltaX) <= 0) {
					deltaX = targetX < this.cameraX ? -1 : 1;
				}
			}
			if (targetY != this.cameraY) {
				deltaY = (targetY - this.cameraY) * percentY / 100;
				if (Math.abs(deltaY) <= 0) {
					deltaY = targetY < this.cameraY ? -1 : 1;
				}
			}
			deltaX += this.cameraX;
			deltaY += this.cameraY;
			int camX;
			if (this.followX) {
				this.cameraX = deltaX;
				camX = deltaX + this.viewWidth;
				// Keeps the right edge of the view within cols*tileWidth pixels. Unless shaking
				// horizontally, the left edge is then held at 0 or more.
				if (camX > this.cols * this.tileWidth) {
					this.cameraX = this.cols * this.tileWidth - this.viewWidth;
				}
				if (this.shakeHorizontal) {
					this.cameraX = this.cameraX + this.shakeOffset;
				} else if (this.cameraX <= 0) {
					this.cameraX = 0;
				}
			}
			if (this.followY) {
				// camX is reused as a temporary here. It stays 0 unless cameraY is positive, which
				// holds the top edge at 0 after the bottom clamp.
				camX = 0;
				this.cameraY = deltaY;
				deltaY += this.viewHeight;
				if (deltaY > this.mapPixelHeight) {
					this.cameraY = this.mapPixelHeight - this.viewHeight;
				}
				if (this.shakeVertical) {
					camX = this.cameraY + this.shakeOffset;
				} else if (this.cameraY > 0) {
					camX = this.cameraY;
				}
				this.cameraY = camX;
			}
		}
	}

	/**
	 * Shifts the canvas opposite to the current offset. Vertical shake takes precedence.
	 */
	public final void applyShake(Canvas canvas) {
		if(this.shakeVertical) {
			canvas.translate(0.0F, (float)(this.shakeOffset * -1));
		}else if(this.shakeHorizontal) {
			canvas.translate((float)(this.shakeOffset * -1), 0.0F);
		}
	}

	/**
	 * Walks the step one pixel at a time from 0. The first colliding pixel cuts the step to the
	 * last free one, which also ends the loop. A collision at 0 yields a one-pixel step back. X is
	 * applied before Y is tested, so the Y test sees the moved position.
	 */
	public final void moveSprite(Sprite sprite) {
		int i;
		if(sprite.stepX != 0) {
			if(sprite.stepX > 0) {
				for(i = 0; i <= sprite.stepX; ++i) {
					if(this.collidesX(sprite, i)) {
						sprite.stepX = i - 1;
					}
				}
			} else {
				for(i = 0; i >= sprite.stepX; --i) {
					if(this.collidesX(sprite, i)) {
						sprite.stepX = i + 1;
					}
				}
			}
			sprite.moveBy(sprite.stepX, 0);
		}
		if(sprite.stepY != 0) {
			int j;
			if(sprite.stepY > 0) {
				for(j = 0; j <= sprite.stepY; ++j) {
					if(this.collidesY(sprite, j)) {
						sprite.stepY = j - 1;
					}
				}
			} else {
				for(j = 0; j >= sprite.stepY; --j) {
					if(this.collidesY(sprite, j)) {
						sprite.stepY = j + 1;
					}
				}
			}
			sprite.moveBy(0, sprite.stepY);
		}
	}

	/**
	 * Vertical shake for six updates, with the amplitude counting down from 4.
	 */
	public final void startShake() {
		this.shakeHorizontal = false;
		this.shakeVertical = true;
		this.shakeCount = 4;
		this.shakeDuration = 6;
	}

	/**
	 * Camera Y with tileHeight picks the first index of tileIds, and camera X with tileWidth the
	 * second. The visible counts add one for a partly shown tile and are clamped so the last index
	 * stays in range.
	 */
	public final void drawMap(Canvas g2) {
		if (this.cameraY < 0) {
			this.firstRow = 0;
		} else {
			this.firstRow = this.cameraY / this.tileHeight;
		}
		if (this.cameraX < 0) {
			this.firstCol = 0;
		} else {
			this.firstCol = this.cameraX / this.tileWidth;
		}
		this.visibleRows = 320 / this.tileHeight + 1;
		this.visibleCols = 533 / this.tileWidth + 1;
		if (this.firstRow + this.visibleRows >= this.tileIds.length) {
			this.visibleRows = this.tileIds.length - 1 - this.firstRow;
		}
		if (this.firstCol + this.visibleCols >= this.tileIds[0].length) {
			this.visibleCols = this.tileIds[0].length - 1 - this.firstCol;
		}
		for (int row = this.firstRow; row <= this.firstRow + this.visibleRows; ++row) {
			for (int col = this.firstCol; col <= this.firstCol + this.visibleCols; ++col) {
				try {
					if (this.tileIds[row][col] >= 0) {
						// The low 8 bits pick the tile in the sheet, left to right then down. Bits
						// 256 and 512 pick the draw type, and both set give 3. With a 256-pixel
						// sheet and 32-pixel tiles, index 10 comes from (64,32).
						this.tileIndex = this.tileIds[row][col] & 255;
						int dx = col * this.tileWidth - this.cameraX;
						int dy = row * this.tileHeight - this.cameraY;
						
						if (this.tileIds[row][col] < 255) {
							this.tileType = 0;
						} else {
							if ((this.tileIds[row][col] & 768) == 768)
								this.tileType = 3;
							else if (DrawUtils.hasFlag(this.tileIds[row][col], 256)) {
								this.tileType = 1;
							} else if (DrawUtils.hasFlag(this.tileIds[row][col], 512)) {
								this.tileType = 2;
							} else {
								this.tileType = 0;
							}
						}
						DrawUtils.drawClippedRotatedBitmap(g2, this.tileImage,
								this
								.tileIndex
								% (this.imageWidth / this.tileWidth)
								* this.tileWidth,
								this
								.tileIndex
								/ (this.imageWidth / this.tileHeight)
								* this.tileHeight,
								this.tileWidth, this.tileHeight, this.tileType,
								dx, dy);
					}
				} catch (Exception e) {
					// A failing tile is logged and the remaining tiles still draw.
					e.printStackTrace();
					DrawUtils.printLine("map error!!!");
				}
			}
		}
		DrawUtils.drawOverlay(g2);
		// Buckets are rebuilt every frame by sprite kind, which must be 0 to 4. All sprites in a
		// bucket share a kind, so each one is appended and layer order is kept.
		this.sprites = new Sprite[5][0];
		for (int k = 0; k < SpriteLayers.layers.length; ++k) {
			Sprite[] layer = SpriteLayers.layers[k];
			for (int n = 0; n < layer.length; ++n) {
				Sprite sprite = layer[n];
				int insertAt = this.sprites[sprite.kind].length;
				for (int pos = 0; pos < this.sprites[sprite.kind].length; ++pos) {
					if (sprite.kind > this.sprites[sprite.kind][pos].kind) {
						insertAt = pos;
						break;
					}
				}
				this.sprites[sprite.kind] = Sprite.insertGap(this.sprites[sprite.kind], insertAt, 1);
				this.sprites[sprite.kind][insertAt] = sprite;
			}
		}
		// sort each group by posY so sprites further down are drawn later
		Sprite[][] groups = this.sprites;
		int groupCount = groups.length;
		for (int g = 0; g < groupCount; ++g) {
			Sprite[] group = groups[g];
			// Swaps only on strictly greater posY, so sprites with equal posY keep their layer
			// order. Buckets draw in kind order.
			for (int last = group.length-1; last >= 0 ; --last) {
				for (int i = 0; i < last; ++i) {
					if (group[i].posY > group[i+1].posY){
					Sprite swap=group[i];
					group[i]=group[i+1];
					group[i+1]=swap;
					}
				}
			}
		}

		Sprite[][] drawGroups = this.sprites;
		int drawGroupCount = drawGroups.length;

		for (int g = 0; g < drawGroupCount; ++g) {
			Sprite[] group = drawGroups[g];
			int groupLength = group.length;

			for (int n = 0; n < groupLength; ++n) {
				Sprite sprite = group[n];
				sprite.draw(g2);
			}
		}

	}

	/**
	 * Each call spends one unit of duration and lowers the amplitude by one, flipping the sign
	 * when the remaining duration is even. After startShake the offsets run 3, -2, 1, 0, 0, 0,
	 * then all shake state resets.
	 */
	public final void updateShake() {
		if(this.shakeVertical && this.shakeDuration-- > 0) {
			this.shakeCount = (byte)(this.shakeCount > 0?this.shakeCount - 1:0);
			this.shakeOffset = this.shakeCount;
			if(this.shakeDuration % 2 == 0) {
				this.shakeOffset = (byte)(this.shakeOffset * -1);
			}
		} else if(this.shakeHorizontal && this.shakeDuration-- > 0) {
			this.shakeCount = (byte)(this.shakeCount > 0?this.shakeCount - 1:0);
			this.shakeOffset = this.shakeCount;
			if(this.shakeDuration % 2 == 0) {
				this.shakeOffset = (byte)(this.shakeOffset * -1);
			}
		} else {
			this.shakeVertical = false;
			this.shakeHorizontal = false;
			this.shakeDuration = 0;
			this.shakeCount = 0;
			this.shakeOffset = 0;
		}
	}
}
