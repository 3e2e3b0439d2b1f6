/*
 * Shows a static info screen: a background, an optional cover image centered in a 533 by 320 area,
 * and a back button in the bottom-right corner. A tap there switches to screen 2 and calls
 * FrameWork.getSoundId for sound path 14. load() must run before draw(), and reset() drops the
 * images again.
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
 * 关于
 */
public final class AboutScreen implements SoundPaths, Animatable {
	// 封面图片
	private Bitmap coverImage = null;
	// 背景图
	private Bitmap background;
	// 退出按钮图片
	private TileSet backButton;

	@Override
	public final void draw(Canvas canvas) {
		DrawUtils.fillScreen(canvas, 0xFF123456);

		DrawUtils.drawBitmap(canvas, background, 0, 0);
		if (coverImage != null) {
			// Centering example: a 333 by 200 cover lands at (100, 60).
			DrawUtils.drawBitmap(canvas, coverImage, (533 - this.coverImage.getWidth()) / 2, (320 - this.coverImage.getHeight()) / 2);
		}

		DrawUtils.setTextSize(15);
		// 返回按钮
		backButton.drawTile(canvas, 1, 533 - backButton.tileWidth(0), 320 - backButton.tileHeight(0));
	}

	@Override
	public final void load() {
		coverImage = DrawUtils.loadBitmap(R.drawable.cover_about);
		background = DrawUtils.loadBitmap(R.drawable.ui_back_info);
		backButton = new TileSet();
		Bitmap tempImage = DrawUtils.loadBitmap(R.drawable.ui_main_back);
		// The button image is cut into two equal halves side by side; draw() shows tile 1 and
		// positions it using tile 0's size.
		backButton.sliceTiles(tempImage, tempImage.getWidth(), tempImage.getHeight(), tempImage.getWidth() / 2, tempImage.getHeight());
	}

	@Override
	public final void nextFrame() {
		// The tap rectangle starts at (400, 270) and is 133 by 50, so it ends exactly at the 533
		// by 320 corner.
		if (GameView.hasPressed(134217728) && GameView.isTapInRect(400, 270, 133, 50, false)) {
			GameView.setNextScreen(2);
			FrameWork.getSoundId(SoundPaths.soundPaths[14]);
		}
	}

	@Override
	public final void reset() {
		coverImage = null;
		background = null;
		backButton = null;
		System.out.println("清理帮助");
	}
}
