/*
 * Plays the logo sequence. load() fills a tile set from logoIds, and nextFrame() counts frames
 * and, past 40, steps the frame index forward. Once the index passes the last logo, it is held on
 * the final frame and the screen switches to 2.
 */
package com.galvilin;

import android.graphics.Canvas;

import com.IA.QSCM.R;
import com.lannonia.Animatable;
import com.lannonia.DrawUtils;
import com.lannonia.TileSet;

/**
 * LOGO画面
 */
public final class LogoScreen implements Animatable {
	// LOGO资源引用列表
	public final int[] logoIds = { R.drawable.logo1 };
	// LOGO图片列表
	private TileSet frames;
	// 当前播放的帧位置
	private int frameIndex;
	// 帧数
	private int frameCount;

	@Override
	public final void draw(Canvas canvas) {
		// The first frame is drawn over a white fill; later frames are drawn over black.
		DrawUtils.fillScreen(canvas, frameIndex == 0 ? 0xFFFFFFFF : 0xFF000000);
		if (frames != null) {
			frames.drawTileClip(canvas, frameIndex, 0, 0, 533, 320, 3);
		}
	}

	@Override
	public final void load() {
		frameIndex = 0;
		// Because the count starts at 1, it first exceeds 40 on the fortieth nextFrame() call.
		frameCount = 1;
		frames = new TileSet();
		int i = 0;
		for (; i < logoIds.length; ++i) {
			frames.addTile(DrawUtils.loadBitmap(logoIds[i]));
		}
	}

	@Override
	public final void nextFrame() {
		++frameCount;
		// 更改帧
		if (frameCount > 40) {
			++frameIndex;
			if (frameIndex >= logoIds.length) {
				// 播放结束
				frameIndex = logoIds.length - 1;
				GameView.setNextScreen(2);
			}
		}
	}

	@Override
	public final void reset() {
		frames = null;
		System.out.println("清理LOGO");
	}
}
