/*
 * Lets the player set a volume level from 0 to 5 with left and right arrow buttons, showing an
 * icon for the level band, one bar tile per level, and a back button. nextFrame() reads taps,
 * clamps FrameWork.currentVolume, applies it as music and effect volume at 0.1 per level, and
 * records the held arrow in pressState so draw() can show its pressed image. load() builds the
 * tile sets only while volumeIcons is null, and reset() clears them so the next load() rebuilds
 * them.
 */
package com.galvilin;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.resources.SoundPaths;

import com.IA.QSCM.FrameWork;
import com.IA.QSCM.R;
import com.lannonia.Animatable;
import com.lannonia.DrawUtils;
import com.lannonia.TileSet;

/**
 * 设置
 */
public final class SettingsScreen implements SoundPaths, Animatable {
	// 声音图标图片
	private TileSet volumeIcons;
	// 调整控制图片
	private TileSet arrowButtons;
	// 背景图
	private Bitmap background;

	/**
	 * Holds 0 when nothing is held, 1 for the left arrow and 2 for the right arrow; draw() tests
	 * it with DrawUtils.hasFlag.
	 */
	private byte pressState;

	// 退出按钮图片
	private TileSet backButton;
	private TileSet volumeBars;

	@Override
	public final void draw(Canvas canvas) {
		DrawUtils.fillScreen(canvas, 0xFF000000);
		
		DrawUtils.setTextSize(15);
		DrawUtils.drawBitmap(canvas, background, 0, 0);
		// 返回按钮
		backButton.drawTile(canvas, 1, 533 - backButton.tileWidth(0), 320 - backButton.tileHeight(0));

		// 绘制音量
		if (volumeIcons != null) {
			// Icon tile 0 is shown at level 0, tile 1 for levels 1 to 2, tile 2 for levels 3 to 4,
			// and tile 3 at level 5.
			if (FrameWork.currentVolume == 0) {
				volumeIcons.drawTileClip(canvas, 0, 0, 0 + volumeIcons.tileHeight(0), 533, 320, 17);
			} else if (FrameWork.currentVolume > 0 && FrameWork.currentVolume <= 2) {
				volumeIcons.drawTileClip(canvas, 1, 0, 0 + volumeIcons.tileHeight(0), 533, 320, 17);
			} else if (FrameWork.currentVolume >= 3 && FrameWork.currentVolume <= 4) {
				volumeIcons.drawTileClip(canvas, 2, 0, 0 + volumeIcons.tileHeight(0), 533, 320, 17);
			} else if (FrameWork.currentVolume == 5) {
				volumeIcons.drawTileClip(canvas, 3, 0, 0 + volumeIcons.tileHeight(0), 533, 320, 17);
			}
		}

		// 音量调节按钮
		if (arrowButtons != null) {
			int buttonW = arrowButtons.tileWidth(0);
			int buttonH = arrowButtons.tileHeight(0);
			// The left arrow at x 20 uses tile 2 when pressed and tile 0 otherwise; the right
			// arrow, 20 pixels in from the right edge, uses tiles 3 and 1.
			arrowButtons.drawTileClip(canvas, DrawUtils.hasFlag(pressState, 1) ? 2 : 0, 20, 160, buttonW, buttonH, 3);
			arrowButtons.drawTileClip(canvas, DrawUtils.hasFlag(pressState, 2) ? 3 : 1, 513 - buttonW, 160, buttonW, buttonH, 3);

			// 标尺
			if (volumeBars != null) {
				// One bar is drawn per volume level, from the highest index down; bar i sits at x
				// = 166 + 40 * i, so level 3 draws tiles at 246, 206 and 166.
				for (int oy = (buttonH >> 1) + 160 - 10, n = FrameWork.currentVolume, i = n - 1; i >= 0; --i) {
					volumeBars.drawTileClip(canvas, i, 166 + i * 40, oy, 200, volumeBars.tileHeight(0), 20);
				}
			}

		}
	}

	@Override
	public final void load() {
		try {
			this.background = DrawUtils.loadBitmap(R.drawable.ui_back_info);
			if (this.volumeIcons == null) {
				this.volumeIcons = new TileSet();
				Bitmap tempImage = DrawUtils.loadBitmap(R.drawable.cover_option_01);
				this.volumeIcons.sliceTiles(tempImage, tempImage.getWidth(), tempImage.getHeight(), 70, 64);
				System.out.println("soundIconImage:       " + volumeIcons.tiles.length);
				backButton = new TileSet();
				tempImage = DrawUtils.loadBitmap(R.drawable.ui_main_back);

				backButton.sliceTiles(tempImage, tempImage.getWidth(), tempImage.getHeight(), tempImage.getWidth() / 2, tempImage.getHeight());
				this.arrowButtons = new TileSet();
				tempImage = DrawUtils.loadBitmap(R.drawable.cover_option_02);
				this.arrowButtons.sliceTiles(tempImage, tempImage.getWidth(), tempImage.getHeight(), 84, 84);
				tempImage = DrawUtils.loadBitmap(R.drawable.cover_option_03);
				this.arrowButtons.sliceTiles(tempImage, tempImage.getWidth(), tempImage.getHeight(), 58, 58);

				// 标尺
				volumeBars = new TileSet();
				tempImage = DrawUtils.loadBitmap(R.drawable.cover_option_04);
				volumeBars.sliceTiles(tempImage, tempImage.getWidth(), tempImage.getHeight(), 20, 43);
				// The first five bar tiles are copied in reverse, and the set is then rebuilt from
				// that copy, so tile 0 now holds what was tile 4.
				Bitmap reversedBars[] = new Bitmap[5];
				int i;

				i = 5;
				while (--i >= 0) {
					reversedBars[4 - i] = volumeBars.tiles[i];
				}
				volumeBars.clear();
				i = 0;
				for (; i < 5; ++i) {
					volumeBars.addTile(reversedBars[i]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public final void nextFrame() {
		int n;
		if (GameView.hasPressed(134217728) && GameView.isTapInRect(400, 270, 133, 50, false)) {
			GameView.setNextScreen(2);
			FrameWork.getSoundId(SoundPaths.soundPaths[14]);
		}
		// 音量调节处理
		if (GameView.hasPressed(134217728)) {
			if (GameView.isTapInRect(0, 160, 100, 70, false)) {
				// The level is decremented first and then clamped, so from 0 it drops to -1 and is
				// set back to 0.
				n = --FrameWork.currentVolume > 0 ? FrameWork.currentVolume : 0;
				FrameWork.currentVolume = n;
				pressState = 1;
				FrameWork.setMusicVolume(0.1F * FrameWork.currentVolume);
				FrameWork.setEffectVolume(0.1F * FrameWork.currentVolume);
			} else if (GameView.isTapInRect(533 - 100, 160, 100, 70, false)) {
				// From level 5 the increment gives 6, which is clamped back to 5.
				n = ++FrameWork.currentVolume >= 5 ? 5 : FrameWork.currentVolume;
				FrameWork.currentVolume = n;
				pressState = 2;
				FrameWork.setMusicVolume(0.1F * FrameWork.currentVolume);
				FrameWork.setEffectVolume(0.1F * FrameWork.currentVolume);
			}
		} else {
			// Whenever hasPressed reports false, pressState drops to 0 and both arrows show their
			// normal tiles.
			pressState = 0;
		}
	}

	@Override
	public final void reset() {
		volumeIcons = null;
		arrowButtons = null;
		volumeBars = null;
		backButton = null;
		this.background = null;
		System.out.println("清理游戏设置");
	}
}
