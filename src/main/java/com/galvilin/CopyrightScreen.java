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
public final class CopyrightScreen implements SoundPaths, Animatable {
	// 背景图
	private Bitmap backgroundImage;
	// 退出按钮图片
	private TileSet backButton;
	
	// 版权信息
	public static final String[] copyrightLines = {
		"发行商：示例互动游戏工作室                             ",
		"示例互动游戏工作室为勇者归来之亡灵骑士",
		"游戏的软件著作权人",
		"示例互动游戏工作室在中国大陆从事本游戏",
		"的商业运营",
		"示例互动游戏工作室同时负责处理本游戏运",
		"营的相关客户服务及技术支持",
		"客服电话：000-00000000",
		"客服邮箱：service@studio.example"
	};

	@Override
	public final void draw(Canvas canvas) {
		DrawUtils.setTextSize(16);
		DrawUtils.drawBitmap(canvas, backgroundImage, 0, 0);
		DrawUtils.setTextSize(16);
		// Line pitch is the text size plus 10: at size 16 each line sits 26 pixels below the
		// previous one, so line i is drawn at y = 40 + 26 * i, and the ninth line lands at 248.
		int height = DrawUtils.textSize + 10;
		int x, y = 40, i = 0;
		for (; i < copyrightLines.length; ++i) {
			x = (533 - DrawUtils.measureText(copyrightLines[1])) >> 1;
			DrawUtils.drawOutlinedText(canvas, copyrightLines[i], x, y + height * i, 0xFF000000, 0xFFFFFFFF, 0);
		}
		// 返回按钮
		backButton.drawTile(canvas, 1, 533 - backButton.tileWidth(0), 320 - backButton.tileHeight(0));
	}

	@Override
	public final void load() {
		backgroundImage = DrawUtils.loadBitmap(R.drawable.ui_back_info);
		backButton = new TileSet();
		Bitmap tempImage = DrawUtils.loadBitmap(R.drawable.ui_main_back);
		// The image is split into two equal halves, of which draw() shows tile 1.
		backButton.sliceTiles(tempImage, tempImage.getWidth(), tempImage.getHeight(), tempImage.getWidth() / 2, tempImage.getHeight());		
	}

	@Override
	public final void nextFrame() {
		if (GameView.hasPressed(134217728) && GameView.isTapInRect(400, 270, 133, 50, false)) {
			GameView.setNextScreen(2);
			FrameWork.getSoundId(SoundPaths.soundPaths[14]);
		}
	}

	@Override
	public final void reset() {
		backgroundImage = null;
		backButton = null;
		System.out.println("清理关于1");
	}
}
