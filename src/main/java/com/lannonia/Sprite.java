package com.lannonia;

import android.graphics.Canvas;

import com.galvilin.GameScreen;
import com.galvilin.GameView;

import java.io.DataInputStream;

/**
 * Sprite instance backed by static per-type tables. loadSprite must have filled a type's tables
 * before a sprite of that type is created or drawn.
 */
public final class Sprite {

	/* Sprite data tables (indexed by sprite type) */
	public static short[][][] tileData = new short[62][][];
	/**
	 * tileData holds, per frame, four shorts per tile. tileCounts holds each frame's tile count.
	 */
	public static short[][] tileCounts = new short[62][];
	/**
	 * Eight shorts per frame, two boxes of (x1, y1, x2, y2) each.
	 */
	public static short[][] frameCoords = new short[62][];
	/**
	 * Per sequence, pairs of (frame index, delay) bytes, read as signed.
	 */
	public static byte[][][] seqIndex = new byte[62][][];
	public static short[][] seqLengths = new short[62][];
	/**
	 * One row of four shorts (x, y, width, height) per source region of the sprite image.
	 */
	public static short[][][] sourceRects = new short[62][][];
	public byte mode;
	public boolean animating = true;
	public int stepX;
	public int stepY;
	public int speed;
	public int spriteType;
	private boolean lockX;
	private boolean lockY;
	public int tickCount;
	public int animIndex;
	public int seqPos;
	private byte paused = 0;
	public boolean mirrorX;
	public boolean mirrorY;
	public byte mirrorFlag;
	public boolean visible = true;
	/**
	 * Frame boxes copied from frameCoords: indices 0 to 3 are the first box, 4 to 7 the second.
	 */
	private short[] frameParams = new short[8];
	public int posX;
	public int posY;
	public int loops;
	public byte kind;
	public byte layer;
	public boolean absolute;
	public int collisionWidth;
	public int collisionHeight;
	public int lastFrame;
	public byte[] rawBytes;
	public int[] intBuf;
	public short[] shortBuf;

	/* Private constructor; use create() factory */
	private Sprite(int spriteType, int x, int y, byte kind) {
		this.spriteType = spriteType;
		this.kind = kind;
		this.collisionWidth = 0;
		this.collisionHeight = 0;
		this.lastFrame = -1;
		// setAnimation already indexes the tables for spriteType, so it throws if that type was
		// never loaded.
		setAnimation(0);
		setPosition(x, y);
		this.collisionWidth = 2;
		this.collisionHeight = 2;
		buildFrame(this.spriteType, this.mirrorX, this.mirrorY);
	}

	/* Read bytes from stream with error handling */
	private static int readBytes(DataInputStream stream, byte[] buf, int count) {
		// Stops at the first failed read and returns -1. Bytes read before that are kept and the
		// rest stay zero.
		int i = 0;
		while (i < count) {
			try {
				buf[i] = stream.readByte();
				i++;
			} catch (Exception e) {
				return -1;
			}
		}
		return count;
	}

	/* Read shorts from stream with error handling */
	private static int readShorts(DataInputStream stream, short[] buf,
			int offset, int count) {
		int i = 0;
		while (i < count) {
			try {
				buf[offset + i] = stream.readShort();
				i++;
			} catch (Exception e) {
				return -1;
			}
		}
		return count;
	}

	/* Factory method to create a new sprite */
	public static final Sprite create(int spriteType, int x, int y, byte kind) {
		return new Sprite(spriteType, x, y, kind);
	}

	/* Update current frame parameters (handles mirroring) */
	private final void buildFrame(int type, boolean mirrorX, boolean mirrorY) {
		// The first argument selects the sprite type's table; callers pass spriteType. Each frame
		// occupies eight consecutive shorts.
		for (int i = 0; i < 8; i++) {
			this.frameParams[i] = frameCoords[type][currentTile() * 8 + i];
		}
		if (mirrorX) {
			// Negating x makes the old right edge the left one, so edges are swapped to keep x1 <
			// x2. Example: (-4, 0, 10, 20) becomes (-10, 0, 4, 20).
			for (int i = 0; i < 8; i += 2) {
				this.frameParams[i] = (short) (this.frameParams[i] * -1);
			}
			this.frameParams = swap(this.frameParams, 0, 2);
			this.frameParams = swap(this.frameParams, 4, 6);
		}
		if (mirrorY) {
			for (int i = 1; i < 8; i += 2) {
				this.frameParams[i] = (short) (this.frameParams[i] * -1);
			}
			this.frameParams = swap(this.frameParams, 1, 3);
			this.frameParams = swap(this.frameParams, 5, 7);
		}
	}

	/* Load sprite data from a DataInputStream */
	public static void loadSprite(DataInputStream stream, int spriteType) {
		try {
			// Stream layout: frame count, then per frame a tile count, that many tiles of four
			// shorts, and eight box shorts. Then the sequences, then the source rectangles.
			short numFrames = stream.readShort();
			frameCoords[spriteType] = new short[numFrames << 3];
			tileData[spriteType] = new short[numFrames][];
			tileCounts[spriteType] = new short[numFrames];
			for (int i = 0; i < numFrames; i++) {
				try {
					short numTiles = stream.readShort();
					tileCounts[spriteType][i] = numTiles;
					tileData[spriteType][i] = new short[(numTiles << 2)];
					readShorts(stream, tileData[spriteType][i], 0,
							tileData[spriteType][i].length);
					readShorts(stream, frameCoords[spriteType], i << 3, 8);
				} catch (Exception e) {
					// The next frame continues from wherever this read stopped in the stream.
					continue;
				}
			}

			short numSequences = stream.readShort();
			seqIndex[spriteType] = new byte[numSequences][];
			seqLengths[spriteType] = new short[numSequences];
			for (int i = 0; i < numSequences; i++) {
				// Length is a signed byte. A negative value makes the array allocation throw,
				// which ends loading for this type.
				byte seqLen = stream.readByte();
				int bufSize = seqLen * 2;
				seqLengths[spriteType][i] = (short) seqLen;
				seqIndex[spriteType][i] = new byte[bufSize];
				readBytes(stream, seqIndex[spriteType][i],
						seqIndex[spriteType][i].length);
			}

			// Builds a numRects by 4 array. With zero rectangles the loops do not run.
			int numRects = stream.readShort();
			sourceRects[spriteType] = new short[numRects][4];
			for (int i = 0; i < sourceRects[spriteType].length; i++) {
				for (int j = 0; j < sourceRects[spriteType][0].length; j++) {
					sourceRects[spriteType][i][j] = stream.readShort();
				}
			}
		} catch (Exception e) {
			// Any failure abandons the remaining sections. Tables assigned so far stay in place.
			e.printStackTrace();
		}
	}

	/* Load all sprites from resource IDs */
	public static void loadAll(int[] spriteResourceIds) {
		// Needs at least 62 ids. The array lookup sits outside the try, so a short array throws
		// out of this method.
		for (int i = 0; i < 62; i++) {
			GameView.loadStream = new DataInputStream(DrawUtils.activity
					.getResources().openRawResource(spriteResourceIds[i]));
			try {
				loadSprite(GameView.loadStream, i);
				GameView.loadStream.close();
			} catch (Exception e) {
			}
		}
	}

	/* Insert a gap in a sprite array at specified index */
	public static final Sprite[] insertGap(Sprite[] arr, int insertIdx,
			int count) {
		// A positive count opens count null slots at insertIdx. A negative count removes -count
		// elements starting there. Example: length 5, index 2, count -2 gives length 3 holding
		// elements 0, 1 and 4.
		int oldLen = arr.length;
		Sprite[] newArr = new Sprite[oldLen + count];
		System.arraycopy(arr, 0, newArr, 0, insertIdx);
		if (count > 0) {
			System.arraycopy(arr, insertIdx, newArr, insertIdx + count, oldLen
					- insertIdx);
		} else {
			System.arraycopy(arr, insertIdx - count, newArr, insertIdx, oldLen
					+ count - insertIdx);
		}
		return newArr;
	}

	/* Swap two elements in a short array */
	private static short[] swap(short[] arr, int idx1, int idx2) {
		short temp = arr[idx1];
		arr[idx1] = arr[idx2];
		arr[idx2] = temp;
		return arr;
	}

	/* Get current tile index from animation sequence */
	private int currentTile() {
		// Even bytes of a sequence are frame indices, odd bytes are delays.
		return seqIndex[spriteType][animIndex][seqPos * 2];
	}

	/* Advance frame timer; returns true when interval exceeded */
	private boolean advanceTimer(int interval) {
		// A delay d fires on the (d+1)th call. Example: with delay 2, calls one and two return
		// false and the third returns true.
		if (this.paused == 0
				&& ++this.tickCount > interval) {
			this.tickCount = 0;
			
			return true;
		}
		return false;
	}

	/* Get frame delay from current animation sequence */
	private int currentDelay() {
		return seqIndex[spriteType][animIndex][(seqPos << 1) + 1];
	}

	/* Get length of current animation sequence */
	public final int sequenceLength() {
		return seqLengths[spriteType][animIndex];
	}

	/* Get left edge of one of the frame's two boxes (1 = first box) */
	public final int frameLeft(int side) {
		// Any side other than 1 selects the second box.
		return frameParams[side == 1 ? 0 : 4];
	}

	/* Set sprite position */
	public final void setPosition(int x, int y) {
		this.posX = x;
		this.posY = y;
	}

	/* Draw the current frame */
	public final void draw(Canvas canvas) {
		try {
			// Tile record: source rectangle index, orientation flags, x offset, y offset.
			int numTiles = tileCounts[spriteType][currentTile()] * 4;
			for (int i = 0; i < numTiles; i += 4) {
				int flag = tileData[spriteType][currentTile()][i + 1];
				int drawX, drawY;
				if (this.visible) {
					if (this.absolute) {
						drawX = this.posX;
						drawY = this.posY;
					} else {
						// Positions are world coordinates unless absolute is set.
						drawX = this.posX - TileMap.cameraX;
						drawY = this.posY - TileMap.cameraY;
					}
					short clipX = sourceRects[spriteType][tileData[spriteType][currentTile()][i]][0];
					short clipY = sourceRects[spriteType][tileData[spriteType][currentTile()][i]][1];
					short clipW = sourceRects[spriteType][tileData[spriteType][currentTile()][i]][2];
					short clipH = sourceRects[spriteType][tileData[spriteType][currentTile()][i]][3];

					// Mirroring reflects the tile offset and toggles the matching flip bit.
					if (this.mirrorX) {
						drawX -= tileData[spriteType][currentTile()][i + 2];
						flag ^= 1;
					} else {
						drawX += tileData[spriteType][currentTile()][i + 2];
					}
					if (this.mirrorY) {
						drawY -= tileData[spriteType][currentTile()][i + 3];
						flag ^= 2;
					} else {
						drawY += tileData[spriteType][currentTile()][i + 3];
					}
					// bit 0: horizontal flip, bit 1: vertical flip, bit 2: width and height swapped
					if ((flag & 4) != 0) {
						if ((flag & 1) == 0) {
							drawX -= clipH;
						}
						if ((flag & 2) != 0) {
							drawY -= clipW;
						}
					} else {
						if ((flag & 1) != 0) {
							drawX -= clipW;
						}
						if ((flag & 2) != 0) {
							drawY -= clipH;
						}
					}
					// Maps the tile flag to the transform numbering of drawClippedRotatedBitmap. It
					// swaps 1 with 2, 4 with 5 and 6 with 7. Values outside 0 to 7 pass through
					// unchanged.
					switch (flag) {
					case 0:
						flag = 0;
						break;
					case 1:
						flag = 2;
						break;
					case 2:
						flag = 1;
						break;
					case 3:
						flag = 3;
						break;
					case 4:
						flag = 5;
						break;
					case 5:
						flag = 4;
						break;
					case 6:
						flag = 7;
						break;
					case 7:
						flag = 6;
					}
					DrawUtils.drawClippedRotatedBitmap(canvas,
							GameView.imageTable[spriteType][0], clipX,
							clipY, clipW, clipH, flag, drawX, drawY);
				}
			}
		} catch (Exception e) {
			// Errors are only logged with the resource name, so one bad tile stops the rest of
			// this frame without ending the game loop.
			e.printStackTrace();
			System.out.println("绘制错误，出错精灵类型为:"
					+ GameScreen.resourceNames[spriteType]);
		}
	}

	/* Get width of one of the frame's two boxes (1 = first box) */
	public final int frameWidth(int side) {
		// The absolute value keeps the result non-negative after mirroring.
		return Math.abs(frameParams[side == 1 ? 2 : 6]
				- frameParams[side == 1 ? 0 : 4]);
	}

	/* Advance position by step values (respecting locks) */
	public final void moveByStep() {
		// A locked axis ignores movement.
		if (!this.lockX) {
			this.posX += this.stepX;
		}
		if (!this.lockY) {
			this.posY += this.stepY;
		}
	}

	/* Move by delta values (respecting locks) */
	public final void moveBy(int dx, int dy) {
		if (!this.lockX) {
			this.posX += dx;
		}
		if (!this.lockY) {
			this.posY += dy;
		}
	}

	/* Get top edge of one of the frame's two boxes (1 = first box) */
	public final int frameTop(int side) {
		return frameParams[side == 1 ? 1 : 5];
	}

	/* Toggle horizontal mirroring */
	public final void toggleMirror() {
		this.mirrorX = !this.mirrorX;
		// frameParams is not rebuilt here; the next nextFrame, advance or setAnimation applies the
		// mirror.
		this.mirrorFlag = this.mirrorX ? (byte) 1 : (byte) 0;
	}

	/* Get height of one of the frame's two boxes (1 = first box) */
	public final int frameHeight(int side) {
		return Math.abs(frameParams[side == 1 ? 3 : 7]
				- frameParams[side == 1 ? 1 : 5]);
	}

	/* Advance to next frame; returns true if animation finished */
	public final boolean nextFrame() {
		boolean isEnd = false;
		if (this.animating
				&& advanceTimer(currentDelay())) {
			// Clamps on the last step. Every later timer tick returns true again.
			if (this.seqPos >= sequenceLength() - 1) {
				this.seqPos = sequenceLength() - 1;
				isEnd = true;
			} else {
				this.seqPos++;
			}
		}
		buildFrame(this.spriteType, this.mirrorX, this.mirrorY);
		return isEnd;
	}

	/* Advance animation frame; wraps around on completion */
	public final void advance() {
		if (this.animating
				&& advanceTimer(currentDelay())) {
			this.seqPos++;
			// Wraps to the first step, so a looping sequence never reports an end.
			if (this.seqPos >= sequenceLength()) {
				this.seqPos= 0;
			}
		}
		buildFrame(this.spriteType, this.mirrorX, this.mirrorY);
	}

	/* Set current animation index */
	public final void setAnimation(int animIdx) {
		this.animIndex = animIdx;
		// tickCount is not reset, so ticks left from the previous animation carry over into the
		// first step.
		this.seqPos = 0;
		currentDelay();
		buildFrame(this.spriteType, this.mirrorX, this.mirrorY);
	}
}
