/*
 * Runs the title screen in two phases held in static state: first the cover with an animated
 * mascot sprite until any tap, then a column of six buttons. load() fetches the cover, the mascot
 * sprite data and the button images, lays out the column, and writes default save values when slot
 * 8 is not 1. A first tap on a button only selects it; a second tap on the selected button opens
 * its screen, the more-games page or the exit dialog.
 */
package com.galvilin;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.resources.GameResources;
import app.resources.SoundPaths;

import cn.cmgame.billing.api.GameInterface;

import com.IA.QSCM.FrameWork;
import com.IA.QSCM.R;
import com.lannonia.Animatable;
import com.lannonia.DrawUtils;
import com.lannonia.Sprite;

import java.io.DataInputStream;

public final class MainMenuScreen implements SoundPaths, GameResources, Animatable {
	/**
	 * The constructor sets this flag after the first volume setup, so that setup runs once per
	 * process rather than once per instance.
	 */
	public static boolean initialized = false;
	private static final int STATE_LOGO = 0;
	private static final int STATE_MENU = 1;
	/**
	 * state and selected are static, so every instance shares them. Both the constructor and
	 * load() put state back to the logo.
	 */
	private static int state = 0;

	// 主界面动画帧数
	public static int animTick = 0;
	/**
	 * This is sprite 60 read from con_tab; it is drawn only in the logo phase.
	 */
	private Sprite mascot;

	// 开场封面图
	private Bitmap coverImage;
	// 开始按钮
	private Bitmap startNormal, startSelected;
	// 关于按钮
	private Bitmap aboutNormal, aboutSelected;
	// 设置按钮
	private Bitmap settingsNormal, settingsSelected;
	// 帮助按钮
	private Bitmap helpNormal, helpSelected;
	// 退出按钮
	private Bitmap exitNormal, exitSelected;
	// 更多游戏按钮
	private Bitmap moreNormal, moreSelected;

	// 当前选中的选项
	private static int selected = -1;
	// 按钮位置与大小
	private int itemWidth, itemHeight;
	/**
	 * menuTop is the margin above the button column; itemGap and menuX are computed in load().
	 */
	private int itemGap, menuX, menuTop = 50;

	/**
	 * Set to 1 only when load() writes fresh default save values.
	 */
	public int firstRun;

	public MainMenuScreen() {
		state = STATE_LOGO;
		if (!initialized) {
			// Volume level 5 becomes 0.5 for both music and effects, because each level is worth
			// 0.1; level 0 mutes both.
			if (FrameWork.isMusicEnabled()) {
				FrameWork.currentVolume = 5;
			} else {
				FrameWork.currentVolume = 0;
			}
			FrameWork.setMusicVolume(0.1F * FrameWork.currentVolume);
			FrameWork.setEffectVolume(0.1F * FrameWork.currentVolume);
			initialized = true;
		}
	}

	@Override
	public final void draw(Canvas canvas) {
		// Both phases draw the centered cover first; the menu phase then draws each button with
		// its highlighted image if that button is selected.
		switch (state) {
			case STATE_LOGO:
				// 绘制封面
				DrawUtils.drawBitmap(canvas, coverImage, (533 - coverImage.getWidth()) / 2, (320 - coverImage.getHeight()) / 2);
				mascot.draw(canvas);
				break;
			case STATE_MENU:
				// 绘制封面
				DrawUtils.drawBitmap(canvas, coverImage, (533 - coverImage.getWidth()) / 2, (320 - coverImage.getHeight()) / 2);
				// animTick advances once every three frames of the DrawUtils frame counter.
				if (DrawUtils.frameCounter % 3 == 0) {
					++MainMenuScreen.animTick;
				}
				// 绘制开始按钮
				if (MainMenuScreen.selected == 0) {
					DrawUtils.drawBitmap(canvas, this.startSelected, this.menuX, this.menuTop + this.itemGap);
				} else {
					DrawUtils.drawBitmap(canvas, this.startNormal, this.menuX, this.menuTop + this.itemGap);
				}
				if (MainMenuScreen.selected == 1) {
					// Row k sits at menuTop + itemGap + k * (itemGap + height), with the start
					// button's height used for every row.
					DrawUtils.drawBitmap(canvas, this.settingsSelected, this.menuX, this.menuTop + this.itemGap + (this.itemGap + this.startSelected.getHeight()) * 1);
				} else {
					DrawUtils.drawBitmap(canvas, this.settingsNormal, this.menuX, this.menuTop + this.itemGap + (this.itemGap + this.startSelected.getHeight()) * 1);
				}
				if (MainMenuScreen.selected == 2) {
					DrawUtils.drawBitmap(canvas, this.helpSelected, this.menuX, this.menuTop + this.itemGap + (this.itemGap + this.startSelected.getHeight()) * 2);
				} else {
					DrawUtils.drawBitmap(canvas, this.helpNormal, this.menuX, this.menuTop + this.itemGap + (this.itemGap + this.startSelected.getHeight()) * 2);
				}
				if (MainMenuScreen.selected == 3) {
					DrawUtils.drawBitmap(canvas, this.aboutSelected, this.menuX, this.menuTop + this.itemGap + (this.itemGap + this.startSelected.getHeight()) * 3);
				} else {
					DrawUtils.drawBitmap(canvas, this.aboutNormal, this.menuX, this.menuTop + this.itemGap + (this.itemGap + this.startSelected.getHeight()) * 3);
				}
				if (MainMenuScreen.selected == 4) {
					DrawUtils.drawBitmap(canvas, this.moreSelected, this.menuX, this.menuTop + this.itemGap + (this.itemGap + this.startSelected.getHeight()) * 4);
				} else {
					DrawUtils.drawBitmap(canvas, this.moreNormal, this.menuX, this.menuTop + this.itemGap + (this.itemGap + this.startSelected.getHeight()) * 4);
				}
				if (MainMenuScreen.selected == 5) {
					DrawUtils.drawBitmap(canvas, this.exitSelected, this.menuX, this.menuTop + this.itemGap + (this.itemGap + this.startSelected.getHeight()) * 5);
				} else {
					DrawUtils.drawBitmap(canvas, this.exitNormal, this.menuX, this.menuTop + this.itemGap + (this.itemGap + this.startSelected.getHeight()) * 5);
				}
				break;
		}
	}

	@Override
	public final void load() {
		MainMenuScreen.state = 0;
		try {
			this.coverImage = DrawUtils.loadBitmap(R.drawable.cover);
			// A new table with 62 slots is created; only slot 60 gets a bitmap here, before sprite
			// 60 is read from con_tab.
			GameView.imageTable = new Bitmap[62][];
			GameView.imageTable[60] = new Bitmap[1];
			GameView.imageTable[60][0] = DrawUtils.loadBitmap(GameResources.drawableResIds[60]);
			GameView.loadStream = new DataInputStream(DrawUtils.activity.getResources().openRawResource(R.raw.con_tab));
			// A failure while reading or closing con_tab is swallowed, and Sprite.create still
			// runs afterwards.
			try {
				Sprite.loadSprite(GameView.loadStream, 60);
				GameView.loadStream.close();
			} catch (Exception e) {
			}
			// (266, 213) is also the position nextFrame() resets the mascot to on every logo-phase
			// frame.
			mascot = Sprite.create(60, 266, 213, (byte) 2);
			mascot.absolute = true;
			this.startNormal = DrawUtils.loadBitmap(R.drawable.kaishi1);
			this.startSelected = DrawUtils.loadBitmap(R.drawable.kaishi2);
			this.aboutNormal = DrawUtils.loadBitmap(R.drawable.guangyu1);
			this.aboutSelected = DrawUtils.loadBitmap(R.drawable.guangyu2);
			this.settingsNormal = DrawUtils.loadBitmap(R.drawable.shezhi1);
			this.settingsSelected = DrawUtils.loadBitmap(R.drawable.shezhi2);
			this.helpNormal = DrawUtils.loadBitmap(R.drawable.bangzhu1);
			this.helpSelected = DrawUtils.loadBitmap(R.drawable.bangzhu2);
			this.exitNormal = DrawUtils.loadBitmap(R.drawable.tuichu1);
			this.exitSelected = DrawUtils.loadBitmap(R.drawable.tuichu2);
			this.moreNormal = DrawUtils.loadBitmap(R.drawable.gengduo1);
			this.moreSelected = DrawUtils.loadBitmap(R.drawable.gengduo2);
			// The start button is highlighted on entry.
			MainMenuScreen.selected = 0;
			this.itemWidth = this.startSelected.getWidth() + 10;
			this.itemHeight = this.startSelected.getHeight();
			// The shift binds looser than the subtraction, so this is (533 - width) / 2, which
			// centers the column.
			this.menuX = 533 - this.startSelected.getWidth() >> 1;
			// The leftover height after five button heights is split over six gaps; for example,
			// heights of 30 with menuTop 50 give (320 - 100 - 150) / 6 = 11.
			this.itemGap = (320 - this.menuTop * 2 - this.startNormal.getHeight() * 5) / 6;
			GameView.loadSaveData();
			// Any value other than 1 in slot 8 triggers seeding of slot 1 and of slots 8 through
			// 20 except 14, followed by an immediate save.
			int value = GameView.getSaveInt(8);
			if (value != 1) {
				this.firstRun = 1;
				GameView.setSaveInt(8, this.firstRun);
				GameView.setSaveInt(1, 0);
				GameView.setSaveInt(9, 1);
				GameView.setSaveInt(10, 0);
				GameView.setSaveInt(11, 2);
				GameView.setSaveInt(12, 2);
				GameView.setSaveInt(13, 200);
				GameView.setSaveInt(15, 0);
				GameView.setSaveInt(16, 0);
				GameView.setSaveInt(17, 0);
				GameView.setSaveInt(18, 0);
				GameView.setSaveInt(19, 0);
				GameView.setSaveInt(20, 0);
				GameView.saveSaveData();
			}
		} catch (Exception e) {
			// Any exception in the loading block is printed, and the audio steps below still run.
			e.printStackTrace();
		}

		// Music is paused and all effects are stopped before sound 2 plays, and then
		// GameView.stopPending is raised.
		FrameWork.pauseMusic();
		FrameWork.stopAllEffects();
		FrameWork.playEffect(SoundPaths.soundPaths[2]);
		GameView.stopPending = true;
	}

	@Override
	public final void nextFrame() {
		switch (state) {
			case STATE_LOGO:
				this.mascot.setPosition(266, 213);
				this.mascot.advance();
				// The rectangle covers the screen inset by 10 pixels on every side, so almost any
				// tap leaves the logo phase.
				if (GameView.isTapInRect(10, 10, 513, 300, false)) {
					state = STATE_MENU;
				}
				break;
			case STATE_MENU:
				// Each row reuses draw()'s y formula; its width is the button width plus 10, as
				// set in load().
				if (GameView.isTapInRect(this.menuX, this.menuTop + this.itemGap, this.itemWidth, this.itemHeight, false)) {
					if (MainMenuScreen.selected == 0) {
						// A second tap on the selected button opens its target: start leads to
						// screen 6, and the next three rows lead to screens 8, 3 and 5.
						GameView.setNextScreen(6);
					} else {
						MainMenuScreen.selected = 0;
					}
					// This getSoundId call runs for both selecting and activating a button.
					FrameWork.getSoundId(SoundPaths.soundPaths[14]);
				}
				if (GameView.isTapInRect(this.menuX, this.menuTop + this.itemGap + (this.itemGap + this.startSelected.getHeight()) * 1, this.itemWidth, this.itemHeight, false)) {
					System.out.println("设置");
					if (MainMenuScreen.selected == 1) {
						GameView.setNextScreen(8);
					} else {
						MainMenuScreen.selected = 1;
					}
					FrameWork.getSoundId(SoundPaths.soundPaths[14]);
				}
				if (GameView.isTapInRect(this.menuX, this.menuTop + this.itemGap + (this.itemGap + this.startSelected.getHeight()) * 2, this.itemWidth, this.itemHeight, false)) {
					System.out.println("帮助");
					if (MainMenuScreen.selected == 2) {
						GameView.setNextScreen(3);
					} else {
						MainMenuScreen.selected = 2;
					}
					FrameWork.getSoundId(SoundPaths.soundPaths[14]);
				}
				if (GameView.isTapInRect(this.menuX, this.menuTop + this.itemGap + (this.itemGap + this.startSelected.getHeight()) * 3, this.itemWidth, this.itemHeight, false)) {
					System.out.println("关于");
					if (MainMenuScreen.selected == 3) {
						GameView.setNextScreen(5);
					} else {
						MainMenuScreen.selected = 3;
					}
					FrameWork.getSoundId(SoundPaths.soundPaths[14]);
				}
				if (GameView.isTapInRect(this.menuX, this.menuTop + this.itemGap + (this.itemGap + this.startSelected.getHeight()) * 4, this.itemWidth, this.itemHeight, false)) {
					System.out.println("更多");
					if (MainMenuScreen.selected == 4) {
						GameInterface.viewMoreGames(DrawUtils.activity);
					} else {
						MainMenuScreen.selected = 4;
					}
					FrameWork.getSoundId(SoundPaths.soundPaths[14]);
				}
				if (GameView.isTapInRect(this.menuX, this.menuTop + this.itemGap + (this.itemGap + this.startSelected.getHeight()) * 5, this.itemWidth, this.itemHeight, false)) {
					System.out.println("退出");
					if (MainMenuScreen.selected == 5) {
						// ExitCallback switches to screen 0 if the exit is confirmed.
						GameInterface.exit(DrawUtils.activity, new ExitCallback(this));
					} else {
						MainMenuScreen.selected = 5;
					}
					FrameWork.getSoundId(SoundPaths.soundPaths[14]);
				}
				break;
		}
	}

	/**
	 * This drops the bitmap references; load() must run again before the next draw.
	 */
	@Override
	public final void reset() {
		this.coverImage = null;
		this.startNormal = null;
		this.startSelected = null;
		this.aboutNormal = null;
		this.aboutSelected = null;
		this.settingsNormal = null;
		this.settingsSelected = null;
		this.helpNormal = null;
		this.helpSelected = null;
		this.exitNormal = null;
		this.exitSelected = null;
		System.out.println("清理游戏封面");
	}
}
