/*
 * Holds the state of one battle screen. Per-instance fields cover its sprites, tile map, text
 * boxes, grids and on-screen layout rectangles. Static bitmaps, tile sets and counters are shared
 * by every instance, so a write through one instance is seen by all others and outlasts any single
 * screen. The final fields debugMode, frameRules and enemyTypeStats must each be assigned exactly
 * once during construction; their references never change afterwards, though the arrays' contents
 * still can.
 */
package com.galvilin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import app.resources.GameCore;
import app.resources.GameResources;
import app.resources.SoundPaths;
import cn.cmgame.billing.api.GameInterface;
import com.IA.QSCM.FrameWork;
import com.IA.QSCM.R;
import com.lannonia.Animatable;
import com.lannonia.DrawUtils;
import com.lannonia.Sprite;
import com.lannonia.SpriteLayers;
import com.lannonia.TextBox;
import com.lannonia.TileMap;
import com.lannonia.TileSet;
import java.io.DataInputStream;
import java.util.Arrays;

/**
 * 游戏界面
 */
public final class GameScreen implements SoundPaths, GameResources, Animatable {
	/**
	 * Map whose sprGroups reference is reassigned after a spawn; it also supplies mapPixelHeight
	 * for the bottom clamp and moveSprite for movement.
	 */
	TileMap stageMap;
	/**
	 * Layer holder that receives the dialog sprite, keyed by that sprite's mode, when a dialog
	 * group spawns.
	 */
	SpriteLayers spriteLayers;
	Sprite player;
	Sprite shopIconSprite;
	/**
	 * Public but final, so other classes can read this flag while only construction can set it.
	 */
	public final boolean debugMode = true;
	String intro = "   曹操基本统一北方后，于建安十三年，亲率大军80万。欲灭东吴，一统天下。"
			+ "此时孙刘两家成立联盟，一同对抗曹操。双方对垒于赤壁，赤壁之战一触即发。"
			+ "曹操此时还命人修铜雀台，并赋诗《铜雀台赋》，“揽二桥于东南兮，乐朝夕之与共”。"
			+ "侮辱东吴无人，要打下东吴，霸占东吴二乔。"
			+ "周瑜决定用火攻之计大破曹操，万事俱备只欠东风。幸得诸葛亮借来东风，赤壁之战开始。"
			+ "这时在东吴军中却杀出一员女将，此女正是周瑜之妻小乔，她要亲自教训一下狂妄无知的曹操。";
	/**
	 * Starts null; no code here assigns it.
	 */
	TextBox boardL = null;
	String endingText = "    虽然小乔没能杀死曹操，让曹操侥幸逃脱。"
			+ "但是这场火烧赤壁的大战，却保下了江东几十年的太平，使曹操再不敢轻易与东吴为敌。"
			+ "曹操的铜雀春深锁二乔，也不过是黄粱一梦。";
	/**
	 * Twelve ascending indices from 0 to 14, with 1, 6 and 11 left out.
	 */
	public int[] levelToMap =
	{ 0, 2, 3, 4, 5, 7, 8, 9, 10, 12, 13, 14 };
	/**
	 * A three-level array, so each row and cell array can have its own length; nothing here forces
	 * a rectangular shape.
	 */
	int[][][] animStats = Arrays.copyOf(new int[][][]
	{
	null,
	{
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	},
	{
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	},
	{
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	},
	{
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	},
	{
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	},
	{
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	},
	{
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	},
	{
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	}
	}, 47);
	/**
	 * Unlike tileGrid, this reference is fixed for the instance's lifetime, but its elements can
	 * still be overwritten in place.
	 */
	final int[][][] frameRules = Arrays.copyOf(new int[][][]
	{
	null,
	{
	{ 4 },
	{ 4 },
	{ 4 },
	{ 3, 0 },
	{ 3, 0 },
	{ 3, 6 },
	{ 3, 7 },
	{ 3, 8 },
	{ 3, 0 },
	{ 3, 0 },
	{ 4 },
	{ 3, 0 },
	{ 3, 0 },
	{ 3, 0 },
	{ 3, 0 },
	{ 3, 0 },
	{ 3, 0 },
	{ 3, 0 },
	},
	{
	{ 4 },
	{ 4 },
	{ 3, 0 },
	{ 3, 4 },
	{ 3, 5 },
	{ 3, 6 },
	{ 3, 0 },
	{ 4 },
	{ 3, 0 },
	},
	{
	{ 4 },
	{ 4 },
	{ 3, 0 },
	{ 3, 4 },
	{ 3, 5 },
	{ 3, 6 },
	{ 3, 0 },
	{ 4 },
	{ 3, 0 },
	},
	{
	{ 4 },
	{ 4 },
	{ 3, 0 },
	{ 3, 4 },
	{ 3, 5 },
	{ 3, 6 },
	{ 3, 0 },
	{ 4 },
	{ 3, 0 },
	},
	{
	{ 4 },
	{ 4 },
	{ 3, 0 },
	{ 3, 4 },
	{ 3, 5 },
	{ 3, 6 },
	{ 3, 0 },
	{ 4 },
	{ 3, 0 },
	},
	{
	{ 4 },
	{ 4 },
	{ 3, 0 },
	{ 3, 4 },
	{ 3, 5 },
	{ 3, 6 },
	{ 3, 0 },
	{ 4 },
	{ 3, 0 },
	},
	{
	{ 4 },
	{ 4 },
	{ 3, 0 },
	{ 3, 4 },
	{ 3, 5 },
	{ 3, 6 },
	{ 3, 0 },
	{ 4 },
	{ 3, 0 },
	}
	}, 46);
	/**
	 * Fifteen entries in which 5 and 9 each appear twice, so the values end at 12 instead of 14.
	 */
	public int[] mapUnlockLevels =
	{ 0, 1, 2, 3, 4, 5, 5, 6, 7, 8, 9, 9, 10, 11, 12, };
	/**
	 * A single row holding two equal values.
	 */
	byte[][] keySequences =
	{
	{ 3, 3 }
	};
	/**
	 * Public and not final, so other code can change this starting value of 80.
	 */
	public int limit = 80;
	// eight neighbour offsets, clockwise starting straight up
	private int[][] directions =
	{
	{ 0, -15 },
	{ 15, -15 },
	{ 15, 0 },
	{ 15, 15 },
	{ 0, 15 },
	{ -15, 15 },
	{ -15, 0 },
	{ -15, -15 } };
	/**
	 * Four rows of two values; within each row the two values have opposite signs.
	 */
	private int[][] gridCb =
	{
	{ -38, 41 },
	{ 87, 10 },
	{ 22, -45 },
	{ -84, -12 } };
	/**
	 * Three rows of eight values; in every row the third value is 0, the fourth equals the fifth,
	 * and the sixth equals the seventh.
	 */
	private int[][] enemyAiTable =
	{
	{ 60, 79, 0, 50, 50, 70, 70, 90 },
	{ 25, 30, 0, 20, 20, 70, 70, 80 },
	{ 15, 20, 0, 20, 20, 30, 30, 59 } };
	/**
	 * Private and final: the array reference is set once per instance and cannot be swapped, while
	 * its cells stay writable.
	 */
	private final int[][] enemyTypeStats =
	{
	{ 2, 4, 3, -35, 43, 6, 2 },

	{ 3, 4, 3, -35, 43, 6, 2 },

	{ 4, 4, 3, -35, 43, 6, 2 },

	{ 5, 6, 4, -35, 43, 6, 2 },

	{ 6, 6, 4, -35, 43, 6, 2 },

	{ 7, 4, 3, -35, 43, 12, 3 } };
	/**
	 * Twelve zeroed pairs, the same count as the entries in levelToMap.
	 */
	private int[][] platePositions = new int[12][2];
	public int[][] gridJ = new int[3][2];
	/**
	 * These static references start as null, so they must be assigned before any dereference or a
	 * NullPointerException follows.
	 */
	static TileSet endingBackground = null;
	static TileSet mainBackDisplay = null;
	static TextBox endingTextBox = null;
	/**
	 * Gate for advanceStageProgress, which clears it once the stage advance has been handled.
	 */
	private boolean stageAdvancePending;
	private int spawnIndex;
	/**
	 * While true, groups in range are neither spawned nor removed, yet spawnObject still returns
	 * true for them.
	 */
	private boolean spawnPaused;
	/**
	 * updateEnemyMovement runs its random idle-state check only when this is a multiple of 6.
	 */
	private int tickCounter;
	/**
	 * Set when the player's attack lands on an enemy.
	 */
	private boolean attackLanded;
	/**
	 * inputDirX and inputDirY are the horizontal and vertical input axes, each -1, 0 or 1. The unit
	 * state logic reads them as moveX and moveY.
	 */
	int inputDirX;
	int inputDirY;
	/**
	 * A value of 1 overlays the purchase confirmation panel on the shop screen.
	 */
	public int shopMode;
	/**
	 * True when the shop was opened from the screen 17 menu and false when it was opened from
	 * level select. The shop's back button uses it to return to index 17 or 6.
	 */
	public boolean shopFromMenu;
	/**
	 * Together with overlayY, overlayWidth and overlayHeight, this is the rectangle that
	 * handleConfirmTap tests taps against.
	 */
	public int overlayX;
	public int overlayY;
	public int overlayWidth;
	public int overlayHeight;
	/**
	 * Highest unlocked stage index: stage cells with an index above it are drawn locked.
	 * advanceStageProgress advances it and writes it to save slot 1.
	 */
	public int unlockedLevel;
	public int idC;
	/**
	 * Shared by all instances and starting at 1; a change made anywhere stays in effect for later
	 * screens.
	 */
	public static int playerLevel = 1;
	/**
	 * Bits 64, 32, 16 and 1024 swap keys 1 to 4 to their pressed images. The HUD pass sets it to 0
	 * at the end of every frame.
	 */
	public int buttonFlags;
	/**
	 * Private static, so one tile sprite is shared across every instance of this class rather than
	 * held per screen.
	 */
	private static Sprite currentEnemy = null;
	/**
	 * Shop quantity panel layout. buttonWidth × buttonHeight sizes the minus button at
	 * leftButtonX/leftButtonY and the plus button at rightButtonX/rightButtonY. Confirm and cancel share bottomRowY
	 * and confirmWidth × confirmHeight, at confirmX and cancelX respectively.
	 */
	private int buttonWidth;
	private int buttonHeight;
	private int rightButtonX;
	private int rightButtonY;
	private int confirmX;
	private int bottomRowY;
	private int confirmWidth;
	private int confirmHeight;
	private int cancelX;
	/**
	 * storyPageX, storyButtonGap, continueY and the continue size lay out the two buttons of screen 16.
	 * The second button sits continueWidth + storyButtonGap to the right of the first.
	 */
	private int storyPageX;
	private int continueY;
	private int continueWidth;
	private int continueHeight;
	private int storyButtonGap;
	private int menuTop;
	private int menuGap;
	/**
	 * The four rows of screen 17 share menuButtonX and the same size, and differ only in Y.
	 */
	private int menuButtonX;
	private int menuButtonY1;
	private int menuButtonWidth;
	private int menuButtonHeight;
	private int menuButtonY2;
	private int menuButtonY3;
	private int menuButtonY4;
	/**
	 * backButtonX/backButtonY with size backButtonWidth × backButtonHeight is the button on
	 * screens 13 and 17 that requests screen 1.
	 */
	private int backButtonX;
	private int backButtonY;
	/**
	 * Set to 1 by loadResources; updateEnemyMovement uses it as the row index into enemyAiTable and adds 1 to
	 * enemy step sizes whenever it is positive.
	 */
	private int aiLevel;
	private int plateGapX;
	private int plateGapY;
	/**
	 * Size of every level plate on screen 6.
	 */
	private int plateWidth;
	private int plateHeight;
	private int panelHeight;
	/**
	 * Rectangle of the shop entry button on level select.
	 */
	private int shopIconX;
	private int shopIconY;
	private int shopIconWidth;
	private int shopIconHeight;
	private int shopSlotGap;
	/**
	 * Shop item buttons. The first is at shopItemX and the second is shopItemWidth + shopItemGap
	 * to its right; both are shopItemHeight tall.
	 */
	private int shopItemX;
	private int shopItemY;
	private int shopItemGap;
	private int shopItemWidth;
	private int shopItemHeight;
	private int leftButtonX;
	private int leftButtonY;
	/**
	 * Reused as the selected cell (0 to 11) in drawStageSelect, and as a step counter that
	 * advanceDialog checks against 0, 5 and 10.
	 */
	public int stageIndex;
	/**
	 * The killKey and itemKey rectangles are tested against holds during play. killKey1 starts the
	 * 12-13-14 chain, killKey2 enters animIndex 9, killKey3 enters 16 and killKey4 enters 17.
	 * itemKey restores intBuf[0] and itemKey2 restores intBuf[1].
	 */
	private int killKey3X;
	private int killKey3Y;
	private int killKey3W;
	private int killKey3H;
	private int itemKeyX;
	private int itemKeyY;
	private int itemKeyW;
	private int itemKeyH;
	private int itemKey2X;
	private int itemKey2Y;
	private int itemKey2W;
	private int itemKey2H;
	private int killKey4X;
	private int killKey4Y;
	private int killKey4W;
	private int killKey4H;
	private TextBox dialogBox;
	/**
	 * Reset to 0 each time a dialog group spawns, so the dialog starts from its first entry.
	 */
	private int dialogLine;
	/**
	 * Unlike the per-instance dialogIndex, the group and offset are static, so a dialog position
	 * set by one screen carries over to the next instance.
	 */
	private static int dialogGroup;
	/**
	 * Grows by 25 on each cutscene frame that has a speaker, so the portrait slides in until it
	 * reaches its clamp.
	 */
	private static int dialogOffset;
	/**
	 * Three scenes, each an array of {speaker code as a digit string, line text} pairs.
	 */
	private String[][][] dialogScript;
	/**
	 * dpadX, dpadY, dpadWidth and dpadHeight locate the on-screen direction pad; nextFrame
	 * rewrites them every frame on screen 1. dpadOffsetX/Y hold -20, 0 or 20 for the direction
	 * currently pushed.
	 */
	private int dpadOffsetX;
	private int dpadOffsetY;
	private int dpadX;
	private int dpadY;
	private int dpadWidth;
	private int dpadHeight;
	private int backButtonWidth;
	private int backButtonHeight;
	/**
	 * smsX, smsWidth, smsHeight and the four smsY values lay out the rows of screen 13.
	 */
	private int smsTop;
	private int smsGap;
	private int smsX;
	private int smsY1;
	private int smsWidth;
	private int smsHeight;
	private int smsY2;
	private int smsY3;
	private int smsY4;
	/**
	 * Bits 1 and 2 choose the highlighted frames of the left and right option icons in drawVolumeSettings.
	 */
	private byte pressedVolumeButton;
	/**
	 * Position of a unit that finishes animIndex 10, recorded just before that unit is removed
	 * from layer 3 and screen 3 is requested.
	 */
	private int deathX;
	private int deathY;
	/**
	 * Set to 3 when save slot 18 holds 1, otherwise 1.
	 */
	private int damageFactor;
	/**
	 * When true, the killKey4 action skips its cost of 10 from unit.intBuf[1].
	 */
	private boolean freeSkill;
	// on-screen skill and item button rectangles
	private int killKey1X;
	private int killKey1Y;
	private int killKey1W;
	private int killKey1H;
	private int killKey2X;
	private int killKey2Y;
	private int killKey2W;
	private int killKey2H;
	/**
	 * Static bitmaps start null and stay reachable through the class itself, so they are not freed
	 * when a screen instance goes away.
	 */
	static Bitmap shopBase;
	static Bitmap shopIcon;
	static Bitmap shopIconAlt;
	static Bitmap shopSprite;
	static Bitmap shopSpriteAlt;
	static Bitmap shopBack;
	static Bitmap purchasePanel;
	static Bitmap goldIcon;
	static Bitmap hpItemButton;
	static Bitmap hpItemButtonSelected;
	static Bitmap mpItemButton;
	static Bitmap mpItemButtonSelected;
	static Bitmap shopSlotMain;
	static Bitmap shopSlotSide;
	static Bitmap shopSlotExtra;
	static Bitmap confirmButton;
	static Bitmap cancelButton;
	static Bitmap leftButton;
	static Bitmap rightButton;
	static Bitmap hpPotionTitle;
	static Bitmap mpPotionTitle;
	static Bitmap storyPage1;
	static Bitmap storyPage2;
	static Bitmap storyPage3;
	static Bitmap continueButton;
	static Bitmap skipButton;
	static Bitmap killKey4Image;
	static Bitmap hpPotionIcon;
	static Bitmap mpPotionIcon;
	static Bitmap itemSlotImage;
	static Bitmap killKeyAlt1Image;
	static Bitmap killKeyAlt2Image;
	static Bitmap killKeyAlt3Image;
	static Bitmap killKeyAlt4Image;
	static Bitmap comboIcon;
	static Bitmap levelIcon;
	static Bitmap speakerLeft;
	static Bitmap speakerRight1;
	static Bitmap speakerRight2;
	static Bitmap speakerRight3;
	static Bitmap backgroundImage;
	static TileSet comboFont;
	static TileSet levelFont;
	/**
	 * Public static array, null until assigned; every instance and outside class indexes the same
	 * array.
	 */
	public static Sprite[] sprites;
	/**
	 * Selects the left clamp bound in keepOnScreen: when true, half a view width left of
	 * GameScreen.lockedCameraX; when false, map x = 0.
	 */
	public static boolean clampToCamera;
	/**
	 * Adds up intBuf[3] from every layer 5 entity that finishes its animIndex 7 sequence. It is
	 * saved to slot 10 and reset to 0 on level-up.
	 */
	public static int experience;
	/**
	 * Copies of the player's intBuf[0] and intBuf[1] taken at spawn.
	 */
	public static int heroMaxHp;
	/**
	 * Divisor for the second HUD bar width, with the same nonzero requirement as heroMaxHp.
	 */
	public static int heroMaxMp;
	static Bitmap menuBack;
	static Bitmap settingsButton;
	static Bitmap settingsButtonSelected;
	static Bitmap helpButton;
	static Bitmap helpButtonSelected;
	static Bitmap shopButton;
	static Bitmap shopButtonSelected;
	static Bitmap mainMenuButton;
	static Bitmap mainMenuButtonSelected;
	static Bitmap gameOverImage;
	static Bitmap congratsImage;
	static Bitmap smsButton0;
	static Bitmap smsButton1;
	static Bitmap smsButton2;
	static Bitmap smsButton3;
	/**
	 * Each public TileSet is cut from one source image by sliceTiles, so its tile widths follow
	 * that image's width.
	 */
	public static TileSet font;
	public static TileSet stageDigitFont;
	public static TileSet lockedStageDigitFont;
	public static TileSet goldFont;
	public static TileSet softKeyTiles;
	public static TileSet countFont;
	public static TileSet menuSoftKeyTiles;
	static Bitmap killKey1Image;
	static Bitmap killKey2Image;
	static Bitmap killKey3Image;
	/**
	 * Drawn beside comboIcon only while positive; draw sets it to 0 once comboTimer passes 50.
	 */
	public static int comboValue;
	/**
	 * draw adds one per battle frame and never lowers it. After 51 frames every frame zeroes
	 * comboValue until the timer is set back to 50 or less.
	 */
	public static int comboTimer;
	/**
	 * Set, together with pulseTimer = 0, when a spriteType 35 trigger finishes and is removed.
	 */
	public static boolean wavesCleared;
	/**
	 * Grows on every second battle frame: starting from pulseTimer 0, ten frames add 5.
	 */
	public static int pulseCount;
	public static int pulseTimer;
	static Bitmap dialogFrameLeft;
	static Bitmap dialogFrameRight;
	static Bitmap dialogFrameMiddle;
	public static TileSet dpadTiles;
	/**
	 * The banner text is drawn by drawMessage only while messageTimer is positive, and tickMessage
	 * lowers the timer by one per call.
	 */
	public static String messageText;
	public static int messageTimer;
	/**
	 * Positioned and switched between animations by updateChapterSprite for type 46 units.
	 */
	private static Sprite chapterSprite;
	/**
	 * Set to 0 or 2 when level 0 or 4 is started from level select, just before index 15 is
	 * requested.
	 */
	private static int chapterPageIdx;
	static Bitmap aboutCover = null;
	/**
	 * Subtracted from incoming power whenever the player is hit in resolveAttacks.
	 */
	public static int heroDefense;
	/**
	 * These defaults start at 10000, 37, 2 and 2. Being public static and not final, any class may
	 * change them, and later readers see the new value.
	 */
	public static int gold = 10000;
	/**
	 * Quantity shown between the shop arrows; the cost line prints it times 100, so 37 shows as
	 * 3700.
	 */
	public static int buyQuantity = 37;
	/**
	 * Printed in the upper item slot; draw clamps it at 0.
	 */
	public static int potionCount = 2;
	/**
	 * Printed in the lower item slot; draw clamps it at 0.
	 */
	public static int mpPotionCount = 2;
	/**
	 * Left to Java defaults, so these start at 0, 0 and false until assigned.
	 */
	public static int lockedCameraX;
	/**
	 * Base Y of the three spawn rows a spriteType 35 trigger creates. The rows sit at waveSpawnY,
	 * waveSpawnY + 10 and waveSpawnY + 20.
	 */
	public static int waveSpawnY;
	/**
	 * Set false on frames where a trigger counts down with layer 5 empty, and true on the frame it
	 * spawns a wave.
	 */
	public static boolean waveActive;
	public static TileSet frameImages;
	/**
	 * 0 highlights the first shop item, 1 the second; in the purchase panel, 0 shows hpPotionTitle
	 * and any other value shows mpPotionTitle.
	 */
	public static int selectedShopItem;
	static Bitmap infoBackAlt;
	public static TileSet soundIcon;
	public static TileSet volumeBar;
	public static TileSet volumeButtons;
	static Bitmap panelBack;
	public static TileSet deadNumberDisplay;
	/**
	 * Private static indices start at 0 and are shared by all instances, so one screen's selection
	 * persists into the next.
	 */
	private static int storyPageIndex;
	private static int hitTimer;
	/**
	 * Highlighted row, 0 to 3, on the screen-17 menu.
	 */
	private static int menuIndex;
	private static int smsMenuIndex;
	/**
	 * Like the other static bitmaps, these start null and must be loaded before drawing.
	 */
	static Bitmap overlayX_bitmap;
	static Bitmap stagePanel;
	static Bitmap bossIcon;
	static Bitmap lockIcon;
	static Bitmap unlockedPlate;
	static Bitmap lockedPlate;
	static Bitmap selectedPlate;
	static Bitmap barHorizontal3;
	static Bitmap barHorizontal2;
	static Bitmap barHorizontal1;
	static Bitmap backdrop;
	static Bitmap chapterBack;
	static Bitmap spriteD;
	static Bitmap justBoardImage;

	/*
	 * Holds the data for one screen: two long narrative strings, a set of numeric grid and offset
	 * tables, and a dialogue script of three scenes. The constructor is the only behaviour here. It
	 * builds the script, stops MIDI playback through FrameWork, plays the first soundPaths entry, and then
	 * passes 6 to GameView.setPendingScreen. Most fields are public or package-private, so other
	 * classes read the tables directly.
	 */

	public GameScreen()
	{
		// The script is built here rather than at the field, so each instance gets its own arrays;
		// the scenes hold 6, 5 and 4 lines.
		dialogScript = new String[][][]
		{
		{
		{ "0", "杰斯特：你们这帮怪物！居然敢趁我不在时侵占我的王国！" },
		{ "1", "怪物：哼！臭小子你是谁？" },
		{ "0", "杰斯特：我就是即将迎娶公主的勇士杰斯特！快说，你把这里的人都怎么样了！" },
		{ "1", "怪物：我们的魔王正准备把公主喂肥了，然后蒸着吃！而你的人民和国王，哈哈现在正在给我们当奴隶！" },
		{ "0", "杰斯特：哼！那好吧！看来我要给你们点颜色看看了！" },
		{ "3", "魔王：臭小子真是不知死活！小的们！给我上！乱棍打死！" }
		},
		{
		{ "1", "怪物：哎？这里居然还有人类？" },
		{ "0", "杰斯特：怪物！魔堡在哪？" },
		{ "2", "怪物：魔堡？魔堡在恶魔火山啊。沿着这条路一直走，然后爬到山顶就到了。" },
		{ "1", "怪物：怎么？这人类要去魔堡？脑壳坏掉了吧？" },
		{ "0", "杰斯特：马上我就让你们知道是谁的脑壳坏了！" }
		},
		{
		{ "0", "杰斯特：哼！你们这帮怪物！等着受死吧！" },
		{ "1", "怪物：哈哈，无知的人类，准备做我们的晚餐吧" },
		{ "0", "杰斯特：就凭你们的本事也想吃我，白日做梦！" },
		{ "1", "怪物：小的们！给我上！" }
		} };
		// Music is stopped before the effect starts, so the effect does not play on top of
		// background MIDI.
		FrameWork.stopMusic();
		FrameWork.stopAllEffects();
		FrameWork.playEffect(soundPaths[0]);
		// This request comes last, after every field the constructor sets has been filled.
		GameView.setPendingScreen(6);
	}

    /*
     * Sets up and runs one battle stage. loadResources loads the HUD bitmaps and digit fonts, lays out
     * the on-screen buttons on a 533x320 layout, builds the image table and tile map for the level
     * chosen by stageIndex, reads saved settings, and spawns the stage's sprites into the SpriteLayers
     * held in spriteLayers. The spawn helpers give each sprite kind its own int, short and byte buffers,
     * which later code reads by fixed index. updateEnemyMovement moves enemies using the enemyAiTable and enemyTypeStats
     * tables, and triggerFrameRule applies the frameRules animation rules. The attack methods subtract
     * hit points from intBuf[0] and pass state numbers to enterState.
     */

    /**
     * Writes lockTicks into slot 1 of both sprites only when the attacker's slot 1 is zero or
     * negative, so a positive value already set is kept for both.
     */
    private static void setHitLock(Sprite attacker, Sprite target, byte lockTicks) {
        if (attacker.rawBytes[1] <= 0) {
            attacker.rawBytes[1] = lockTicks;
            target.rawBytes[1] = lockTicks;
        }
    }

    /**
     * Intersects a's frame box 2 with b's frame box 1 and spawns the effect at a random point
     * inside it. For example, left 10 and right 20 give x between 10 and 19. If the boxes do not
     * overlap, right-1 falls below left, and the min/max pair keeps the range ordered, so a point
     * is still chosen between the two edges.
     */
    private void playCollisionEffect(int effectType, Sprite a, Sprite b, byte startMirrored) {
        int left = Math.max(a.posX + a.frameLeft(2), b.posX + b.frameLeft(1));
        int right = Math.min(a.posX + a.frameLeft(2) + a.frameWidth(2), b.posX + b.frameLeft(1) + b.frameWidth(1));
        int top = Math.max(a.posY + a.frameTop(2), b.posY + b.frameTop(1));
        int bottom = Math.min(a.posY + a.frameTop(2) + a.frameHeight(2), b.posY + b.frameTop(1) + b.frameHeight(1));
        createSprite(effectType, DrawUtils.randomInRange(Math.min(left, right - 1), Math.max(left, right - 1)), DrawUtils.randomInRange(Math.min(top, bottom - 1), Math.max(top, bottom - 1)), 0, startMirrored);
    }

    /**
     * The effect sprite is created with type 3, has its step zeroed so it does not drift, and goes
     * into layer 9.
     */
    private Sprite createSprite(int effectType, int x, int y, int anim, byte startMirrored) {
        Sprite sprite = Sprite.create(effectType, x, y, (byte) 0x3);
        if (startMirrored == 1) {
            sprite.toggleMirror();
        }
        sprite.setAnimation(anim);
        sprite.stepX = 0;
        sprite.stepY = 0;
        spriteLayers.add(9, sprite);
        return sprite;
    }

    /**
     * The message shows for 20 ticks of messageTimer.
     */
    private static void showMessage(String message) {
        messageText = message;
        messageTimer = 20;
    }

    /**
     * Must run before any spawn helper, because it creates spriteLayers and stageMap; the spawn
     * helpers add sprites to spriteLayers.
     */
    private final void loadResources() {
        stageAdvancePending = false;
        // Save slot 0 is read here, before loadSaveData is called further down.
        idC = GameView.getSaveInt(0);
        sprites = new Sprite[0];
        spawnIndex = 0;
        aiLevel = 1;
        GameView.onLoadFinished();
        try {
            // frameImages, deadNumberDisplay, dpadTiles and mainBackDisplay are static and
            // null-guarded, so they load once; the other bitmaps and fonts are reloaded on every
            // call.
            if (frameImages == null) {
                frameImages = new TileSet();
                for (int i = 0; i < IconIds.iconIds.length; i++) {
                    frameImages.addTile(DrawUtils.loadBitmap(IconIds.iconIds[i]));
                }
            }
            if (deadNumberDisplay == null) {
                deadNumberDisplay = new TileSet();
                Bitmap deadNumbersBitmap = DrawUtils.loadBitmap(R.drawable.dead_ui_numbers);
                // Cuts the bitmap into 19x30 tiles, then appends one more separate image after
                // those tiles.
                deadNumberDisplay.sliceTiles(deadNumbersBitmap, deadNumbersBitmap.getWidth(), deadNumbersBitmap.getHeight(), 19, 30);
                deadNumberDisplay.addTile(DrawUtils.loadBitmap(R.drawable.dead_ui_gono));
            }
            killKey1Image = DrawUtils.loadBitmap(R.drawable.ui_key_kill1);
            killKey2Image = DrawUtils.loadBitmap(R.drawable.ui_key_kill2);
            killKey3Image = DrawUtils.loadBitmap(R.drawable.ui_key_kill3);
            killKey4Image = DrawUtils.loadBitmap(R.drawable.ui_key_kill4);
            killKeyAlt1Image = DrawUtils.loadBitmap(R.drawable.ui_key_kill11);
            killKeyAlt2Image = DrawUtils.loadBitmap(R.drawable.ui_key_kill22);
            killKeyAlt3Image = DrawUtils.loadBitmap(R.drawable.ui_key_kill33);
            killKeyAlt4Image = DrawUtils.loadBitmap(R.drawable.ui_key_kill44);
            hpPotionIcon = DrawUtils.loadBitmap(R.drawable.daoju1);
            mpPotionIcon = DrawUtils.loadBitmap(R.drawable.daoju2);
            itemSlotImage = DrawUtils.loadBitmap(R.drawable.daojudi);
            comboIcon = DrawUtils.loadBitmap(R.drawable.lianji);
            levelIcon = DrawUtils.loadBitmap(R.drawable.dengji);
            // The background is picked by level range: 0-2, 3-7, 8-11, and 12 or higher; for
            // example, stageIndex 5 selects map_back4.
            if ((stageIndex) < 3) {
                backgroundImage = DrawUtils.loadBitmap(R.drawable.map_back3);
            } else if ((stageIndex) >= 3 && (stageIndex) < 8) {
                backgroundImage = DrawUtils.loadBitmap(R.drawable.map_back4);
            } else if ((stageIndex) >= 8 && (stageIndex) < 12) {
                backgroundImage = DrawUtils.loadBitmap(R.drawable.map_back1);
            } else {
                backgroundImage = DrawUtils.loadBitmap(R.drawable.map_back2);
            }
            Bitmap itemNumbersBitmap = DrawUtils.loadBitmap(R.drawable.daojunum);
            countFont = new TileSet();
            // Slices the strip into ten equal-width tiles, one per digit; a 200-pixel-wide strip
            // gives 20-pixel tiles. The other digit fonts below use the same slicing.
            countFont.sliceTiles(itemNumbersBitmap, itemNumbersBitmap.getWidth(), itemNumbersBitmap.getHeight(), ((itemNumbersBitmap.getWidth()) / 10), (itemNumbersBitmap.getHeight()));
            Bitmap levelNumbersBitmap = DrawUtils.loadBitmap(R.drawable.num10);
            levelFont = new TileSet();
            levelFont.sliceTiles(levelNumbersBitmap, levelNumbersBitmap.getWidth(), levelNumbersBitmap.getHeight(), ((levelNumbersBitmap.getWidth()) / 10), (levelNumbersBitmap.getHeight()));
            Bitmap comboNumbersBitmap = DrawUtils.loadBitmap(R.drawable.lianjinum);
            comboFont = new TileSet();
            comboFont.sliceTiles(comboNumbersBitmap, comboNumbersBitmap.getWidth(), comboNumbersBitmap.getHeight(), ((comboNumbersBitmap.getWidth()) / 10), (comboNumbersBitmap.getHeight()));
            if (dpadTiles == null) {
                dpadTiles = new TileSet();
                dpadTiles.addTile(DrawUtils.loadBitmap(R.drawable.button_01));
                dpadTiles.addTile(DrawUtils.loadBitmap(R.drawable.button_02));
            }
            if (mainBackDisplay == null) {
                Bitmap mainBackBitmap = DrawUtils.loadBitmap(R.drawable.ui_main_back);
                mainBackDisplay = new TileSet();
                // Splits the bitmap into two halves side by side.
                mainBackDisplay.sliceTiles(mainBackBitmap, mainBackBitmap.getWidth(), mainBackBitmap.getHeight(), ((mainBackBitmap.getWidth()) / 2), (mainBackBitmap.getHeight()));
            }
            goldIcon = DrawUtils.loadBitmap(R.drawable.shopback3);
            Bitmap goldNumbersBitmap = DrawUtils.loadBitmap(R.drawable.qiannum);
            goldFont = new TileSet();
            goldFont.sliceTiles(goldNumbersBitmap, goldNumbersBitmap.getWidth(), goldNumbersBitmap.getHeight(), ((goldNumbersBitmap.getWidth()) / 10), (goldNumbersBitmap.getHeight()));

            // Runs once per GameScreen, since shopIconSprite stays set afterwards. A failed load or close
            // is ignored, and the sprite is still created at 443,45 in absolute coordinates.
            if (shopIconSprite == null) {
                GameView.loadStream = new DataInputStream(DrawUtils.activity.getResources().openRawResource(R.raw.shangcheng));
                try {
                    Sprite.loadSprite(GameView.loadStream, 61);
                    GameView.loadStream.close();
                } catch (Exception E) {
                }

                shopIconSprite = Sprite.create(61, 443, 45, (byte) 0x2);
                shopIconSprite.absolute = true;
            }
            // Skill keys sit in a row from the right edge, each next key moved left by killKey2's
            // width plus 10. Each key is centred vertically on killKey1 by half their height
            // difference. For example, a 60-pixel killKey1 gives killKey1X = 533-60-5 = 468.
            killKey1X = 533 - killKey1Image.getWidth() - 5;
            killKey1Y = 320 - killKey1Image.getHeight() - 5;
            killKey1W = killKey1Image.getWidth();
            killKey1H = killKey1Image.getHeight();
            killKey2X = 533 - killKey1Image.getWidth() - 5 - killKey2Image.getWidth() - 10;
            killKey2Y = 320 - killKey1Image.getHeight() - 5 + (killKey1Image.getHeight() - killKey2Image.getHeight()) / 2;
            killKey2W = killKey2Image.getWidth();
            killKey2H = killKey2Image.getHeight();
            killKey3X = 533 - killKey1Image.getWidth() - 5 - (killKey2Image.getWidth() + 10) * 2;
            killKey3Y = 320 - killKey1Image.getHeight() - 5 + (killKey1Image.getHeight() - killKey3Image.getHeight()) / 2;
            killKey3W = killKey3Image.getWidth();
            killKey3H = killKey3Image.getHeight();

            // killKey4 takes its offset, width and height from killKey3's image, not its own.
            killKey4X = 533 - killKey1Image.getWidth() - 5 - (killKey2Image.getWidth() + 10) * 3;
            killKey4Y = 320 - killKey1Image.getHeight() - 5 + (killKey1Image.getHeight() - killKey3Image.getHeight()) / 2;
            killKey4W = killKey3Image.getWidth();
            killKey4H = killKey3Image.getHeight();

            // Both item keys use itemSlotImage's size. itemKey2's bottom sits 20 pixels above the top
            // of the skill row, and itemKey sits one bomb height plus 10 pixels above itemKey2.
            itemKeyX = 533 - itemSlotImage.getWidth() - 5;
            itemKeyY = 320 - killKey1Image.getHeight() - 5 - 20 - itemSlotImage.getHeight() - 10 - itemSlotImage.getHeight();
            itemKeyW = itemSlotImage.getWidth();
            itemKeyH = itemSlotImage.getHeight();
            itemKey2X = 533 - itemSlotImage.getWidth() - 5;
            itemKey2Y = 320 - killKey1Image.getHeight() - 5 - 20 - itemSlotImage.getHeight();
            itemKey2W = itemSlotImage.getWidth();
            itemKey2H = itemSlotImage.getHeight();
        } catch (Exception e) {
            e.printStackTrace();

            System.err.println("creat gameImage faild!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        }
        // Only the ids listed in levelTable for this level get a one-bitmap entry; the other slots
        // of the 62 stay null.
        GameView.imageTable = (Bitmap[][])null;
        GameView.imageTable = new Bitmap[62][];
        for (int i = 0; i < GameResources.levelTable[stageIndex].length; i++) {
            GameView.imageTable[GameResources.levelTable[stageIndex][i]] = new Bitmap[1];
            GameView.imageTable[GameResources.levelTable[stageIndex][i]][0] = DrawUtils.loadBitmap(GameResources.drawableResIds[GameResources.levelTable[stageIndex][i]]);
        }
        stageMap = new TileMap(stageIndex, GameResources.rawResIds, GameCore.mapIds, GameCore.tileSheetIds);

        spriteLayers = new SpriteLayers();
        // Save data is loaded before slots 9 to 20 are read below.
        GameView.loadSaveData();
        playerLevel = GameView.getSaveInt(9);
        experience = GameView.getSaveInt(10);
        potionCount = GameView.getSaveInt(11);
        mpPotionCount = GameView.getSaveInt(12);
        gold = GameView.getSaveInt(13);
        if (GameView.getSaveInt(18) == 1)
            damageFactor = 3;
        else {
            damageFactor = 1;
        }
        if (GameView.getSaveInt(20) == 1)
            freeSkill = true;
        else {
            freeSkill = false;
        }

        clampToCamera = false;
        wavesCleared = false;
        // spawnStageEntities must set player through spawnPlayer, because the camera update right
        // after it dereferences player.
        player = null;
        spawnStageEntities();
        stageMap.updateCamera(player.posX, player.posY, 100, 100);
        DrawUtils.clearKeyBuffer();
        TileMap.finishLoading();

        GameView.setPendingScreen(1);
    }

    /**
     * Player HP and its second stat both start at 100 + 10 * playerLevel, and defense is 2 *
     * playerLevel + 2; playerLevel 3 gives 130, 130 and 8. The player goes into layer 3.
     */
    private final void spawnPlayer(int x, int y, byte startMirrored) {
        Sprite p = Sprite.create(1, x, y, (byte) 2);
        player = p;

        if (startMirrored == 1) p.toggleMirror();

        p.rawBytes = new byte[2];

        p.intBuf = new int[3];

        // intBuf[2] is left at zero here.
        p.intBuf[0] = 100 + 10 * playerLevel;

        heroMaxHp = p.intBuf[0];

        p.intBuf[1] = 100 + 10 * playerLevel;

        heroMaxMp = p.intBuf[1];

        heroDefense = 2 * playerLevel + 2;

        spriteLayers.add(3, p);
    }

    /**
     * Any failure is printed and swallowed, so the effect is simply missing. Effects go into layer
     * 4 with a single int of state.
     */
    private final void spawnProjectile(int x, int y, int startMirrored) {
        try {
            Sprite projectileSprite = Sprite.create(41, x, y, (byte) 3);
            if (startMirrored == 1) projectileSprite.toggleMirror();

            projectileSprite.intBuf = new int[1];

            projectileSprite.setAnimation(0);

            spriteLayers.add(4, projectileSprite);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A variant of zero or less is treated as 1. Variant 3 gives HP 90, intBuf[1] 6, intBuf[2] 3
     * and intBuf[3] 14. updateEnemyMovement later uses rawBytes[2] and [3] and shortBuf[2] to [5].
     * Enemies go into layer 5.
     */
    private final void spawnEnemy(int id, int x, int y, byte startMirrored, byte variant) {
        Sprite s = Sprite.create(id, x, y, (byte) 2);

        if (1 == startMirrored) s.toggleMirror();

        s.rawBytes = new byte[6];

        s.shortBuf = new short[6];

        s.intBuf = new int[4];

        if (variant <= 0)
            variant = 1;

        s.intBuf[0] = 60 + variant * 10;
        s.intBuf[1] = variant * 2;
        s.intBuf[3] = 8 + variant * 2;
        s.intBuf[2] = variant;

        spriteLayers.add(5, s);
    }

    /**
     * Only id 35 gets a buffer: the start animation in intBuf[5], a speed of at least 1 in
     * intBuf[4] and 80 in intBuf[3]. All decor goes into layer 1, and failures are logged with the
     * id.
     */
    private final void spawnMapDecor(int id, int x, int y, byte startMirrored, byte spriteKind, int startAnim, int speed) {
        try {
            Sprite decorSprite = Sprite.create(id, x, y, spriteKind);
            if (startMirrored == 1) decorSprite.toggleMirror();

            decorSprite.setAnimation(startAnim);

            if (id == 35) {
                lockedCameraX = x;
                waveSpawnY = y;

                decorSprite.intBuf = new int[6];

                decorSprite.intBuf[5] = startAnim;
                decorSprite.intBuf[4] = (speed > 0 ? speed : 1);
                decorSprite.intBuf[3] = 80;
            }

            spriteLayers.add(1, decorSprite);
        } catch (Exception e) {
            e.printStackTrace();

            System.out.println("地图装饰精灵出错" + id);
        }
    }

    /**
     * On screen index 8, or with no player, each sprite is sent to state 0 unless it is already in
     * animation 0. Otherwise a dead sprite (HP at or below 0) is skipped.
     */
    private final void updateEnemyMovement(Sprite s) {
        if (GameView.currentScreenIndex == 8 || player == null) {
            if (s.animIndex != 0) enterState(s, 0, 0, 0);
        } else { if (s.intBuf[0] <= 0)
                return;
            if (tickCounter % 6 == 0 && DrawUtils.randomInRange(0, 2) == 0) enterState(s, 1, 0, 0);

            // The countdown is compared before it is decremented, so a re-roll happens once it
            // drops below zero. The new value is drawn between enemyAiTable[row][0] and [1].
            if (s.rawBytes[3]-- < 0) {
                s.rawBytes[3] = (byte) DrawUtils.randomInRange(enemyAiTable[aiLevel][0], enemyAiTable[aiLevel][1]);

                // Picks the mode from a 0..99 roll. With bounds 0,30 | 30,60 | 60,80: modeRoll=45 gives
                // mode 1 (wander), modeRoll=70 gives mode 3, and modeRoll=90 falls through to mode 2.
                int modeRoll = DrawUtils.randomInRange(0, 99);
                if (modeRoll >= enemyAiTable[aiLevel][2]
                    && modeRoll <= enemyAiTable[aiLevel][3]) {
                    s.rawBytes[2] = 0;
                } else if (modeRoll > enemyAiTable[aiLevel][4] && modeRoll <= enemyAiTable[aiLevel][5]) {
                    s.rawBytes[2] = 1;
                    // The wander target is within 100 pixels of the current position horizontally
                    // and 50 vertically, cast to short.
                    s.shortBuf[4] = (short)(s.posX + DrawUtils.randomInRange(-100, 100));
                    s.shortBuf[5] = (short)(s.posY + DrawUtils.randomInRange(-50, 50));
                } else if (modeRoll > enemyAiTable[aiLevel][6] && modeRoll <= enemyAiTable[aiLevel][7]) {
                    s.rawBytes[2] = 3;
                } else {
                    s.rawBytes[2] = 2;
                }
            }
            // When aiLevel is positive, 1 is added to both step sizes in the chase modes.
            int speedBonus = aiLevel > 0 ? 1 : 0;
            if (s.animIndex != 0) {
                switch (s.spriteType) {
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    // Step sizes and chase distances are reloaded from the matching enemyTypeStats row
                    // every tick; if several rows match, the last one wins. Types outside 2 to 7
                    // get no movement here.
                    for (int gridRow = 0; gridRow < enemyTypeStats.length; gridRow++) {
                        if (enemyTypeStats[gridRow][0] == s.spriteType) {
                            s.stepX = enemyTypeStats[gridRow][1];
                            s.stepY = enemyTypeStats[gridRow][2];

                            s.shortBuf[2] = (short) enemyTypeStats[gridRow][3];
                            s.shortBuf[3] = (short) enemyTypeStats[gridRow][4];
                        }
                    }
                    // Modes 3 and 2 both step toward the player, using shortBuf[2] and shortBuf[3]
                    // respectively; when stepToward returns true, the sprite is sent to state 0.
                    if (s.rawBytes[2] == 3) {
                        if (stepToward(player, s, s.shortBuf[2], s.stepX + speedBonus, speedBonus + s.stepY)) enterState(s, 0, 0, 0);

                    } else if (s.rawBytes[2] == 2) {
                        if (stepToward(player, s, s.shortBuf[3], s.stepX + speedBonus, speedBonus + s.stepY)) enterState(s, 0, 0, 0);

                    } else if (s.rawBytes[2] == 1) {
                        int wanderX = s.shortBuf[4];
                        int wanderY = s.shortBuf[5];
                        int stepX = s.stepX;
                        int stepY = s.stepY;

                        // Clamps the step so the sprite never passes its target. With stepX 4: a
                        // gap of 7 steps 4, a gap of 3 steps 3, and a gap of -7 steps -4.
                        s.stepX = (Math.abs(wanderX - s.posX) >= stepX ? ((wanderX - s.posX) > 0 ? stepX : -stepX) : (wanderX - s.posX));

                        s.stepY = (Math.abs(wanderY - s.posY) >= stepY ? ((wanderY - s.posY) > 0 ? stepY : -stepY) : (wanderY - s.posY));

                        // The sprite switches to animation 0 once both steps are zero and it is
                        // within 10 pixels horizontally.
                        if (s.stepX == 0 && s.stepY == 0 && Math.abs(wanderX - s.posX) <= 10) s.setAnimation(0);

                    } else {
                        enterState(s, 0, 0, 0);
                    }
                    break;
                }
                if (aiLevel == 1 && tickCounter % 6 == 0 && DrawUtils.randomInRange(0, 2) == 0) enterState(s, 1, 0, 0);
            }
        }
    }

    /**
     * Flag 1 moves to state rule[1] on the last frame of the sequence; otherwise flag 16 does so
     * on the first frame. Flags 2 and 4 step the animation independently of those two. axisX and axisY
     * are passed to enterState unchanged.
     */
    private final void triggerFrameRule(Sprite sp, int axisX, int axisY) {
        int[] rule = frameRules[sp.spriteType][sp.animIndex];
        int flags = rule[0];
        if (DrawUtils.hasFlag(flags, 1)) {
            if (sp.seqPos == sp.sequenceLength() - 1) enterState(sp, rule[1], axisX, axisY);

        } else if (DrawUtils.hasFlag(flags, 16)) { if (sp.seqPos == 0) enterState(sp, rule[1], axisX, axisY);

        }
        if (DrawUtils.hasFlag(flags, 2)) sp.nextFrame();

        if (DrawUtils.hasFlag(flags, 4)) sp.advance();
    }

    /**
     * HP is not clamped, so it can go negative. A player attacker (type 1) shares the hit
     * lock and records the target for 18 ticks. Bits 0x3000 or 0x4000 of attackerAnimMask, checked against
     * bits 8 and 16 of targetAnimMask, pick the state for the target. An attacker of type 41 also shakes
     * the camera.
     */
    private final void damageEnemy(Sprite attacker, int attackerAnimMask, Sprite target, int targetAnimMask, byte lockTicks, int hitDamage) {
        target.intBuf[0] -= hitDamage;
        if (target.intBuf[0] <= 0) {
            enterState(target, 3, 0, 0);

            FrameWork.getSoundId(soundPaths[11]);
        }

        if (attacker.spriteType == 1) {
            setHitLock(attacker, target, lockTicks);
            currentEnemy = target;
            hitTimer = 18;
            if (target.intBuf[0] <= 0) {
                enterState(target, 3, 0, 0);
                FrameWork.getSoundId(soundPaths[11]);
            }
            if ((attackerAnimMask & 0x3000) != 0) {
                if ((targetAnimMask & 24) == 0) {
                    enterState(target, 2, 0, 0);
                    FrameWork.getSoundId(soundPaths[11]);
                } else {
                    enterState(target, 3, 0, 0);
                    FrameWork.getSoundId(soundPaths[11]);
                }
            } else if ((attackerAnimMask & 0x4000) != 0) {
                if ((targetAnimMask & 24) == 0) {
                    enterState(target, 3, 0, 0);
                    FrameWork.getSoundId(soundPaths[11]);
                } else {
                    enterState(target, 3, 0, 0);
                    FrameWork.getSoundId(soundPaths[11]);
                }
            }
        } else if (attacker.spriteType == 41) {
            enterState(target, 3, 0, 0);
            FrameWork.getSoundId(soundPaths[11]);

            stageMap.startShake();
        }
    }

    /**
     * A killing blow sends the target to state 5 with no effect and no shared hit lock. Otherwise,
     * when bit 0x100 is set, effect 42 spawns where the two hit boxes overlap, mirrored like the
     * attacker, and the target goes to state 4.
     */
    private final void damagePlayer(Sprite attacker, int attackerAnimMask, Sprite target, byte lockTicks, int hitDamage) {
        target.intBuf[0] -= hitDamage;
        if (target.intBuf[0] <= 0) {
            enterState(target, 5, 0, 0);
        } else {
            setHitLock(attacker, target, lockTicks);
            if ((attackerAnimMask & 0x100) != 0) {
                playCollisionEffect(42, attacker, target, attacker.mirrorFlag);
                enterState(target, 4, 0, 0);

                FrameWork.getSoundId(soundPaths[6]);
            }
        }
    }

    /*
     * Streams map object groups into play as the camera approaches them, and keeps moving sprites
     * inside the playfield. spawnObject reads the shared static TileMap.sprGroups array. It matches a
     * group's name to a sprite type, creates that sprite, and then removes the group, so each group
     * spawns at most once. The dialog case also queues screen 8 through GameView and registers the new
     * sprite with spriteLayers. keepOnScreen runs the edge-block hook and the map move, and
     * then clamps the result on screen 1. The static fields lockedCameraX and clampToCamera choose the left
     * clamp bound.
     */

    // Spawns the map object group once it comes within 60 pixels of the view, then removes it from the map.
    private boolean spawnObject(int i) {
        // The visible rectangle is widened by 60 on every side, and all four bounds are inclusive.
        // Example: with TileMap.cameraX = 100 and viewWidth = 240, a group qualifies horizontally
        // for x from 40 to 400.
        if (TileMap.sprGroups[i].x >= TileMap.cameraX - 60
                && TileMap.sprGroups[i].x <= TileMap.cameraX + TileMap.viewWidth + 60
                && TileMap.sprGroups[i].y >= TileMap.cameraY - 60
                && TileMap.sprGroups[i].y <= TileMap.cameraY + TileMap.viewHeight + 60) {
            if (!this.spawnPaused) {
                // This is a plain if, not part of the else-if chain below, so a group with this
                // name is still tested against every name there. Matching none of them, it only
                // gets removed afterwards.
                if (TileMap.sprGroups[i].name.equals("dailog")) {
                    dialogGroup = TileMap.sprGroups[i].value;
                    this.dialogLine = 0;
                    Sprite dialogSprite = Sprite.create(44, 0, 0, (byte) 2);
                    // Gives the dialog sprite a fresh six-byte buffer, which the language fills
                    // with zeros.
                    dialogSprite.rawBytes = new byte[6];
                    SpriteLayers.add(5, dialogSprite);
                    // Queues screen 8 rather than switching at once; the dialog sprite is added to
                    // layer 5 and to spriteLayers first.
                    GameView.setPendingScreen(8);
                    this.spriteLayers.remove(5, dialogSprite);
                    this.spriteLayers.add(dialogSprite.mode, dialogSprite);
                }

                // Each enemy name maps to a fixed sprite type from 2 to 7. The fourth argument is
                // 0 when the group's direction equals 8 and 1 for any other, and the group's kind
                // is passed through.
                if (TileMap.sprGroups[i].name.equals("enemy_1")) {
                    this.spawnEnemy(2, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].direction == 8 ? (byte) 0 : 1), TileMap.sprGroups[i].kind);
                } else if (TileMap.sprGroups[i].name.equals("enemy_2")) {
                    this.spawnEnemy(3, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].direction == 8 ? (byte) 0 : 1), TileMap.sprGroups[i].kind);
                } else if (TileMap.sprGroups[i].name.equals("enemy_3")) {
                    this.spawnEnemy(4, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].direction == 8 ? (byte) 0 : 1), TileMap.sprGroups[i].kind);
                } else if (TileMap.sprGroups[i].name.equals("enemy_4")) {
                    this.spawnEnemy(5, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].direction == 8 ? (byte) 0 : 1), TileMap.sprGroups[i].kind);
                } else if (TileMap.sprGroups[i].name.equals("enemy_5")) {
                    this.spawnEnemy(6, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].direction == 8 ? (byte) 0 : 1), TileMap.sprGroups[i].kind);
                } else if (TileMap.sprGroups[i].name.equals("boss_1")) {
                    this.spawnEnemy(7, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].direction == 8 ? (byte) 0 : 1), TileMap.sprGroups[i].kind);
                } else if (TileMap.sprGroups[i].name.equals("detec_grass1")) {
                    this.spawnMapDecor(8, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].direction == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("detec_grass2")) {
                    this.spawnMapDecor(9, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].direction == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("detec_pit")) {
                    this.spawnMapDecor(10, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].direction == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("detec_stone")) {
                    this.spawnMapDecor(11, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].direction == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("obs_stone")) {
                    this.spawnMapDecor(12, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].direction == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("obs_tree1")) {
                    this.spawnMapDecor(13, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].direction == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("obs_tree2")) {
                    this.spawnMapDecor(14, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].direction == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("orn_caodui")) {
                    this.spawnMapDecor(15, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].direction == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("orn_fangzi1")) {
                    this.spawnMapDecor(16, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].direction == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("orn_fangzi2")) {
                    this.spawnMapDecor(17, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].direction == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("orn_fangzi3")) {
                    this.spawnMapDecor(18, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].direction == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("orn_fangzi4")) {
                    this.spawnMapDecor(19, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].direction == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("orn_hudie")) {
                    this.spawnMapDecor(20, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].direction == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("orn_ludeng")) {
                    this.spawnMapDecor(21, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].direction == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("orn_maidui")) {
                    this.spawnMapDecor(22, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].direction == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("orn_midui")) {
                    this.spawnMapDecor(23, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].direction == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("orn_shitou")) {
                    // This name, orn_shitou2 and orn_xiaocao are the only decor entries that pass
                    // byte 1 instead of 2 as the fifth argument.
                    this.spawnMapDecor(24, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].direction == 8 ? (byte) 0 : 1), (byte) 1, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("orn_shitou2")) {
                    this.spawnMapDecor(25, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].direction == 8 ? (byte) 0 : 1), (byte) 1, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("orn_shu1")) {
                    this.spawnMapDecor(26, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].direction == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("orn_shu2")) {
                    this.spawnMapDecor(27, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].direction == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("orn_weilan")) {
                    this.spawnMapDecor(28, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].direction == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("orn_xiaocao")) {
                    this.spawnMapDecor(29, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].direction == 8 ? (byte) 0 : 1), (byte) 1, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("orn_tree1")) {
                    this.spawnMapDecor(30, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].direction == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("orn_tree2")) {
                    this.spawnMapDecor(31, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].direction == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("orn_tupo")) {
                    this.spawnMapDecor(32, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].direction == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("orn_tupo2")) {
                    this.spawnMapDecor(33, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].direction == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("orn_chengmen")) {
                    this.spawnMapDecor(47, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].direction == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("orn_chengmen2")) {
                    this.spawnMapDecor(48, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].direction == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("orn_chengmen3")) {
                    this.spawnMapDecor(49, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].direction == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("orn_cj3zs")) {
                    this.spawnMapDecor(50, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].direction == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("orn_fangzi5")) {
                    this.spawnMapDecor(51, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].direction == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("orn_fangzi6")) {
                    this.spawnMapDecor(52, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].direction == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("orn_mutong")) {
                    this.spawnMapDecor(53, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].direction == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("orn_qiaolizhu")) {
                    this.spawnMapDecor(54, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].direction == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("orn_qiaotai1")) {
                    this.spawnMapDecor(55, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].direction == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("orn_qiaotai2")) {
                    this.spawnMapDecor(56, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].direction == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("orn_shu3")) {
                    this.spawnMapDecor(57, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].direction == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("orn_shu4")) {
                    this.spawnMapDecor(58, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].direction == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("orn_zhuzi")) {
                    this.spawnMapDecor(59, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].direction == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("base")) {
                    // "base" is the only decor entry that forwards the group's kind instead of 0.
                    this.spawnMapDecor(35, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].direction == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, TileMap.sprGroups[i].kind);
                }

                // Runs for every in-range group, even one whose name matched nothing, so unknown
                // names are dropped silently. sprGroups is static, because it is read as
                // TileMap.sprGroups, so this write replaces the shared array. Entries after i may
                // shift, and a caller looping over indices must allow for that.
                this.stageMap.sprGroups = TileMap.removeGroup(this.stageMap.sprGroups, i);
            }

            // True means the group was in range, whether or not anything spawned. False means it
            // was out of range and is still in the array.
            return true;
        } else {
            return false;
        }
    }

    /**
     * Delegates to resolveAttacks with a fixed second argument of 3; lockTicks and attackPower pass
     * through unchanged.
     */
    private boolean resolveAttack(Sprite sprite, byte lockTicks, int attackPower) {
        return this.resolveAttacks(sprite, 3, lockTicks, attackPower);
    }

    // Moves the sprite and, on screen 1, clamps it to the visible area.
    private final boolean keepOnScreen(Sprite sprite, int directionX) {

        // Shift binds tighter than &, so this tests (1 << animIndex) & 3. That is nonzero only
        // when animIndex modulo 32 is 0 or 1, because Java masks an int shift distance to five
        // bits. For those states the edge-block hook runs before the sprite moves.
        if ((1 << sprite.animIndex & 3) != 0) {
            this.turnPlayerToward(directionX);
        }

        // The map move happens before any clamp, so the checks below correct wherever moveSprite
        // left the sprite; other screens get no clamping at all.
        this.stageMap.moveSprite(sprite);
        if (GameView.currentScreenIndex == 1) {
            if (clampToCamera) {
                // Each check tests the next position (pos + step), but on a hit it snaps the
                // current position straight to the bound. Example: GameScreen.lockedCameraX = 200 and
                // viewWidth = 240 give a left bound of 80, so posX = 85 with stepX = -10 predicts
                // 75 and the sprite is set to x = 80.
                if (sprite.posX + sprite.stepX <= lockedCameraX - TileMap.viewWidth / 2) {
                    sprite.setPosition(lockedCameraX - TileMap.viewWidth / 2, sprite.posY);
                }

                // The right bound is ten pixels short of the view's right edge and uses
                // TileMap.cameraX, not GameScreen.lockedCameraX. With TileMap.cameraX = 100 and
                // viewWidth = 240 it is 330.
                if (sprite.posX + sprite.stepX >= TileMap.cameraX + TileMap.viewWidth - 10) {
                    sprite.setPosition(TileMap.cameraX + TileMap.viewWidth - 10, sprite.posY);
                }
            } else {
                // Without clampToCamera the sprite may go back to map x = 0; the right bound is
                // the same in both modes.
                if (sprite.posX + sprite.stepX <= 0) {
                    sprite.setPosition(0, sprite.posY);
                }

                if (sprite.posX + sprite.stepX >= TileMap.cameraX + TileMap.viewWidth - 10) {
                    sprite.setPosition(TileMap.cameraX + TileMap.viewWidth - 10, sprite.posY);
                }
            }

            // Vertical limits are fixed at y = 15 on top and at the map's pixel height below,
            // independent of the camera.
            if (sprite.posY + sprite.stepY <= 15) {
                sprite.setPosition(sprite.posX, 15);
            }

            if (sprite.posY + sprite.stepY >= this.stageMap.mapPixelHeight) {
                sprite.setPosition(sprite.posX, this.stageMap.mapPixelHeight);
            }
        }

        // Always true; callers get no signal that a clamp happened.
        return true;
    }

    /*
     * Runs a side-scrolling battle screen and its menus on a 533 by 320 drawing area. Sprites live in
     * the shared SpriteLayers.layers arrays. Layer 4 holds charging projectiles, layer 5 holds the
     * targets they sweep, and layer 9 holds short effects that remove themselves when their animation
     * ends. resolveAttacks turns overlaps into damage and spawns digit sprites, and enterState
     * reads per-animation movement parameters from the animStats table. The drawing methods read the
     * static bitmaps and tile sets, which the clear helpers set to null, so those must be assigned
     * again before the screens that use them are drawn. Stage progress (unlockedLevel) and screen changes go out
     * through GameView.
     */
    /**
     * Returns true if hitSprite overlaps any sprite in the layer, even when no damage results. A
     * player target in a protected state (animIndex 10 or intBuf[2] above 0) returns false at once
     * and skips the remaining targets. Each target's damage starts from the same attack power.
     */
    private final boolean resolveAttacks(Sprite hitSprite, int layerIndex, byte lockTicks, int power) {
        Sprite[] targetLayer = SpriteLayers.layers[layerIndex];
        byte[] collidedTargetIndices = new byte[0];

        for (byte targetIndex = (byte) (targetLayer.length - 1); targetIndex >= 0; targetIndex = (byte) (targetIndex - 1)) {
            Sprite targetSprite = targetLayer[targetIndex];

            if (SpriteLayers.collides(hitSprite, targetSprite)) {
                // The scan runs from the end and each match is inserted at the front, so the list
                // ends up ascending: overlaps at 4 and then 1 give [4], then [1, 4].
                collidedTargetIndices = DrawUtils.insertByte(collidedTargetIndices, 0);
                collidedTargetIndices[0] = targetIndex;
            }
        }

        boolean hitAny = false;
        if (collidedTargetIndices.length > 0) {
            hitAny = true;

            for (int k = collidedTargetIndices.length - 1; k >= 0; k--) {
                Sprite collidedSprite = SpriteLayers.layers[layerIndex][collidedTargetIndices[k]];
                int hitDamage = power;
                // The current animations become one-bit masks, so each constant test below asks
                // whether the animation belongs to a fixed set.
                int attackerAnimMask = 1 << hitSprite.animIndex;
                int targetAnimMask = 1 << collidedSprite.animIndex;


                switch (collidedSprite.spriteType) {
                    case 1:
                        // The player only takes damage when not in animation 10 and intBuf[2] is
                        // at most 0.
                        if (player.animIndex != 10 && player.intBuf[2] <= 0) {
                            switch (hitSprite.spriteType) {
                                case 2:
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                case 7:

                                    // 256 is 1 << 8, so only an attacker in animation 8 hurts the
                                    // player; runEnemyAi puts enemies into that animation.
                                    if ((attackerAnimMask & 256) != 0) {
                                        if ((targetAnimMask & 66656) == 0) {
                                            // When both sprites face the same way, the player is
                                            // turned to face the attacker before damage is
                                            // applied.
                                            if (hitSprite.mirrorFlag == collidedSprite.mirrorFlag) {
                                                collidedSprite.toggleMirror();
                                                System.out.println("power " + hitDamage);
                                                System.out.println("主角防御 " + heroDefense);

                                                // Damage is power minus defense, floored at 1. For
                                                // example, power 28 against defense 30 gives -2,
                                                // which becomes 1.
                                                hitDamage -= heroDefense;
                                                if (hitDamage <= 0) {
                                                    hitDamage = 1;
                                                }
                                                damagePlayer(hitSprite, attackerAnimMask, collidedSprite, lockTicks, hitDamage);
                                            } else if (player.animIndex != 9) {
                                                System.out.println("power " + hitDamage);
                                                System.out.println("主角防御 " + heroDefense);
                                                hitDamage -= heroDefense;
                                                if (hitDamage <= 0) {
                                                    hitDamage = 1;
                                                }
                                                damagePlayer(hitSprite, attackerAnimMask, collidedSprite, lockTicks, hitDamage);
                                            } else {
                                                this.playCollisionEffect(43, hitSprite, collidedSprite, hitSprite.mirrorFlag);
                                                FrameWork.playEffect(soundPaths[12]);
                                            }
                                        }
                                    }
                                    break;

                            }
                            break;
                        }
                        return false;


                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        switch (hitSprite.spriteType) {
                            case 1:
                                // The player's attack hits only if its animation is in this mask
                                // and the enemy's animation is outside the second mask.
                                if ((attackerAnimMask & 28672) != 0) {
                                    if ((targetAnimMask & 160) == 0) {


                                        attackLanded = true;
                                        if (hitSprite.mirrorFlag == collidedSprite.mirrorFlag) {
                                            collidedSprite.toggleMirror();
                                        }
                                        playCollisionEffect(36, hitSprite, collidedSprite, hitSprite.mirrorFlag);
                                        playCollisionEffect(37, hitSprite, collidedSprite, hitSprite.mirrorFlag);


                                        System.out.println("power " + hitDamage);
                                        System.out.println("敌人防御 " + collidedSprite.intBuf[1]);

                                        //伤害加成倍数
                                        hitDamage = this.damageFactor * hitDamage - collidedSprite.intBuf[1];
                                        if (hitDamage <= 0) {
                                            hitDamage = 1;
                                        }
                                        //随机暴击
                                        int randomDamage = DrawUtils.randomInRange(0, 10);
                                        if (randomDamage < 3) {
                                            hitDamage = DrawUtils.randomInRange(hitDamage, hitDamage * 2);
                                            System.out.println("暴击数   " + hitDamage);
                                            this.createSprite(39, collidedSprite.posX, collidedSprite.posY, 0, (byte) 0);


                                        } else {
                                            hitDamage = DrawUtils.randomInRange(hitDamage / 2, hitDamage);
                                            System.out.println("攻击数   " + hitDamage);
                                        }

                                        // Capped at 999 so the number always fits the three-digit
                                        // layout below.
                                        if (hitDamage > 999) {
                                            hitDamage = 999;
                                        }
                                        // Each digit is a type 38 sprite placed frameHeight(1)
                                        // above the target. For example, 47 puts 4 at posX - 11
                                        // and 7 at posX + 11, and 347 puts 3 at posX - 24, 4 at
                                        // posX and 7 at posX + 24.
                                        if (hitDamage >= 0 && hitDamage < 10) {
                                            this.createSprite(38, collidedSprite.posX, collidedSprite.posY - collidedSprite.frameHeight(1), hitDamage, (byte) 0);
                                        } else if (hitDamage >= 10 && hitDamage < 100) {
                                            this.createSprite(38, collidedSprite.posX - 11, collidedSprite.posY - collidedSprite.frameHeight(1), hitDamage / 10, (byte) 0);
                                            this.createSprite(38, collidedSprite.posX + 11, collidedSprite.posY - collidedSprite.frameHeight(1), hitDamage % 10, (byte) 0);
                                        } else if (hitDamage >= 100 && hitDamage <= 999) {
                                            this.createSprite(38, collidedSprite.posX - 10 - 14, collidedSprite.posY - collidedSprite.frameHeight(1), hitDamage / 100, (byte) 0);
                                            this.createSprite(38, collidedSprite.posX, collidedSprite.posY - collidedSprite.frameHeight(1), (hitDamage % 100) / 10, (byte) 0);
                                            this.createSprite(38, collidedSprite.posX + 24, collidedSprite.posY - collidedSprite.frameHeight(1), (hitDamage % 100) % 10, (byte) 0);

                                        }
                                        damageEnemy(hitSprite, attackerAnimMask, collidedSprite, targetAnimMask, lockTicks, hitDamage);
                                    }
                                }
                                break;

                            // A charging projectile hitting an enemy: it is skipped while the
                            // enemy is in animation 5 or 7, and it never rolls a critical, only
                            // the lower half range.
                            case 41:
                                if (collidedSprite.animIndex != 5) {
                                    if (collidedSprite.animIndex != 7) {
                                        if (collidedSprite.mirrorFlag == hitSprite.mirrorFlag) {
                                            collidedSprite.toggleMirror();
                                        }

                                        playCollisionEffect(42, hitSprite, collidedSprite, hitSprite.mirrorFlag);


                                        //伤害加成倍数
                                        hitDamage = this.damageFactor * hitDamage - collidedSprite.intBuf[1];
                                        if (hitDamage <= 0) {
                                            hitDamage = 1;
                                        }


                                        hitDamage = DrawUtils.randomInRange(hitDamage / 2, hitDamage);
                                        System.out.println("攻击数   " + hitDamage);


                                        if (hitDamage > 999) {
                                            hitDamage = 999;
                                        }
                                        if (hitDamage >= 0 && hitDamage < 10) {
                                            this.createSprite(38, collidedSprite.posX, collidedSprite.posY - collidedSprite.frameHeight(1), hitDamage, (byte) 0);
                                        } else if (hitDamage >= 10 && hitDamage < 100) {
                                            this.createSprite(38, collidedSprite.posX - 11, collidedSprite.posY - collidedSprite.frameHeight(1), hitDamage / 10, (byte) 0);
                                            this.createSprite(38, collidedSprite.posX + 11, collidedSprite.posY - collidedSprite.frameHeight(1), hitDamage % 10, (byte) 0);
                                        } else if (hitDamage >= 100 && hitDamage <= 999) {
                                            this.createSprite(38, collidedSprite.posX - 10 - 14, collidedSprite.posY - collidedSprite.frameHeight(1), hitDamage / 100, (byte) 0);
                                            this.createSprite(38, collidedSprite.posX, collidedSprite.posY - collidedSprite.frameHeight(1), (hitDamage % 100) / 10, (byte) 0);
                                            this.createSprite(38, collidedSprite.posX + 24, collidedSprite.posY - collidedSprite.frameHeight(1), (hitDamage % 100) % 10, (byte) 0);

                                        }
                                        damageEnemy(hitSprite, attackerAnimMask, collidedSprite, targetAnimMask, lockTicks, hitDamage);
                                    }
                                }
                                break;
                        }
                        break;
                }
            }
        }
        return hitAny;
    }

    /**
     * Restarts the sequence, switches animation, and then reads the parameters listed after the
     * flag word in animStats. Flag 2 (stepX signed by facing) and flag 4 (stepX times leftRight) are
     * exclusive. Flags 16 and 32 set absolute steps that overwrite earlier ones, and flag 64 sets
     * loops. For example, flags 66 with data {66, 5, 3} give stepX 5 (or -5 when mirrored) and
     * loops 3. Flag 1 turns the player, not the unit. The method always returns true.
     */
    private final boolean enterState(Sprite unit, int animIndex, int leftRight, int upDown) {
        unit.seqPos = 0;
        unit.setAnimation(animIndex);


        int[] animData = this.animStats[unit.spriteType][animIndex];
        int behaviorFlags = animData[0];
        int variableIndex = 1;
        // 按标志位依次读取后续动作参数
        if (DrawUtils.hasFlag(behaviorFlags, 1)) {
            turnPlayerToward(leftRight);
        }

        if (DrawUtils.hasFlag(behaviorFlags, 2)) {
            unit.stepX = animData[variableIndex++] * (unit.mirrorFlag == 0 ? 1 : -1);
        } else if (DrawUtils.hasFlag(behaviorFlags, 4)) {
            unit.stepX = animData[variableIndex++] * leftRight;
        }
        if (DrawUtils.hasFlag(behaviorFlags, 8)) {
            unit.stepY = animData[variableIndex++] * upDown;
        }

        if (DrawUtils.hasFlag(behaviorFlags, 16)) {
            unit.stepX = animData[variableIndex++];
        }

        if (DrawUtils.hasFlag(behaviorFlags, 32)) {
            unit.stepY = animData[variableIndex++];
        }

        if (DrawUtils.hasFlag(behaviorFlags, 64)) {
            unit.loops = animData[variableIndex++];
        }

        return true;
    }

    /**
     * Sets mover's step, not goal's, aiming mover at goal.posX + offsetX horizontally and
     * goal.posY - 2 vertically. For example, with goal at 100, offsetX 0 and stepX 4, a mover at
     * 90 gets a step of 4. At 97 the difference is 3, so it steps exactly 3 and the method returns
     * true. Only the horizontal axis decides the return value.
     */
    private static boolean stepToward(Sprite goal, Sprite mover, int offsetX, int stepX, int stepY) {
        boolean reached = false;

        /****--X--***/
        int diffX = goal.posX - mover.posX + offsetX;

        if (Math.abs(diffX) < stepX) {
            mover.stepX = diffX;
            reached = true;
        } else {
            mover.stepX = diffX <= 0 ? -stepX : stepX;
        }

        /****--Y--***/
        int diffY = goal.posY - mover.posY - 2;

        if (Math.abs(diffY) < stepY) {
            mover.stepY = diffY;
        } else {
            mover.stepY = diffY <= 0 ? -stepY : stepY;
        }
        return reached;
    }

    /**
     * Walks the groups backwards so removeGroup at index i never shifts entries that have not been
     * visited yet. "stage" groups become type 0 sprites in layer 0 whose speed is the group kind,
     * and they stay in the list. Both player names spawn the player facing by direction (8 gives
     * 0, anything else gives 1), and their group is then removed.
     */
    private final void spawnStageEntities() {
        for (int i = TileMap.sprGroups.length - 1; i >= 0; i--) {
            boolean isPlayerGroup = false;
            if (TileMap.sprGroups[i].name.equals("stage")) {
                int x = TileMap.sprGroups[i].x;
                int y = TileMap.sprGroups[i].y;
                int groupSpeed = TileMap.sprGroups[i].kind;
                Sprite stageSprite = Sprite.create(0, x, y, (byte) 0);
                stageSprite.speed = groupSpeed;
                stageSprite.setAnimation(0);
                this.spriteLayers.add(0, stageSprite);
            } else if (TileMap.sprGroups[i].name.equals("player00")) {
                isPlayerGroup = true;
                this.spawnPlayer(TileMap.sprGroups[i].x, TileMap.sprGroups[i].y,
                        (byte) (TileMap.sprGroups[i].direction == 8 ? 0 : 1));
            } else if (TileMap.sprGroups[i].name.equals("player")) {
                isPlayerGroup = true;
                this.spawnPlayer(TileMap.sprGroups[i].x, TileMap.sprGroups[i].y,
                        (byte) (TileMap.sprGroups[i].direction == 8 ? 0 : 1));
            }
            // 已生成玩家的组从地图组列表中移除
            if (isPlayerGroup) {
                TileMap.sprGroups = this.stageMap.removeGroup(TileMap.sprGroups, i);
            }
        }
    }


    /**
     * Draws a 4 by 3 grid of 12 stage cells, where cell i sits in column i % 4 and row i / 4.
     * spaceX splits the leftover width into five gaps: with a frame width of 100 it is 33, giving
     * columns at 33, 166, 299 and 432. The cell at stageIndex uses the selected frame. Cells above
     * unlockedLevel use the locked frame, dim digits and a lock icon, and unlocked cells in the last column
     * show a boss icon.
     */
    private void drawStageSelect(Canvas canvas) {

        DrawUtils.drawBitmap(canvas, backdrop, (533 - backdrop.getWidth()) / 2, (320 - backdrop.getHeight()) / 2);

        DrawUtils.drawBitmap(canvas, stagePanel, (533 - stagePanel.getWidth()) / 2, (320 - stagePanel.getHeight()) / 2);

        int spaceX = (533 - selectedPlate.getWidth() * 4) / 5;
        int spaceY = (stagePanel.getHeight() - selectedPlate.getHeight() * 3) / 4;

        for (int i = 0; i < 12; i++) {
            if (stageIndex == i) {
                DrawUtils.drawBitmap(canvas, selectedPlate, spaceX + (selectedPlate.getWidth() + spaceX) * (stageIndex % 4),
                        (320 - stagePanel.getHeight()) / 2 + spaceY + (selectedPlate.getHeight() + spaceY) * (stageIndex / 4));
            } else {
                DrawUtils.drawBitmap(canvas, unlockedLevel < i ? lockedPlate : unlockedPlate, spaceX + (selectedPlate.getWidth() + spaceX) * (i % 4),
                        (320 - stagePanel.getHeight()) / 2 + spaceY + (selectedPlate.getHeight() + spaceY) * (i / 4));
            }
        }

        int labelGap = (selectedPlate.getWidth() - font.tileWidth(0) * 2 - barHorizontal1.getWidth()) / 4;
        int digitOffsetY = (selectedPlate.getHeight() - font.tileHeight(0)) / 2;
        int barOffsetY = (selectedPlate.getHeight() - barHorizontal1.getHeight()) / 2;

        for (int i = 0; i < 12; i++) {
            // The label reads row then column, so cell 6 shows "2", a bar, and "3".
            DrawUtils.drawDigits(canvas, unlockedLevel < i ? lockedStageDigitFont : stageDigitFont, "" + (i / 4 + 1), spaceX + (selectedPlate.getWidth() + spaceX) * (i % 4) + labelGap,
                    (320 - stagePanel.getHeight()) / 2 + spaceY + (selectedPlate.getHeight() + spaceY) * (i / 4) + digitOffsetY);
            DrawUtils.drawBitmap(canvas, unlockedLevel < i ? barHorizontal3 : barHorizontal2, spaceX + (selectedPlate.getWidth() + spaceX) * (i % 4) + labelGap + (font.tileWidth(0) + labelGap),
                    (320 - stagePanel.getHeight()) / 2 + spaceY + (selectedPlate.getHeight() + spaceY) * (i / 4) + barOffsetY);
            DrawUtils.drawDigits(canvas, unlockedLevel < i ? lockedStageDigitFont : stageDigitFont, "" + (i % 4 + 1), spaceX + (selectedPlate.getWidth() + spaceX) * (i % 4) + labelGap + (font.tileWidth(0) + labelGap) + (barHorizontal1.getWidth() + labelGap),
                    (320 - stagePanel.getHeight()) / 2 + spaceY + (selectedPlate.getHeight() + spaceY) * (i / 4) + digitOffsetY);
        }

        for (int i = 0; i < 12; i++) {
            if (unlockedLevel < i) {
                DrawUtils.drawBitmap(canvas, lockIcon, spaceX + (selectedPlate.getWidth() + spaceX) * (i % 4) + (selectedPlate.getWidth() - lockIcon.getWidth()),
                        (320 - stagePanel.getHeight()) / 2 + spaceY + (selectedPlate.getHeight() + spaceY) * (i / 4) + (selectedPlate.getHeight() - lockIcon.getHeight()));
            } else if (i % 4 == 3) {
                DrawUtils.drawBitmap(canvas, bossIcon, spaceX + (selectedPlate.getWidth() + spaceX) * (i % 4) + labelGap + (font.tileWidth(0) * 2 + labelGap) + (barHorizontal1.getWidth() + labelGap),
                        (320 - stagePanel.getHeight()) / 2 + spaceY + (selectedPlate.getHeight() + spaceY) * (i / 4) + (selectedPlate.getHeight() - bossIcon.getHeight()));
            }
        }

        // Centres the blinking icon in a 60-pixel strip at the bottom left. It shows the alternate
        // bitmap on one frame in every ten of DrawUtils.frameCounter.
        int shopIconOffsetX = (60 - shopIcon.getWidth()) / 2;

        DrawUtils.drawBitmapAligned(canvas, shopBase, -(shopBase.getWidth() - 60), 320 - shopBase.getHeight() - 2,
                2);

        DrawUtils.drawBitmap(canvas, (DrawUtils.frameCounter % 10 == 0) ? shopIconAlt : shopIcon, shopIconOffsetX, 320 - shopIcon.getHeight() - 2);

        //底部文字
        softKeyTiles.drawTile(canvas, 1, 533 - softKeyTiles.tileWidth(0), 320 - softKeyTiles.tileHeight(0));
    }

    /**
     * Does nothing while currentScreenIndex is 8. Each unit counts down rawBytes[4]; when the
     * count passes zero it is reloaded to 20 and the unit acts. When resolveAttack returns true,
     * types 2 to 4 pick attack animation 8 for rolls up to 65, types 5 and 6 up to 70, and type 7
     * up to 80; otherwise they pick animation 1.
     */
    private final void runEnemyAi(Sprite unit) {
        if (GameView.currentScreenIndex == 8) {
            return;
        }


        if (unit.rawBytes[4]-- <= 0) {
            unit.rawBytes[4] = (byte) (this.aiLevel == 0 ? 20 + this.aiLevel : 20);

            switch (unit.spriteType) {

                case 2:
                case 3:
                case 4:
                    if (this.resolveAttack(unit, (byte) 0, 0)) {
                        if (DrawUtils.randomInRange(0, 100) <= 65) {
                            this.enterState(unit, 8, 0, 0);
                        } else {
                            this.enterState(unit, 1, 0, 0);
                        }
                    }
                    break;

                case 5:
                case 6:
                    if (this.resolveAttack(unit, (byte) 0, 0)) {
                        if (DrawUtils.randomInRange(0, 100) <= 70) {
                            this.enterState(unit, 8, 0, 0);
                        } else {
                            this.enterState(unit, 1, 0, 0);
                        }
                    }
                    break;
                case 7:
                    if (this.resolveAttack(unit, (byte) 0, 0)) {
                        if (DrawUtils.randomInRange(0, 100) <= 80) {
                            this.enterState(unit, 8, 0, 0);
                        } else {
                            this.enterState(unit, 1, 0, 0);
                        }
                    }
                    break;


            }
        }
    }

    /**
     * A unit is hidden once it is marginX pixels beyond the view horizontally or 60 beyond it
     * vertically.
     */
    private static void updateOffscreenFlag(Sprite unit, int marginX) {
        unit.visible = !isOutOfBounds(unit, marginX, 60);
    }

    /**
     * Turns the player to face the sign of leftRight and reports whether a turn happened;
     * leftRight 0 never turns the player.
     */
    private final boolean turnPlayerToward(int leftRight) {
        boolean didTurn = false;
        if (((player != null && player.mirrorFlag == 0 && leftRight < 0)) || (player.mirrorFlag == 1 && leftRight > 0)) {
            player.toggleMirror();
            didTurn = true;
        }
        return didTurn;
    }

    /**
     * The comparisons include equality, so a sprite exactly on a margin line counts as out of
     * bounds.
     */
    private static boolean isOutOfBounds(Sprite unit, int marginX, int marginY) {
        return unit.posX >= TileMap.cameraX + TileMap.viewWidth + marginX || unit.posX <= TileMap.cameraX - marginX || unit.posY <= TileMap.cameraY - marginY || unit.posY >= TileMap.cameraY + TileMap.viewHeight + marginY;
    }

    /**
     * Draws the volume settings screen on black. The panel frame depends on
     * FrameWork.currentVolume: 0 gives frame 0, 1 to 2 give frame 1, 3 to 4 give frame 2 and 5
     * gives frame 3; any other value draws no panel.
     */
    private void drawVolumeSettings(Canvas canvas) {

        DrawUtils.fillScreen(canvas, Color.BLACK);
        DrawUtils.setTextSize(15);

        DrawUtils.drawBitmap(canvas, panelBack, (533 - panelBack.getWidth()) / 2, (320 - panelBack.getHeight()) / 2);

        softKeyTiles.drawTile(canvas, 1, 533 - softKeyTiles.tileWidth(0), 320 - softKeyTiles.tileHeight(0));

        if (soundIcon != null) {
            if (FrameWork.currentVolume == 0) {
                soundIcon.drawTileClip(canvas, 0, 0, 0 + soundIcon.tileHeight(0), 533, 320, 17);
            } else if (FrameWork.currentVolume > 0 && FrameWork.currentVolume <= 2) {
                soundIcon.drawTileClip(canvas, 1, 0, 0 + soundIcon.tileHeight(0), 533, 320, 17);
            } else if (FrameWork.currentVolume >= 3 && FrameWork.currentVolume <= 4) {
                soundIcon.drawTileClip(canvas, 2, 0, 0 + soundIcon.tileHeight(0), 533, 320, 17);
            } else if (FrameWork.currentVolume == 5) {
                soundIcon.drawTileClip(canvas, 3, 0, 0 + soundIcon.tileHeight(0), 533, 320, 17);
            }
        }
        if (volumeButtons == null) {
            return;
        } else {
            int w = volumeButtons.tileWidth(0), h = volumeButtons.tileHeight(0);
            volumeButtons.drawTileClip(canvas, DrawUtils.hasFlag(pressedVolumeButton, 1) ? 2 : 0, 20, 160, w, h, 3);
            volumeButtons.drawTileClip(canvas, DrawUtils.hasFlag(pressedVolumeButton, 2) ? 3 : 1, 533 - 20 - w, 160, w, h, 3);
            if (volumeBar != null) {
                // Draws one strip segment per volume level from the top down, 40 pixels apart from
                // x 166; volume 3 draws segments 2, 1 and 0 at 246, 206 and 166.
                for (int i = FrameWork.currentVolume; --i >= 0; ) {
                    volumeBar.drawTileClip(canvas, i, i * 40 + 166, 160 + (h >> 1) - (20 >> 1), 200, volumeBar.tileHeight(0), 20);
                }
            }
        }
    }


    /**
     * Only type 46 units are handled. When animation 0 ends, chapterSprite switches to animation
     * 1, and when animation 2 ends it switches to 3. When animation 1 or 3 reaches its last frame,
     * pending index 16 is set. The unit advances one frame per call.
     */
    private static void updateChapterSprite(Sprite unit) {
        switch (unit.spriteType) {
            case 46:

                chapterSprite.setPosition(266, 160);

                if (unit.animIndex == 0 && unit.seqPos == unit.sequenceLength() - 1) {
                    chapterSprite.setAnimation(1);
                }


                if (unit.animIndex == 2 && unit.seqPos == unit.sequenceLength() - 1) {
                    chapterSprite.setAnimation(3);
                }

                if (unit.animIndex == 1 || unit.animIndex == 3) {
                    if (unit.seqPos == unit.sequenceLength() - 1) {
                        GameView.setPendingScreen(16);
                    }
                }
                unit.advance();


                break;
        }
    }

    /**
     * Draws a black band at y 156 whose height is the text size plus 12, with the text centred in
     * it.
     */
    private static void drawMessage(Canvas canvas) {
        if (messageTimer > 0) {
            DrawUtils.setTextSize(16);

            DrawUtils.fillRect(canvas, 0, 156, 533, DrawUtils.textSize + 12, Color.BLACK);
            DrawUtils.drawAlignedOutlinedText(canvas, messageText, -1, -1, 0, 320 / 2 + DrawUtils.textSize, 533, 320, 0, 17);

        }
    }

    /**
     * Runs only once layer 5 is empty and stageAdvancePending is set. unlockedLevel is compared before it is incremented,
     * so a value of 17 becomes 18, is reset to 0 and sets pending index 7; lower values set
     * pending index 4. The result is saved either way.
     */
    private final void advanceStageProgress() {
        if (SpriteLayers.layers[5].length <= 0 && stageAdvancePending) {
            if (unlockedLevel++ >= 17) {
                GameView.setPendingScreen(7);
                unlockedLevel = 0;
                stageAdvancePending = false;
            } else {
                GameView.setPendingScreen(4);
                stageAdvancePending = false;
            }
            GameView.setSaveInt(1, unlockedLevel);
            stageAdvancePending = false;
        }
    }

    private static void scanLayerSix() {
        int length = SpriteLayers.layers[6].length;
        while (--length >= 0) {
            int type = SpriteLayers.layers[6][length].spriteType;
        }
    }

    /**
     * Iterates backwards so removeAt(9, i) cannot skip an entry. Each listed effect plays until
     * nextFrame returns true and is then removed.
     */
    private final void updateEffects() {
        for (int i = SpriteLayers.layers[9].length - 1; i >= 0; i--) {
            Sprite effectSprite = SpriteLayers.layers[9][i];

            updateOffscreenFlag(effectSprite, 60);

            switch (effectSprite.spriteType) {
                case 36:
                case 37:
                case 38:
                case 39:
                case 40:
                case 42:
                case 43:

                    // Effect 43 moves the player one unit against its facing on every frame the
                    // effect lives.
                    if (effectSprite.spriteType == 43) {
                        player.stepX = player.mirrorFlag == 0 ? -1 : 1;
                        effectSprite.stepY = 0;
                        keepOnScreen(player, player.stepX);
                    }

                    if (effectSprite.nextFrame()) {
                        this.spriteLayers.removeAt(9, i);
                    }

                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Type 41 projectiles move 15 per frame in their facing direction and test layer 5 with state
     * 5 and difficulty-scaled power. Each is removed on the last frame of its sequence, and
     * moveByStep still runs once on the removed sprite through the local reference.
     */
    private final void updateChargingUnits() {
        int length = SpriteLayers.layers[4].length;

        for (int k = length - 1; k >= 0; k--) {
            Sprite unit = SpriteLayers.layers[4][k];
            switch (unit.spriteType) {
                case 41:
                {
                    unit.stepX = unit.mirrorFlag == 0 ? 15 : -15;

                    this.resolveAttacks(unit, 5, (byte) 5, (playerLevel * 4 + 10) * 2);

                    unit.advance();
                    if (unit.seqPos == unit.sequenceLength() - 1) {
                        //摧毁
                        this.spriteLayers.remove(4, unit);
                    }
                }
                break;
            }

            unit.moveByStep();
        }
    }

    private static void scanLayerEight() {
        for (int i = SpriteLayers.layers[8].length - 1; i >= 0; i--) {
            Sprite[][] layers = SpriteLayers.layers;
        }
    }

    private final void handleConfirmTap() {
        // A matching key press, or a held touch inside the overlay rectangle, sets pending index 6
        // and plays sound 14.
        if (GameView.hasPressed(262176) || (GameView.hasHeld(134217728) && GameView.isTapInRect(this.overlayX, this.overlayY, this.overlayWidth, this.overlayHeight, false))) {
            GameView.setPendingScreen(6);
            FrameWork.playEffect(soundPaths[14]);
        }
    }

    /**
     * Acts only once the current line has finished. After the last line of the group, stageIndex
     * values of 0, 5 or 10 are bumped and set pending index 4, and any other value sets pending
     * screen 1. Otherwise the next line's text is loaded and dialogOffset is reset.
     */
    private final void advanceDialog() {
        if (this.dialogBox != null) {
            if (this.dialogBox.scrollStep()) {
                if (this.dialogLine >= this.dialogScript[dialogGroup].length - 1) {
                    if (this.stageIndex == 0 || this.stageIndex == 5 || this.stageIndex == 10) {
                        this.stageIndex += 1;
                        GameView.setPendingScreen(4);
                    } else {
                        GameView.setPendingScreen(1);
                    }

                } else {
                    this.dialogBox.setText(this.dialogScript[dialogGroup][++this.dialogLine][1]);
                    dialogOffset = 0;
                }
            }
        }
    }

    /**
     * Releases this class's references to the battle images; they must be assigned again before
     * battle drawing resumes.
     */
    private static void clearBattleImages() {
        speakerLeft = null;
        speakerRight1 = null;
        speakerRight2 = null;
        speakerRight3 = null;
        dialogFrameLeft = null;
        dialogFrameRight = null;
        dialogFrameMiddle = null;
    }

    private static void tickMessage() {
        if (messageTimer > 0) {
            messageTimer--;
        }
    }

    /**
     * Releases the volume page assets. drawVolumeSettings then skips the null panel and icons but still dereferences
     * panelBack and softKeyTiles.
     */
    private static void clearVolumeImages() {
        panelBack = null;
        soundIcon = null;
        softKeyTiles = null;
        volumeButtons = null;
        volumeBar = null;
        System.out.println("清空帮助2");
    }

    /**
     * Releases the story images; drawStageSelect still reads backdrop, so it must be reloaded
     * before that screen is drawn.
     */
    private static void clearStoryImages() {
        backdrop = null;
        storyPage1 = null;
        storyPage2 = null;
        storyPage3 = null;

        continueButton = null;
        skipButton = null;
        System.out.println("清空Story");
    }

    /*
     * Renders every screen of the game onto a 533x320 logical canvas, choosing what to paint from
     * GameView.currentScreenIndex. The battle family of screens (1, 3, 8, 13, 17) shares one base pass
     * of background, sprites, map and HUD, and then adds its own pause, cutscene-dialog or menu layer
     * on top. Almost all images live in static fields shared by every instance; the clear helpers null
     * out one group at a time. Several of those groups share fields with other screens, so a screen's
     * images must be assigned again before it is drawn. draw also advances the combo and pulse timers
     * and clears buttonFlags, so input must set the flags before each frame is drawn.
     */

    /**
     * Nulls the title-screen references. backdrop is shared with screens 10, 14 and 16, so it must
     * be assigned again before any of them is drawn.
     */
    private static void clearTitleImages()
    {
        backdrop = null;
        overlayX_bitmap = null;
        bossIcon = null;
        shopBase = null;
        shopIcon = null;
        shopIconAlt = null;
        shopSprite = null;
        shopSpriteAlt = null;
        stagePanel = null;
        lockIcon = null;
        barHorizontal1 = null;
        barHorizontal2 = null;
        barHorizontal3 = null;
        selectedPlate = null;
        lockedPlate = null;
        unlockedPlate = null;
        font = null;
        stageDigitFont = null;
        lockedStageDigitFont = null;
        System.out.println("清空Title");
    }


    /**
     * Also clears backdrop and softKeyTiles. Screen 19 draws softKeyTiles without a null check, so
     * softKeyTiles must be set again before that screen is shown.
     */
    private static void clearShopImages()
    {
        backdrop = null;
        shopBack = null;
        purchasePanel = null;
        hpItemButton = null;
        hpItemButtonSelected = null;
        mpItemButton = null;
        mpItemButtonSelected = null;
        shopSlotMain = null;
        shopSlotSide = null;
        shopSlotExtra = null;
        confirmButton = null;
        cancelButton = null;
        leftButton = null;
        rightButton = null;
        hpPotionTitle = null;
        mpPotionTitle = null;
        softKeyTiles = null;

        System.out.println("清空Shop");
    }

    /**
     * menuBack and menuSoftKeyTiles are shared with the pause and screen-17 menus, which draw them
     * unchecked.
     */
    private static void clearListImages()
    {
        menuBack = null;
        smsButton0 = null;
        smsButton1 = null;
        smsButton2 = null;
        smsButton3 = null;
        menuSoftKeyTiles = null;
    }

    /**
     * Clears menuBack and menuSoftKeyTiles too, which the screen-13 list also needs.
     */
    private static void clearMidmenuImages()
    {
        menuBack = null;
        settingsButton = null;
        settingsButtonSelected = null;
        helpButton = null;
        helpButtonSelected = null;
        shopButton = null;
        shopButtonSelected = null;
        mainMenuButton = null;
        mainMenuButtonSelected = null;
        menuSoftKeyTiles = null;
        System.out.println("清空Midmenu");
    }

    /**
     * softKeyTiles is shared with the shop screen, which draws it unchecked.
     */
    private static void clearMidHelpImages()
    {
        aboutCover = null;
        infoBackAlt = null;
        softKeyTiles = null;
        System.out.println("清空MidHelp");
    }


    /**
     * Screen 15 checks both fields for null, so after this call it simply draws nothing.
     */
    private static void clearChapterImages()
    {
        chapterBack = null;
        chapterSprite = null;
        System.out.println("清空zhangjie");
    }


    /**
     * Records pending index 12 in GameView before starting the billing flow. The callback object
     * holds this screen so it can act on it when billing ends.
     */
    private void requestPayment()
    {
        GameView.setPendingScreen(12);
        GameInterface.doBilling(DrawUtils.activity, true, false, "000", new BillingCallback(this));
    }


    /**
     * Draws one frame. Battle screens paint back to front: background, sprites, map, HUD or
     * overlay, then the top frame. The remaining cases are independent full-screen pages.
     */
    @Override
    public final void draw(Canvas canvas)
    {
        switch(GameView.currentScreenIndex)
        {
            // These five screens share the battle scene; each one adds its own layer further down.
            case 1:
            case 3:
            case 8:
            case 13:
            case 17:

                // Called before any drawing, so its effect on the canvas applies to the
                // background, sprites and map alike.
                stageMap.applyShake(canvas);

                if(stageIndex<8){
                    // 背景随镜头横向滚动
                    int backgroundX=(-TileMap.cameraX)*(backgroundImage.getWidth()-533)/(stageMap.mapPixelWidth-533);
                    DrawUtils.drawBitmap(canvas,backgroundImage,backgroundX,0);
                }else{
                    // A background wider than 533 gets a negative x here, so equal amounts are
                    // cropped on each side.
                    DrawUtils.drawBitmap(canvas,backgroundImage,(533-backgroundImage.getWidth())/2,0);
                }

                if (null != sprites)
                {
                    // 按kind排序后从后往前绘制
                    for (int k = 0; k < sprites.length - 1; k++)
                    {
                        for (int j = k + 1; j < sprites.length; j++)
                        {
                            if(sprites[k].kind<sprites[j].kind) {
                                Sprite temp = sprites[k];
                                sprites[k] = sprites[j];
                                sprites[j] = temp;
                            }
                        }
                    }

                    // Paints from the last index down to 0, so lower indices end up on top.
                    int spriteIndex=sprites.length;
                    while(--spriteIndex>=0)
                    {
                        sprites[spriteIndex].draw(canvas);
                    }
                }
                // The map is drawn after the sprites, so map tiles cover them.
                this.stageMap.drawMap(canvas);

                // Pause screen: shows only the centered menu back and overlay, with no HUD or
                // buttons.
                if(3==GameView.currentScreenIndex)
                {
                    DrawUtils.drawBitmap(canvas,menuBack,(533-menuBack.getWidth())/2,(320-menuBack.getHeight())/2);
                    DrawUtils.drawBitmap(canvas,gameOverImage,(533-gameOverImage.getWidth())/2,(320-gameOverImage.getHeight())/2);
                }else{
                    // The HUD needs both the bar tiles and a player; without them only the buttons
                    // and counters are drawn.
                    if(frameImages!=null && player!=null)
                    {
                        frameImages.drawTileClip(canvas,2,0,0,533,320,20);
                        DrawUtils.drawBitmap(canvas, levelIcon, 52, 0);
                        DrawUtils.drawDigits(canvas, levelFont, playerLevel+"", levelIcon.getWidth()+52+2, (levelIcon.getHeight() - levelFont.tileHeight(0)) / 2);
                        // Bar length is value*fullWidth/max, multiplied first to keep precision.
                        // For example, intBuf[0]=30, a tile 100 wide and heroMaxHp=120 give 25
                        // pixels.
                        int healthBarWidth=(player.intBuf[0]*frameImages.tileWidth(0))/heroMaxHp;
                        DrawUtils.tileBitmap(canvas, frameImages.tiles[0], 52, 19,healthBarWidth,frameImages.tileHeight(0));
                        DrawUtils.tileBitmap(canvas, frameImages.tiles[1], 52, 31,(player.intBuf[1]*frameImages.tileWidth(1))/heroMaxMp,frameImages.tileHeight(1));
                        DrawUtils.drawBitmap(canvas,goldIcon,(533-goldIcon.getWidth())/2,2);
                        if(gold<0)
                        {
                            gold=0;
                        }
                        // The digits start 38 pixels right of the centered gold icon's left edge
                        // and are vertically centered on it.
                        DrawUtils.drawDigits(canvas,goldFont,gold+"",(533-goldIcon.getWidth())/2+38,(goldIcon.getHeight()-goldFont.tileHeight(0))/2+2);
                    }
                    DrawUtils.clipToScreen(canvas);
                    if(dpadTiles!=null)
                    {
                        // Base tile 1 is drawn first; tile 0 goes over it, shifted by the pressed
                        // offsets.
                        dpadTiles.drawTileClip(canvas,1,dpadX,dpadY,dpadWidth,dpadHeight,3);
                        dpadTiles.drawTileClip(canvas,0,dpadOffsetX+dpadX,dpadOffsetY+dpadY,dpadWidth,dpadHeight,3);
                    }

                    // Keys run right to left from the bottom-right corner with a 5-pixel margin,
                    // each shifted by killKey2's width plus 10. With key1 60 wide and key2 50
                    // wide, keys 1 to 3 start at x 468, 408 and 348. Keys 2 to 4 are vertically
                    // centered on key1's height.
                    if((buttonFlags&64)!=0){
                        DrawUtils.drawBitmap(canvas,killKeyAlt1Image,533-killKey1Image.getWidth()-5,320-killKey1Image.getHeight()-5);
                    }else{
                        DrawUtils.drawBitmap(canvas,killKey1Image,533-killKey1Image.getWidth()-5,320-killKey1Image.getHeight()-5);
                    }

                    if((buttonFlags&32)!=0){
                        DrawUtils.drawBitmap(canvas,killKeyAlt2Image,533-killKey1Image.getWidth()-5-killKey2Image.getWidth()-10,320-killKey1Image.getHeight()-5+(killKey1Image.getHeight()-killKey2Image.getHeight())/2);
                    }else{
                        DrawUtils.drawBitmap(canvas,killKey2Image,533-killKey1Image.getWidth()-5-killKey2Image.getWidth()-10,320-killKey1Image.getHeight()-5+(killKey1Image.getHeight()-killKey2Image.getHeight())/2);
                    }
                    if((buttonFlags&16)!=0){
                        DrawUtils.drawBitmap(canvas,killKeyAlt3Image,533-killKey1Image.getWidth()-5-(killKey2Image.getWidth()+10)*2,320-killKey1Image.getHeight()-5+(killKey1Image.getHeight()-killKey3Image.getHeight())/2);
                    }else{
                        DrawUtils.drawBitmap(canvas,killKey3Image,533-killKey1Image.getWidth()-5-(killKey2Image.getWidth()+10)*2,320-killKey1Image.getHeight()-5+(killKey1Image.getHeight()-killKey3Image.getHeight())/2);
                    }
                    if((buttonFlags&1024)!=0){
                        DrawUtils.drawBitmap(canvas,killKeyAlt4Image,533-killKey1Image.getWidth()-5-(killKey2Image.getWidth()+10)*3,320-killKey1Image.getHeight()-5+(killKey1Image.getHeight()-killKey3Image.getHeight())/2);
                    }else{
                        DrawUtils.drawBitmap(canvas,killKey4Image,533-killKey1Image.getWidth()-5-(killKey2Image.getWidth()+10)*3,320-killKey1Image.getHeight()-5+(killKey1Image.getHeight()-killKey3Image.getHeight())/2);
                    }

                    // Item slots stack above the key row: the lower slot sits 20 pixels above it
                    // and the upper one 10 pixels higher. Both icons are centered using
                    // mpPotionIcon's size.
                    DrawUtils.drawBitmap(canvas,itemSlotImage,533-itemSlotImage.getWidth()-5,320-killKey1Image.getHeight()-5-20-itemSlotImage.getHeight());
                    DrawUtils.drawBitmap(canvas,mpPotionIcon,533-itemSlotImage.getWidth()-5+(itemSlotImage.getWidth()-mpPotionIcon.getWidth())/2,
                    320-killKey1Image.getHeight()-5-20-itemSlotImage.getHeight()+(itemSlotImage.getHeight()-mpPotionIcon.getHeight())/2);
                    if(mpPotionCount<0)
                    {
                        mpPotionCount=0;
                    }
                    // The count starts at the slot's horizontal center, and its bottom edge is
                    // flush with the slot's bottom.
                    DrawUtils.drawDigits(canvas,countFont,mpPotionCount+"",533-itemSlotImage.getWidth()-5+(itemSlotImage.getWidth())/2,320-killKey1Image.getHeight()-5-20-countFont.tileHeight(0));

                    DrawUtils.drawBitmap(canvas,itemSlotImage,533-itemSlotImage.getWidth()-5,320-killKey1Image.getHeight()-5-20-itemSlotImage.getHeight()-10-itemSlotImage.getHeight());
                    DrawUtils.drawBitmap(canvas,hpPotionIcon,533-itemSlotImage.getWidth()-5+(itemSlotImage.getWidth()-mpPotionIcon.getWidth())/2,
                    320-killKey1Image.getHeight()-5-20-itemSlotImage.getHeight()-10-itemSlotImage.getHeight()+(itemSlotImage.getHeight()-mpPotionIcon.getHeight())/2);
                    if(potionCount<0)
                    {
                        potionCount=0;
                    }
                    DrawUtils.drawDigits(canvas,countFont,potionCount+"",533-itemSlotImage.getWidth()-5+(itemSlotImage.getWidth())/2,320-killKey1Image.getHeight()-5-20-itemSlotImage.getHeight()-10-countFont.tileHeight(0));

                    // The combo icon is placed so that three digit widths fit between it and the
                    // right margin.
                    if(comboValue>0)
                    {
                        DrawUtils.drawBitmap(canvas,comboIcon,533-comboIcon.getWidth()-5-comboFont.tileWidth(0)*3,50);
                        DrawUtils.drawDigits(canvas,comboFont,comboValue+"",528-comboFont.tileWidth(0)*3,(comboIcon.getHeight()-comboFont.tileHeight(0))/2+50);
                    }
                    // Timers advance only while the HUD branch runs, so pause (screen 3) freezes
                    // them.
                    comboTimer++;
                    if(comboTimer>50)
                    {
                        comboValue=0;
                    }

                    pulseTimer++;
                    if(pulseTimer%2==0)
                    {
                        pulseCount++;
                    }
                    if(pulseTimer>150)
                    {
                        wavesCleared=false;
                    }

                    // Cleared here so a pressed key shows for one frame unless its flag is set
                    // again.
                    buttonFlags=0;
                }

                if(8==GameView.currentScreenIndex && dialogBox!=null) //仅仅在剧情过场对话中显示
                {
                    // An empty speaker code skips both the portrait and the offset growth.
                    if(!dialogScript[dialogGroup][dialogLine][0].equals(""))
                    {
                        if(dialogScript[dialogGroup][dialogLine][0].equals("0"))
                        {
                            if(speakerLeft!=null)
                            {
                                // The left portrait enters from off-screen at x = offset - width
                                // until that reaches 0. With width 200, offset 75 gives -125; from
                                // offset 200 onward it stays at 0.
                                if(-speakerLeft.getWidth()+dialogOffset<0)
                                {
                                    DrawUtils.drawBitmapAligned(canvas,speakerLeft,-speakerLeft.getWidth()+dialogOffset,(235-speakerLeft.getHeight()),2);
                                }else{
                                    DrawUtils.drawBitmapAligned(canvas,speakerLeft,0,(235-speakerLeft.getHeight()),2);
                                }
                            }
                        }else if(dialogScript[dialogGroup][dialogLine][0].equals("1")){
                            if(speakerRight1!=null)
                            {
                                // A right portrait enters at x = 533 - offset until it reaches 533
                                // - width. With width 180, offset 100 gives 433; from offset 180
                                // onward it stays at 353.
                                if(533-dialogOffset>533-speakerRight1.getWidth())
                                {
                                    DrawUtils.drawBitmapAligned(canvas,speakerRight1,533-dialogOffset,(235-speakerRight1.getHeight()),0);
                                }else{
                                    DrawUtils.drawBitmapAligned(canvas,speakerRight1,533-speakerRight1.getWidth(),(235-speakerRight1.getHeight()),0);
                                }
                            }
                        }else if(dialogScript[dialogGroup][dialogLine][0].equals("2")){
                            if(speakerRight2!=null)
                            {
                                if (533-dialogOffset>533-speakerRight2.getWidth())
                                {
                                    DrawUtils.drawBitmapAligned(canvas,speakerRight2,533-dialogOffset,(235-speakerRight2.getHeight()),0);
                                }else{
                                    DrawUtils.drawBitmapAligned(canvas,speakerRight2,533-speakerRight2.getWidth(),(235-speakerRight2.getHeight()),0);
                                }
                            }
                        }else if(dialogScript[dialogGroup][dialogLine][0].equals("3")){
                            if(speakerRight3!=null)
                            {
                                if (533-dialogOffset>533-speakerRight3.getWidth())
                                {
                                    DrawUtils.drawBitmapAligned(canvas,speakerRight3,533-dialogOffset,(235-speakerRight3.getHeight()),0);
                                }else{
                                    DrawUtils.drawBitmapAligned(canvas,speakerRight3,533-speakerRight3.getWidth(),(235-speakerRight3.getHeight()),0);
                                }
                            }
                        }
                        // Never reset in this method, so the next slide-in depends on the offset
                        // being set back to 0 before it.
                        dialogOffset+=25;
                    }

                    if(dialogFrameLeft!=null)
                    {
                        DrawUtils.drawBitmap(canvas,dialogFrameLeft,3,320-dialogFrameLeft.getHeight()-2);
                        // The middle strip fills 533 minus twice the right cap's width minus 6.
                        // The left cap's width is not used here.
                        DrawUtils.tileBitmap(canvas,dialogFrameMiddle,dialogFrameLeft.getWidth()+3,320-dialogFrameMiddle.getHeight()-2,533-dialogFrameRight.getWidth()*2-6,dialogFrameMiddle.getHeight());
                        DrawUtils.drawBitmap(canvas,dialogFrameRight,533-dialogFrameRight.getWidth()-3,320-dialogFrameRight.getHeight()-2);
                    }

                    // The text is drawn last so it sits above the frame.
                    dialogBox.draw(canvas,30,248);
                }

                if(17==GameView.currentScreenIndex)
                {
                    DrawUtils.drawBitmap(canvas,menuBack,(533-menuBack.getWidth())/2,(320-menuBack.getHeight())/2);
                    // Each row's y is menuTop + menuGap + (menuItemA height + menuGap) * row;
                    // every row uses menuItemA's height.
                    DrawUtils.drawBitmap(canvas,menuIndex==0?settingsButtonSelected:settingsButton,(533-settingsButton.getWidth())/2,menuTop+menuGap);
                    DrawUtils.drawBitmap(canvas,menuIndex==1?helpButtonSelected:helpButton,(533-helpButton.getWidth())/2,menuTop+menuGap+(settingsButton.getHeight()+menuGap));
                    DrawUtils.drawBitmap(canvas,menuIndex==2?shopButtonSelected:shopButton,(533-shopButton.getWidth())/2,menuTop+menuGap+(settingsButton.getHeight()+menuGap)*2);
                    DrawUtils.drawBitmap(canvas,menuIndex==3?mainMenuButtonSelected:mainMenuButton,(533-mainMenuButton.getWidth())/2,menuTop+menuGap+(settingsButton.getHeight()+menuGap)*3);

                    // Tile 1 sits 3 pixels inside the bottom-right corner of the centered menu
                    // back.
                    menuSoftKeyTiles.drawTile(canvas,1,(533-menuBack.getWidth())/2+menuBack.getWidth()-menuSoftKeyTiles.tileWidth(0)-3,(320-menuBack.getHeight())/2+menuBack.getHeight()-menuSoftKeyTiles.tileHeight(0)-3);
                }

                if(13==GameView.currentScreenIndex)
                {
                    DrawUtils.drawBitmap(canvas,menuBack,(533-menuBack.getWidth())/2,(320-menuBack.getHeight())/2);
                    // List rows use the stored smsWidth and smsHeight rather than the
                    // bitmaps' own sizes.
                    DrawUtils.drawBitmap(canvas,smsButton0,(533-smsWidth)/2,smsTop+smsGap);
                    DrawUtils.drawBitmap(canvas,smsButton1,(533-smsWidth)/2,smsTop+smsGap+(smsHeight+smsGap));
                    DrawUtils.drawBitmap(canvas,smsButton2,(533-smsWidth)/2,smsTop+smsGap+(smsHeight+smsGap)*2);
                    DrawUtils.drawBitmap(canvas,smsButton3,(533-smsWidth)/2,smsTop+smsGap+(smsHeight+smsGap)*3);

                    menuSoftKeyTiles.drawTile(canvas,1,(533-menuBack.getWidth())/2+menuBack.getWidth()-menuSoftKeyTiles.tileWidth(0)-3,(320-menuBack.getHeight())/2+menuBack.getHeight()-menuSoftKeyTiles.tileHeight(0)-3);

                    drawMessage(canvas);
                }
                // Drawn after every battle variant, so it covers all of them.
                if(mainBackDisplay!=null)
                {
                    mainBackDisplay.drawTileClip(canvas,0,0,10,533,320,24);
                }

                break;
            case 6:
                drawStageSelect(canvas);
                drawMessage(canvas);
                break;
            case 7://  游戏初始界面
                // Any exception thrown while drawing the title is swallowed, leaving a partial
                // frame.
                try{
                    if(endingBackground!=null)
                    {
                        endingBackground.drawTile(canvas,0,(533-endingBackground.tileWidth(0))/2,(320-endingBackground.tileHeight(0))/2);
                    }
                    if(endingTextBox!=null)
                    {
                        endingTextBox.draw(canvas,20,60);
                    }
                }catch(Exception ex){
                }
                break;
            case 10:
                DrawUtils.drawBitmap(canvas, backdrop, (533-backdrop.getWidth())/2, (320-backdrop.getHeight())/2);
                DrawUtils.drawBitmap(canvas, congratsImage, (533-congratsImage.getWidth())/2, (320-congratsImage.getHeight())/2);
                break;
            case 11:     // 是否退出 "是""否"
                // Dims the scene with translucent black. The text size set here also changes
                // DrawUtils.textSize, which the y of the two answers reads.
                DrawUtils.fillScreen(canvas, 0xA0000000);
                DrawUtils.setTextSize(32);  //设置绘制字符的大小
                DrawUtils.drawAlignedOutlinedText(canvas, "是否退出", 0xFFFF0000, 0xFFFFFFFF,0,0, 533, 320,170, 3);
                DrawUtils.drawAlignedOutlinedText(canvas, "是", 0xFFFF0000, 0xFFFFFFFF, 8,(320-DrawUtils.textSize)-4, 533,  320,170,20);
                // "否" is right-aligned 8 pixels from the edge using its measured width; "是" sits 8
                // pixels from the left.
                DrawUtils.drawAlignedOutlinedText(canvas, "否", 0xFFFF0000, 0xFFFFFFFF, (533-DrawUtils.measureText("否"))-8,(320-DrawUtils.textSize)-4, 533,  320,170,20);
                break;
            case 14://   商店界面
                DrawUtils.drawBitmap(canvas, backdrop, (533-backdrop.getWidth())/2, (320-backdrop.getHeight())/2);
                DrawUtils.drawBitmap(canvas, shopBack, (533-shopBack.getWidth())/2, (320-shopBack.getHeight())/2);
                // The gold icon is flush with the right edge, and its digits begin 38 pixels right
                // of its left edge.
                DrawUtils.drawBitmap(canvas, goldIcon,(533-goldIcon.getWidth()),2);
                if(gold<0)
                {
                    gold=0;
                }
                DrawUtils.drawDigits(canvas,goldFont,gold+"",(533-goldIcon.getWidth())+38,(goldIcon.getHeight()-goldFont.tileHeight(0))/2+2);
                // selectedShopItem picks which of the two shop items shows its highlighted variant.
                DrawUtils.drawBitmap(canvas,selectedShopItem==0?hpItemButtonSelected:hpItemButton,shopItemX,shopItemY);
                DrawUtils.drawBitmap(canvas,selectedShopItem==1?mpItemButtonSelected:mpItemButton,shopItemX+shopItemWidth+shopItemGap,shopItemY);
                if(1==shopMode)
                {
                    int panelX=(533-purchasePanel.getWidth())/2;
                    int panelY=(320-purchasePanel.getHeight())/2;
                    // Leftover panel height is split into 5 equal gaps around the 4 rows. For a
                    // panel 250 high with rows of 40, 40, 30 and 40, each gap is 20.
                    int rowGap=(purchasePanel.getHeight()-hpPotionTitle.getHeight()-leftButton.getHeight()-goldIcon.getHeight()-confirmButton.getHeight())/5;
                    // Leftover width is split into 4 gaps around two arrows and a number two
                    // digits wide.
                    int colGap=(purchasePanel.getWidth()-leftButton.getWidth()*2-goldFont.tileWidth(0)*2)/4;
                    DrawUtils.drawBitmap(canvas,purchasePanel,(533-purchasePanel.getWidth())/2,(320-purchasePanel.getHeight())/2);
                    if(selectedShopItem==0){
                        DrawUtils.drawBitmap(canvas, hpPotionTitle, (533-hpPotionTitle.getWidth())/2, panelY+rowGap);
                    }else{
                        DrawUtils.drawBitmap(canvas, mpPotionTitle, (533-hpPotionTitle.getWidth())/2, panelY+rowGap);
                    }

                    DrawUtils.drawBitmap(canvas, leftButton, panelX+colGap, panelY+rowGap+hpPotionTitle.getHeight()+rowGap);
                    DrawUtils.drawDigits(canvas,goldFont,buyQuantity+"",panelX+colGap+leftButton.getWidth()+colGap,panelY+rowGap+hpPotionTitle.getHeight()+rowGap+(leftButton.getHeight()-goldFont.tileHeight(0))/2);
                    // The right arrow starts one gap after the space reserved for the two digits.
                    DrawUtils.drawBitmap(canvas, rightButton, colGap+(panelX+colGap+leftButton.getWidth()+colGap+goldFont.tileWidth(0)*2), panelY+rowGap+hpPotionTitle.getHeight()+rowGap);
                    DrawUtils.drawBitmap(canvas, goldIcon,(533-goldIcon.getWidth())/2, panelY+rowGap+hpPotionTitle.getHeight()+rowGap+rowGap+rightButton.getHeight());
                    // The shown cost is always 100 times the chosen quantity.
                    DrawUtils.drawDigits(canvas,goldFont,buyQuantity*100+"",(533-goldIcon.getWidth())/2+38,panelY+rowGap+hpPotionTitle.getHeight()+rowGap+rowGap+rightButton.getHeight()+(goldIcon.getHeight()-goldFont.tileHeight(0))/2);
                    // Confirm and cancel sit on the last row, 5 pixels in from the left and right
                    // panel edges.
                    DrawUtils.drawBitmap(canvas, confirmButton, panelX+5, panelY+rowGap+hpPotionTitle.getHeight()+rowGap+rowGap+rightButton.getHeight()+rowGap+goldIcon.getHeight());
                    DrawUtils.drawBitmap(canvas, cancelButton, panelX+purchasePanel.getWidth()-5-cancelButton.getWidth(), panelY+rowGap+hpPotionTitle.getHeight()+rowGap+rowGap+rightButton.getHeight()+rowGap+goldIcon.getHeight());
                }

                // Tile 1 is placed flush with the bottom-right corner, sized by tile 0's
                // dimensions.
                softKeyTiles.drawTile(canvas,1,(533-softKeyTiles.tileWidth(0)),(320-softKeyTiles.tileHeight(0)));
                drawMessage(canvas);
                break;
            case 15:
                if(chapterBack!=null){
                    DrawUtils.drawBitmap(canvas,chapterBack,(533-chapterBack.getWidth())/2,(320-chapterBack.getHeight())/2);
                }
                if(chapterSprite!=null){
                    chapterSprite.draw(canvas);
                }
                break;
            // backdrop, the three option bitmaps, continueButton and skipButton are drawn
            // unchecked.
            case 16:
                DrawUtils.drawBitmap(canvas, backdrop,(533-backdrop.getWidth())/2, (320-backdrop.getHeight())/2);
                if(storyPageIndex==0)
                {
                    DrawUtils.drawBitmap(canvas,storyPage1, (533-storyPage1.getWidth())/2, (320-storyPage1.getHeight())/2);
                }else if(storyPageIndex==1){
                    DrawUtils.drawBitmap(canvas,storyPage2, (533-storyPage2.getWidth())/2, (320-storyPage2.getHeight())/2);
                }else{
                    DrawUtils.drawBitmap(canvas,storyPage3, (533-storyPage3.getWidth())/2, (320-storyPage3.getHeight())/2);
                }
                DrawUtils.drawBitmap(canvas,continueButton,storyPageX+storyButtonGap,continueY);
                // The cursor starts storyButtonGap pixels past the continue button's right edge, at
                // storyPageX + 2*storyButtonGap + continueWidth.
                DrawUtils.drawBitmap(canvas,skipButton,storyPageX+storyButtonGap+storyButtonGap+continueWidth,continueY);
                break;
            case 18:
                drawVolumeSettings(canvas);
                break;
            case 19:
                // A solid fill first, so no earlier frame shows through behind the info art.
                DrawUtils.fillScreen(canvas, 0xFF123456);
                DrawUtils.drawBitmap(canvas, infoBackAlt,(533-infoBackAlt.getWidth())/2, (320-infoBackAlt.getHeight())/2);
                if(aboutCover!=null)
                {
                    DrawUtils.drawBitmap(canvas,aboutCover,(533-aboutCover.getWidth())/2,(320-aboutCover.getHeight())/2);
                }
                // Changes the shared text size, which also affects any later text drawing.
                DrawUtils.setTextSize(15);
                softKeyTiles.drawTile(canvas,1,(533-softKeyTiles.tileWidth(0)),(320-softKeyTiles.tileHeight(0)));
                break;
            default:
                break;
        }
    }

    /*
     * Prepares each screen of the game when it becomes current: load reads
     * GameView.currentScreenIndex and, for that index, releases images held for other screens, loads
     * bitmaps and sliced tile sets into static fields, or both. After loading, it derives pixel layout
     * values (button rectangles, gaps, grid cells) into instance fields from the loaded bitmaps'
     * sizes, so each image must load before the layout that reads its width or height. Some screens
     * also read saved values through GameView before using them. The static images and fonts are
     * shared by every instance and stay set until a later screen replaces or clears them.
     */

    // Loads the images and layout values needed by the current screen state.
    @Override
    public final void load() {
        // Set before the switch so the game is unpaused even when a load below throws.
        GameView.paused = false;
        // Indices with no case here (2, 5, 9, 11, 12 and any above 19) fall to default and change
        // nothing else.
        switch (GameView.currentScreenIndex) {
            case 0:
                try {
                    // Images of the other screens are released first, so loadResources runs with
                    // those released.
                    clearTitleImages();
                    clearChapterImages();
                    clearStoryImages();
                    clearShopImages();
                    // Remaps the value through the table; for example, with stageIndex 2 it
                    // becomes levelToMap[2]. If this or loadResources throws, the trace is printed and
                    // the rest of the step is skipped.
                    stageIndex = levelToMap[stageIndex];
                    loadResources();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 1:
                // Screen 1 loads nothing here and only releases the list, menu, HUD, help, battle
                // and shop images.
                clearListImages();
                clearMidmenuImages();
                clearVolumeImages();
                clearMidHelpImages();
                clearBattleImages();
                clearShopImages();
                // Runs after the releases, so no key input buffered before this screen carries
                // into it.
                DrawUtils.clearKeyBuffer();
                break;
            case 3: {
                try {
                    // The game-over image is centred; for example, an image 333 by 200 gives overlayX =
                    // (533 - 333) / 2 = 100 and overlayY = (320 - 200) / 2 = 60.
                    menuBack = DrawUtils.loadBitmap(R.drawable.midmenu);
                    gameOverImage = DrawUtils.loadBitmap(R.drawable.over);
                    overlayWidth = gameOverImage.getWidth();
                    overlayHeight = gameOverImage.getHeight();
                    overlayX = (533 - gameOverImage.getWidth()) / 2;
                    overlayY = (320 - gameOverImage.getHeight()) / 2;
                } catch (Exception e) {
                }
                break;
            }
            case 4:
                // Same load as screen 0, but with no image release and no stageIndex remap.
                loadResources();
                break;

            case 6:

                stageIndex = 0;
                // Save data must be loaded before getSaveInt reads slot 1.
                GameView.loadSaveData();
                unlockedLevel = GameView.getSaveInt(1);
                try {
                    DrawUtils.setTextSize(16);
                    backdrop = DrawUtils.loadBitmap(R.drawable.ui_back_info);
                    bossIcon = DrawUtils.loadBitmap(R.drawable.bossguan);
                    shopBase = DrawUtils.loadBitmap(R.drawable.shangdiandi);
                    shopIcon = DrawUtils.loadBitmap(R.drawable.shangdian1);
                    shopIconAlt = DrawUtils.loadBitmap(R.drawable.shangdian2);
                    stagePanel = DrawUtils.loadBitmap(R.drawable.shu);
                    lockIcon = DrawUtils.loadBitmap(R.drawable.suo);
                    barHorizontal1 = DrawUtils.loadBitmap(R.drawable.heng1);
                    barHorizontal2 = DrawUtils.loadBitmap(R.drawable.heng2);
                    barHorizontal3 = DrawUtils.loadBitmap(R.drawable.heng3);
                    selectedPlate = DrawUtils.loadBitmap(R.drawable.ban1);
                    lockedPlate = DrawUtils.loadBitmap(R.drawable.ban2);
                    unlockedPlate = DrawUtils.loadBitmap(R.drawable.ban3);
                    // Each digit font is cut into ten equal tiles across the image's full height;
                    // a 200-pixel-wide image gives 20-pixel tiles (integer division drops any
                    // remainder).
                    final Bitmap font1Image = DrawUtils.loadBitmap(R.drawable.num1);
                    font = new TileSet();
                    font.sliceTiles(font1Image, font1Image.getWidth(), font1Image.getHeight(), font1Image.getWidth() / 10, font1Image.getHeight());
                    final Bitmap font2Image = DrawUtils.loadBitmap(R.drawable.num2);
                    stageDigitFont = new TileSet();
                    stageDigitFont.sliceTiles(font2Image, font2Image.getWidth(), font2Image.getHeight(), font2Image.getWidth() / 10, font2Image.getHeight());
                    final Bitmap font3Image = DrawUtils.loadBitmap(R.drawable.num3);
                    lockedStageDigitFont = new TileSet();
                    lockedStageDigitFont.sliceTiles(font3Image, font3Image.getWidth(), font3Image.getHeight(), font3Image.getWidth() / 10, font3Image.getHeight());
                    softKeyTiles = new TileSet();
                    final Bitmap hintFontBitmap = DrawUtils.loadBitmap(R.drawable.ui_main_back);
                    // Cut into two halves of equal width.
                    softKeyTiles.sliceTiles(hintFontBitmap, hintFontBitmap.getWidth(), hintFontBitmap.getHeight(), hintFontBitmap.getWidth() / 2, hintFontBitmap.getHeight());

                    // Spreads four plates over 533 pixels with five equal gaps; plates 100 wide
                    // give (533 - 400) / 5 = 26, and the 3 leftover pixels are dropped.
                    plateGapX = (533 - selectedPlate.getWidth() * 4) / 5;
                    // Three rows of plates with four gaps inside the scroll image's height.
                    plateGapY = (stagePanel.getHeight() - selectedPlate.getHeight() * 3) / 4;
                    plateWidth = selectedPlate.getWidth();
                    plateHeight = selectedPlate.getHeight();
                    // Three icons with four equal gaps across the shop base image.
                    shopSlotGap = (shopBase.getWidth() - shopIcon.getWidth() * 3) / 4;
                    // Centres the icon in a 60-pixel column at the left, with its bottom 2 pixels
                    // above y = 320.
                    shopIconX = (60 - shopIcon.getWidth()) / 2;
                    shopIconY = 320 - shopIcon.getHeight() - 2;
                    shopIconWidth = shopIcon.getWidth();
                    shopIconHeight = shopIcon.getHeight();
                    panelHeight = stagePanel.getHeight();
                    // Cell x = gapX + (plateWidth + gapX) * column, and cell y = panel top
                    // (centred in 320) + gapY + (plateHeight + gapY) * row. With plates 100 by 60,
                    // panel height 260, gapX 26 and gapY 20, entry 5 (row 1, column 1) is x = 26 +
                    // 126 = 152, y = 30 + 20 + 80 = 130.
                    platePositions = new int[][]{{plateGapX + (plateWidth + plateGapX) * 0, (320 - panelHeight) / 2 + plateGapY + (plateHeight + plateGapY) * 0}, {plateGapX + (plateWidth + plateGapX) * 1, (320 - panelHeight) / 2 + plateGapY + (plateHeight + plateGapY) * 0}, {plateGapX + (plateWidth + plateGapX) * 2, (320 - panelHeight) / 2 + plateGapY + (plateHeight + plateGapY) * 0}, {plateGapX + (plateWidth + plateGapX) * 3, (320 - panelHeight) / 2 + plateGapY + (plateHeight + plateGapY) * 0},
                            {plateGapX + (plateWidth + plateGapX) * 0, (320 - panelHeight) / 2 + plateGapY + (plateHeight + plateGapY) * 1}, {plateGapX + (plateWidth + plateGapX) * 1, (320 - panelHeight) / 2 + plateGapY + (plateHeight + plateGapY) * 1}, {plateGapX + (plateWidth + plateGapX) * 2, (320 - panelHeight) / 2 + plateGapY + (plateHeight + plateGapY) * 1}, {plateGapX + (plateWidth + plateGapX) * 3, (320 - panelHeight) / 2 + plateGapY + (plateHeight + plateGapY) * 1},
                            {plateGapX + (plateWidth + plateGapX) * 0, (320 - panelHeight) / 2 + plateGapY + (plateHeight + plateGapY) * 2}, {plateGapX + (plateWidth + plateGapX) * 1, (320 - panelHeight) / 2 + plateGapY + (plateHeight + plateGapY) * 2}, {plateGapX + (plateWidth + plateGapX) * 2, (320 - panelHeight) / 2 + plateGapY + (plateHeight + plateGapY) * 2}, {plateGapX + (plateWidth + plateGapX) * 3, (320 - panelHeight) / 2 + plateGapY + (plateHeight + plateGapY) * 2}};
                } catch (Exception e) {
                }
                // In screen 6, unlockedLevel is read before the try, so it is set even when image
                // loading fails.
                break;

            case 7: {
                try {
                    DrawUtils.setTextSize(16);
                    // A new board is made on each visit; endingText must already hold the text to
                    // show.
                    endingTextBox = new TextBox(2, 370, 200, 1);
                    endingTextBox.setText(endingText);
                    final Bitmap infoBackBitmap = DrawUtils.loadBitmap(R.drawable.ui_back_info);
                    endingBackground = new TileSet();
                    // One tile the size of the whole image, so endingBackground holds the image
                    // undivided.
                    endingBackground.sliceTiles(infoBackBitmap, infoBackBitmap.getWidth(), infoBackBitmap.getHeight(), infoBackBitmap.getWidth(), infoBackBitmap.getHeight());
                } catch (Exception e) {
                }
                break;
            }

            case 8:
                // Created outside the try, so the text box and its first line are set even if the
                // images below fail to load.
                dialogBox = new TextBox(1, 473, 57, 0);
                dialogBox.setText(dialogScript[dialogGroup][0][1]);
                // Reset so the dialogue position starts from 0 each time this screen opens.
                dialogOffset = 0;
                try {

                    // Seven bitmaps in one try; a failure stops the ones after it and leaves them
                    // at their earlier values.
                    speakerLeft = DrawUtils.loadBitmap(R.drawable.tou1);
                    speakerRight1 = DrawUtils.loadBitmap(R.drawable.tou2);
                    speakerRight2 = DrawUtils.loadBitmap(R.drawable.tou3);
                    speakerRight3 = DrawUtils.loadBitmap(R.drawable.tou4);

                    dialogFrameLeft = DrawUtils.loadBitmap(R.drawable.dailog1);
                    dialogFrameRight = DrawUtils.loadBitmap(R.drawable.dailog2);
                    dialogFrameMiddle = DrawUtils.loadBitmap(R.drawable.dailog3);
                } catch (Exception e) {
                }
                break;

            case 10:
                try {
                    backdrop = DrawUtils.loadBitmap(R.drawable.ui_back_info);
                    // On failure the trace is printed and the later bitmaps are not loaded.
                    congratsImage = DrawUtils.loadBitmap(R.drawable.gongxi);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 13:
                try {
                    menuBack = DrawUtils.loadBitmap(R.drawable.midmenu);
                    // Four buttons of equal size, stacked in the menu background.
                    smsButton0 = DrawUtils.loadBitmap(R.drawable.midsms0);
                    smsButton1 = DrawUtils.loadBitmap(R.drawable.midsms1);
                    smsButton2 = DrawUtils.loadBitmap(R.drawable.midsms2);
                    smsButton3 = DrawUtils.loadBitmap(R.drawable.midsms3);
                    menuSoftKeyTiles = new TileSet();
                    final Bitmap menuSoftKeyBitmap = DrawUtils.loadBitmap(R.drawable.ui_main_back);
                    menuSoftKeyTiles.sliceTiles(menuSoftKeyBitmap, menuSoftKeyBitmap.getWidth(), menuSoftKeyBitmap.getHeight(), menuSoftKeyBitmap.getWidth() / 2, menuSoftKeyBitmap.getHeight());
                    smsTop = (320 - menuBack.getHeight()) / 2;
                    // Four button heights and five equal gaps fill the menu height; a 240-high
                    // menu with 40-high buttons gives gap (240 - 160) / 5 = 16, top 40, and rows
                    // at 56, 112, 168 and 224.
                    smsGap = (menuBack.getHeight() - smsButton0.getHeight() * 4) / 5;
                    smsX = (533 - smsButton0.getWidth()) / 2;
                    smsY1 = smsTop + smsGap;
                    smsWidth = smsButton0.getWidth();
                    smsHeight = smsButton0.getHeight();
                    smsY2 = smsTop + smsGap + (smsButton0.getHeight() + smsGap);
                    smsY3 = smsTop + smsGap + (smsButton0.getHeight() + smsGap) * 2;
                    smsY4 = smsTop + smsGap + (smsButton0.getHeight() + smsGap) * 3;
                    // Back button sits in the bottom right corner of the menu background
                    backButtonX = (533 - menuBack.getWidth()) / 2 + menuBack.getWidth() - menuSoftKeyTiles.tileWidth(0) - 3;
                    // With a 300 by 240 menu and a 60 by 30 tile: x = 116 + 300 - 60 - 3 = 353 and
                    // y = 40 + 240 - 30 - 3 = 247.
                    backButtonY = (320 - menuBack.getHeight()) / 2 + menuBack.getHeight() - menuSoftKeyTiles.tileHeight(0) - 3;
                    backButtonWidth = menuSoftKeyTiles.tileWidth(0);
                    backButtonHeight = menuSoftKeyTiles.tileHeight(0);
                    // Set last, so a failed load leaves the old selection as it was.
                    smsMenuIndex = 0;
                } catch (Exception e) {
                }
                break;

            case 14:
                try {
                    GameView.loadSaveData();
                    // Overwrites the static default of 10000 with the saved value before the shop
                    // draws.
                    GameScreen.gold = GameView.getSaveInt(13);
                    GameScreen.backdrop = DrawUtils.loadBitmap(R.drawable.ui_back_info);
                    GameScreen.shopBack = DrawUtils.loadBitmap(R.drawable.shopback);
                    GameScreen.purchasePanel = DrawUtils.loadBitmap(R.drawable.shopback2);
                    GameScreen.goldIcon = DrawUtils.loadBitmap(R.drawable.shopback3);
                    GameScreen.hpItemButton = DrawUtils.loadBitmap(R.drawable.shop1);
                    GameScreen.hpItemButtonSelected = DrawUtils.loadBitmap(R.drawable.shop2);
                    GameScreen.mpItemButton = DrawUtils.loadBitmap(R.drawable.shop3);
                    GameScreen.mpItemButtonSelected = DrawUtils.loadBitmap(R.drawable.shop4);
                    GameScreen.confirmButton = DrawUtils.loadBitmap(R.drawable.queding);
                    GameScreen.cancelButton = DrawUtils.loadBitmap(R.drawable.quxiao);
                    GameScreen.leftButton = DrawUtils.loadBitmap(R.drawable.zuo);
                    GameScreen.rightButton = DrawUtils.loadBitmap(R.drawable.you);
                    GameScreen.hpPotionTitle = DrawUtils.loadBitmap(R.drawable.shopxue);
                    GameScreen.mpPotionTitle = DrawUtils.loadBitmap(R.drawable.shoplan);

                    final Bitmap fontBitmap = DrawUtils.loadBitmap(R.drawable.qiannum);
                    GameScreen.goldFont = new TileSet();
                    // Ten equal digit tiles; their width is used below to reserve space for a
                    // two-digit number.
                    GameScreen.goldFont.sliceTiles(fontBitmap, fontBitmap.getWidth(), fontBitmap.getHeight(), fontBitmap.getWidth() / 10, fontBitmap.getHeight());
                    GameScreen.softKeyTiles = new TileSet();
                    final Bitmap hintFontBitmap = DrawUtils.loadBitmap(R.drawable.ui_main_back);
                    GameScreen.softKeyTiles.sliceTiles(hintFontBitmap, hintFontBitmap.getWidth(), hintFontBitmap.getHeight(), hintFontBitmap.getWidth() / 2, hintFontBitmap.getHeight());
                    shopMode = 0;

                    shopItemWidth = hpItemButton.getWidth();
                    shopItemHeight = hpItemButton.getHeight();
                    // Two items and three gaps across the shop panel; a 400-wide panel with
                    // 150-wide items gives gap 33 and shopItemX = 66 + 33 = 99.
                    shopItemGap = (purchasePanel.getWidth() - shopItemWidth * 2) / 3;
                    shopItemX = (533 - purchasePanel.getWidth()) / 2 + (purchasePanel.getWidth() - shopItemWidth * 2) / 3;
                    // Items are centred vertically in the 320-pixel height.
                    shopItemY = (320 - shopItemHeight) / 2;
                    final int originX = (533 - purchasePanel.getWidth()) / 2;
                    final int originY = (320 - purchasePanel.getHeight()) / 2;
                    // Four items stack in the panel (health icon, arrow button, gold icon, confirm
                    // button), and their left-over height is split into five gaps.
                    final int verticalGap = (purchasePanel.getHeight() - hpPotionTitle.getHeight() - leftButton.getHeight() - goldIcon.getHeight() - confirmButton.getHeight()) / 5;
                    // One row holds the left arrow, two digit tiles and the right arrow; the
                    // left-over width is split into four gaps.
                    final int horizontalGap = (purchasePanel.getWidth() - leftButton.getWidth() * 2 - goldFont.tileWidth(0) * 2) / 4;
                    leftButtonX = originX + horizontalGap;
                    // The arrow row sits one gap below the health icon row.
                    leftButtonY = originY + verticalGap + hpPotionTitle.getHeight() + verticalGap;
                    buttonWidth = leftButton.getWidth();
                    buttonHeight = leftButton.getHeight();
                    // Right arrow x = left arrow x + its width + gap + two digit widths + gap;
                    // with originX 66, gap 20, a 40-wide arrow and 16-wide digits, that is 66 + 20
                    // + 40 + 20 + 32 + 20 = 198.
                    rightButtonX = horizontalGap + (originX + horizontalGap + leftButton.getWidth() + horizontalGap + goldFont.tileWidth(0) * 2);
                    rightButtonY = leftButtonY;
                    confirmX = originX + 5;
                    // Top of the bottom button row, stacked below the health icon, arrow row and
                    // gold icon with the gaps between.
                    bottomRowY = originY + verticalGap + hpPotionTitle.getHeight() + verticalGap + verticalGap + rightButton.getHeight() + verticalGap + goldIcon.getHeight();
                    confirmWidth = confirmButton.getWidth();
                    confirmHeight = confirmButton.getHeight();
                    // The confirm button sits 5 pixels in from the panel's left edge (confirmX)
                    // and cancel 5 pixels in from its right edge, on the same row.
                    cancelX = originX + purchasePanel.getWidth() - 5 - cancelButton.getWidth();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 15:
                try {
                    chapterBack = DrawUtils.loadBitmap(R.drawable.zhangjie_back);
                    // A new 62-slot array replaces the shared sprite image table, and only slot 46
                    // is filled, so earlier sprite images are no longer held there.
                    GameView.imageTable = new Bitmap[62][];
                    GameView.imageTable[46] = new Bitmap[1];
                    GameView.imageTable[46][0] = DrawUtils.loadBitmap(GameResources.drawableResIds[46]);
                    GameView.loadStream = new DataInputStream(DrawUtils.activity.getResources().openRawResource(R.raw.zhangjie));
                    // The inner try lets sprite creation go ahead even if reading the sprite data
                    // fails.
                    try {
                        Sprite.loadSprite(GameView.loadStream, 46);
                        GameView.loadStream.close();
                    } catch (Exception e) {
                    }
                    // Sprite 46 is placed at (266, 160); the animation in chapterPageIdx is set
                    // before the sprite is drawn.
                    chapterSprite = Sprite.create(46, 266, 160, (byte) 2);
                    chapterSprite.setAnimation(chapterPageIdx);
                    chapterSprite.absolute = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 16:
                try {
                    backdrop = DrawUtils.loadBitmap(R.drawable.ui_back_info);
                    System.out.println("selectStageNumber   " + stageIndex);
                    // Only 0 and 4 load a new set; any other value keeps the choice images already
                    // in the static fields.
                    if (stageIndex == 0) {
                        storyPage1 = DrawUtils.loadBitmap(R.drawable.story1);
                        storyPage2 = DrawUtils.loadBitmap(R.drawable.story2);
                        storyPage3 = DrawUtils.loadBitmap(R.drawable.story3);
                    } else if (stageIndex == 4) {
                        storyPage1 = DrawUtils.loadBitmap(R.drawable.story4);
                        storyPage2 = DrawUtils.loadBitmap(R.drawable.story5);
                        storyPage3 = DrawUtils.loadBitmap(R.drawable.story6);
                    }
                    continueButton = DrawUtils.loadBitmap(R.drawable.jixu);
                    skipButton = DrawUtils.loadBitmap(R.drawable.tiaoguo);
                    storyPageIndex = 0;
                    // Layout is taken from option C, and the continue button's size sets the
                    // offsets.
                    storyPageX = (533 - storyPage3.getWidth()) / 2;
                    // Two continue buttons and three gaps across half the option width; a 300-wide
                    // option with 40-wide buttons gives (150 - 80) / 3 = 23.
                    storyButtonGap = (storyPage3.getWidth() / 2 - continueButton.getWidth() * 2) / 3;
                    // The continue button sits flush with the bottom at y = 320.
                    continueY = 320 - continueButton.getHeight();
                    continueWidth = continueButton.getWidth();
                    continueHeight = continueButton.getHeight();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 17:
                // The HUD, help and shop images are released before the menu loads.
                clearVolumeImages();
                clearMidHelpImages();
                clearShopImages();
                try {
                    menuBack = DrawUtils.loadBitmap(R.drawable.midmenu);
                    settingsButton = DrawUtils.loadBitmap(R.drawable.shezhi1);
                    settingsButtonSelected = DrawUtils.loadBitmap(R.drawable.shezhi2);
                    helpButton = DrawUtils.loadBitmap(R.drawable.bangzhu1);
                    helpButtonSelected = DrawUtils.loadBitmap(R.drawable.bangzhu2);
                    shopButton = DrawUtils.loadBitmap(R.drawable.menushangdian1);
                    shopButtonSelected = DrawUtils.loadBitmap(R.drawable.menushangdian2);
                    mainMenuButton = DrawUtils.loadBitmap(R.drawable.menuzhu1);
                    mainMenuButtonSelected = DrawUtils.loadBitmap(R.drawable.menuzhu2);
                    menuSoftKeyTiles = new TileSet();
                    final Bitmap menuSoftKeyBitmap = DrawUtils.loadBitmap(R.drawable.ui_main_back);
                    menuSoftKeyTiles.sliceTiles(menuSoftKeyBitmap, menuSoftKeyBitmap.getWidth(), menuSoftKeyBitmap.getHeight(), menuSoftKeyBitmap.getWidth() / 2, menuSoftKeyBitmap.getHeight());
                    menuTop = (320 - menuBack.getHeight()) / 2;
                    // Same four-row stack as the earlier button menu: four button heights and five
                    // equal gaps inside the menu background.
                    menuGap = (menuBack.getHeight() - settingsButton.getHeight() * 4) / 5;
                    menuButtonX = (533 - settingsButton.getWidth()) / 2;
                    menuButtonY1 = menuTop + menuGap;
                    menuButtonWidth = settingsButton.getWidth();
                    menuButtonHeight = settingsButton.getHeight();
                    menuButtonY2 = menuTop + menuGap + (settingsButton.getHeight() + menuGap);
                    menuButtonY3 = menuTop + menuGap + (settingsButton.getHeight() + menuGap) * 2;
                    menuButtonY4 = menuTop + menuGap + (settingsButton.getHeight() + menuGap) * 3;
                    // Back button sits in the bottom right corner of the menu background
                    backButtonX = (533 - menuBack.getWidth()) / 2 + menuBack.getWidth() - menuSoftKeyTiles.tileWidth(0) - 3;
                    backButtonY = (320 - menuBack.getHeight()) / 2 + menuBack.getHeight() - menuSoftKeyTiles.tileHeight(0) - 3;
                    backButtonWidth = menuSoftKeyTiles.tileWidth(0);
                    backButtonHeight = menuSoftKeyTiles.tileHeight(0);
                    // Set last; if loading fails, the previous menuIndex stays.
                    menuIndex = 0;
                } catch (Exception e) {
                }
                break;

            case 18: {

                try {
                    GameScreen.panelBack = DrawUtils.loadBitmap(R.drawable.ui_back_info);
                    // The tile sets are built only while soundIcon is null (the first visit, or after
                    // clearVolumeImages); other visits reload only the background.
                    if (GameScreen.soundIcon == null) {
                        GameScreen.soundIcon = new TileSet();
                        final Bitmap soundIconImage = DrawUtils.loadBitmap(R.drawable.cover_option_01);
                        // Tiles are a fixed 70 by 64, not derived from the image size.
                        GameScreen.soundIcon.sliceTiles(soundIconImage, soundIconImage.getWidth(), soundIconImage.getHeight(), 70, 64);
                        System.out.println("soundIconImage:       " + GameScreen.soundIcon.tiles.length);
                        GameScreen.softKeyTiles = new TileSet();
                        final Bitmap hintFontBitmap = DrawUtils.loadBitmap(R.drawable.ui_main_back);
                        GameScreen.softKeyTiles.sliceTiles(hintFontBitmap, hintFontBitmap.getWidth(), hintFontBitmap.getHeight(), hintFontBitmap.getWidth() / 2, hintFontBitmap.getHeight());

                        GameScreen.volumeButtons = new TileSet();
                        final Bitmap volumeButtonBitmap = DrawUtils.loadBitmap(R.drawable.cover_option_02);
                        // volumeButtons is sliced twice from two images with different fixed tile
                        // sizes, 84 by 84 and then 58 by 58.
                        GameScreen.volumeButtons.sliceTiles(volumeButtonBitmap, volumeButtonBitmap.getWidth(), volumeButtonBitmap.getHeight(), 84, 84);
                        final Bitmap volumeButtonBitmap2 = DrawUtils.loadBitmap(R.drawable.cover_option_03);
                        GameScreen.volumeButtons.sliceTiles(volumeButtonBitmap2, volumeButtonBitmap2.getWidth(), volumeButtonBitmap2.getHeight(), 58, 58);

                        GameScreen.volumeBar = new TileSet();
                        final Bitmap volumeBarBitmap = DrawUtils.loadBitmap(R.drawable.cover_option_04);
                        // Fixed 20 by 43 tiles; the reorder below reads five of them.
                        GameScreen.volumeBar.sliceTiles(volumeBarBitmap, volumeBarBitmap.getWidth(), volumeBarBitmap.getHeight(), 20, 43);

                        // Store the five strip tiles in reverse order
                        Bitmap[] reversedBarTiles = new Bitmap[5];
                        // stripIndex runs from 4 down to 0 and writes to 4 - stripIndex, so tile 4
                        // lands in slot 0 and tile 0 in slot 4.
                        for (int stripIndex = 5; --stripIndex >= 0; ) {
                            reversedBarTiles[4 - stripIndex] = GameScreen.volumeBar.tiles[stripIndex];
                        }
                        // Clearing and then re-adding leaves volumeBar with the same five tiles
                        // in reverse order.
                        GameScreen.volumeBar.clear();
                        for (int barIndex = 0; barIndex < 5; barIndex++) {
                            GameScreen.volumeBar.addTile(reversedBarTiles[barIndex]);
                        }
                    }
                } catch (Exception e) {
                }

                break;
            }

            case 19:
                try {
                    GameScreen.aboutCover = DrawUtils.loadBitmap(R.drawable.cover_about);
                    GameScreen.infoBackAlt = DrawUtils.loadBitmap(R.drawable.ui_back_info);
                    // softKeyTiles is rebuilt here too, as two equal halves of the same image.
                    GameScreen.softKeyTiles = new TileSet();
                    final Bitmap softKeyBitmap = DrawUtils.loadBitmap(R.drawable.ui_main_back);
                    GameScreen.softKeyTiles.sliceTiles(softKeyBitmap, softKeyBitmap.getWidth(), softKeyBitmap.getHeight(), softKeyBitmap.getWidth() / 2, softKeyBitmap.getHeight());

                } catch (Exception e) {
                }
                break;
            // Unlisted indices change nothing beyond clearing the paused flag.
            default:
                break;
        }

    }

    /*
     * Runs one frame of game logic for whichever screen GameView.currentScreenIndex selects, and
     * releases shared images on reset. On screens 1, 3 and 8 it walks the sprite layers in a fixed
     * order each frame: layer 0 stage exits, layer 1 pickups and wave triggers, layer 5 entities
     * driven by runEnemyAi, then layer 3 units steered by keys and on-screen rectangles. After the
     * layers it runs the per-frame scans and the follow-ups for the current screen. The other screen
     * indices handle menu taps (level select, shop, a four-row menu, volume and a few pass-through
     * screens), mostly by asking GameView for a pending screen. Progress such as level, currency,
     * potions and bombs lives in static fields and is written to numbered save slots as soon as it
     * changes, so every instance sees the same values.
     */

    /**
     * Advances one tick of the current screen. For screens 1, 3 and 8, the nested while(true)
     * loops make one pass over layers 0, 1, 5 and 3, each walked from its last index down. Their
     * only exit is break screenSwitch, so control never falls through into case 6. Walking
     * backward lets removeAt drop the current sprite without skipping any sprite still to be
     * visited.
     */
    @Override
    public final void nextFrame() {
        ++this.tickCounter;
        screenSwitch:
        switch (GameView.currentScreenIndex) {
            case 1:
            case 3:
            case 8: {
                // Shake is updated on screens 3 and 8 too, but the camera only tracks a position
                // on screen 1.
                this.stageMap.updateShake();
                if (this.player != null) {
                    if (GameView.currentScreenIndex == 1) {
                        if (clampToCamera) {
                            this.stageMap.updateCamera(lockedCameraX, TileMap.cameraY, 25, 25);
                        } else {
                            this.stageMap.updateCamera(this.player.posX, this.player.posY, 25, 25);
                        }
                    }

                    // spawnObject runs for every sprite group each frame, last group first. When
                    // spawnPaused is found set, the scan is sent back toward the end of sprGroups, so
                    // other groups are checked again in the same frame.
                    for (int i = TileMap.sprGroups.length - 1; i >= 0; --i) {
                        boolean wasTriggered = this.spawnPaused;
                        spawnObject(i);
                        if (this.spawnPaused) {
                            this.spawnPaused = false;
                            i = TileMap.sprGroups.length - 1;
                        }
                    }
                }

                // updateOverlay runs once before and once after the static sprites array is
                // advanced.
                DrawUtils.updateOverlay();
                if (sprites != null) {
                    for (int i = 0; i < sprites.length; ++i) {
                        // Each entry of the static sprites array is checked against an off-screen
                        // margin of 120 and then advanced. Layer 5 entities use a margin of 60.
                        updateOffscreenFlag(sprites[i], 120);
                        sprites[i].advance();
                    }
                }

                DrawUtils.updateOverlay();
                // Layer 0 pass. j counts down; when it goes negative, the remaining layers are
                // processed inside that branch and the switch is left. Each earlier iteration
                // handles one layer 0 sprite.
                int j = SpriteLayers.layers[0].length;
                while (true) {
                    --j;
                    if (j < 0) {
                        // Layer 1 pass, walked backward for the same removeAt reason as the other
                        // layers.
                        for (int effectIndex = SpriteLayers.layers[1].length - 1; effectIndex >= 0; --effectIndex) {
                            Sprite effect = SpriteLayers.layers[1][effectIndex];
                            switch (effect.spriteType) {
                                // These spriteTypes only animate; nothing checks collision or
                                // score for them here.
                                case 8:
                                case 9:
                                case 10:
                                case 11:
                                case 12:
                                case 13:
                                case 14:
                                case 15:
                                case 16:
                                case 17:
                                case 18:
                                case 19:
                                case 20:
                                case 21:
                                case 22:
                                case 23:
                                case 24:
                                case 25:
                                case 26:
                                case 27:
                                case 28:
                                case 29:
                                case 30:
                                case 31:
                                case 32:
                                case 33:
                                case 47:
                                case 48:
                                case 49:
                                case 50:
                                case 51:
                                case 52:
                                case 53:
                                case 54:
                                case 55:
                                case 56:
                                case 57:
                                case 58:
                                case 59:
                                    effect.advance();
                                    break;
                                // A collectable with three value tiers. animIndex 0, 2 and 4 are
                                // waiting states worth 10, 5 and 1. When resolveAttacks returns
                                // true, the reward is saved to slot 13 and the sprite moves to the
                                // next odd animIndex. Odd states 1, 3 and 5 only play out, and the
                                // sprite is removed from layer 1 once effect.nextFrame() returns
                                // true.
                                case 34:
                                    if (effect.animIndex == 0) {
                                        effect.advance();
                                        if (resolveAttacks(effect, 3, (byte) 0, 0)) {
                                            gold += 10;
                                            GameView.setSaveInt(13, gold);
                                            GameView.saveSaveData();
                                            FrameWork.getSoundId(soundPaths[1]);
                                            effect.setAnimation(1);
                                        }
                                    } else if (effect.animIndex != 1 && effect.animIndex != 3 && effect.animIndex != 5) {
                                        if (effect.animIndex == 2) {
                                            effect.advance();
                                            if (resolveAttacks(effect, 3, (byte) 0, 0)) {
                                                gold += 5;
                                                GameView.setSaveInt(13, gold);
                                                GameView.saveSaveData();
                                                FrameWork.getSoundId(soundPaths[1]);
                                                effect.setAnimation(3);
                                            }
                                        } else if (effect.animIndex == 4) {
                                            effect.advance();
                                            if (resolveAttacks(effect, 3, (byte) 0, 0)) {
                                                ++gold;
                                                GameView.setSaveInt(13, gold);
                                                GameView.saveSaveData();
                                                FrameWork.getSoundId(soundPaths[1]);
                                                effect.setAnimation(5);
                                            }
                                        }
                                    } else if (effect.nextFrame()) {
                                        this.spriteLayers.removeAt(1, effectIndex);
                                    }
                                    break;
                                // A wave trigger. Once the player's x passes it, the camera locks
                                // and intBuf[3] becomes a countdown that moves only while layer 5
                                // is empty. Reaching exactly 60 or 20 spawns a wave; reaching 0
                                // releases the lock and removes the trigger. For example, starting
                                // at 61 with no entities, 61→60 spawns a wave and drops to 59. The
                                // count then waits for that wave to be cleared, takes 39 empty
                                // frames to reach 20 for the second wave, and finally runs to 0.
                                case 35:
                                    if (this.player.posX > effect.posX) {
                                        clampToCamera = true;
                                    }
                                    if (clampToCamera) {
                                        if (SpriteLayers.layers[5].length <= 0) {
                                            waveActive = false;
                                            --effect.intBuf[3];
                                        }

                                        // The test is for equality, so the extra decrement after
                                        // spawning is what stops the same value from spawning
                                        // again on the next frame while entities remain.
                                        if (effect.intBuf[3] == 60 || effect.intBuf[3] == 20) {
                                            int typeLeft = DrawUtils.randomInRange(0, 4);
                                            int typeRight = DrawUtils.randomInRange(0, 4);

                                            for (int row = 0; row < 3; ++row) {
                                                // Each side gets one randomly chosen type (typeLeft
                                                // + 2 or typeRight + 2) in three rows 10 apart. The
                                                // rows are placed 20 beyond the left and right edges
                                                // of the view centred on lockedCameraX, and
                                                // effect.intBuf[4] is passed through as the last
                                                // byte.
                                                spawnEnemy(typeLeft + 2, lockedCameraX - TileMap.viewWidth / 2 - 20, row * 10 + waveSpawnY, (byte) 0, (byte) effect.intBuf[4]);
                                                spawnEnemy(typeRight + 2, lockedCameraX + TileMap.viewWidth / 2 + 20, row * 10 + waveSpawnY, (byte) 0, (byte) effect.intBuf[4]);
                                            }

                                            --effect.intBuf[3];  //刷一次怪减1
                                            waveActive = true;
                                        }
                                    }
                                    // Checked every frame, not just while locked, so a trigger
                                    // whose count is already 0 or below is removed as soon as it
                                    // is visited.
                                    if (effect.intBuf[3] <= 0) {
                                        pulseTimer = 0;
                                        wavesCleared = true;
                                        this.spriteLayers.removeAt(1, effectIndex);
                                        clampToCamera = false;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }

                        // Layer 5 pass, also walked backward. When k runs out, layer 3 is
                        // processed, followed by the once-per-frame steps.
                        int k = SpriteLayers.layers[5].length;
                        while (true) {
                            --k;
                            if (k < 0) {
                                int unitIndex = SpriteLayers.layers[3].length;
                                while (true) {
                                    --unitIndex;
                                    if (unitIndex < 0) {
                                        // These run once per frame after all four layers are done.
                                        // advanceDialog runs only on screen 8. handleConfirmTap
                                        // runs only on screen 3, the screen requested when a unit
                                        // finishes animIndex 10.
                                        scanLayerSix();
                                        updateEffects();
                                        scanLayerEight();
                                        updateChargingUnits();
                                        advanceStageProgress();
                                        if (8 == GameView.currentScreenIndex) {
                                            this.advanceDialog();
                                        }

                                        if (3 == GameView.currentScreenIndex) {
                                            handleConfirmTap();
                                        }

                                        if (this.shopIconSprite != null) {
                                            this.shopIconSprite.advance();
                                        }

                                        // On screen 1, a hold in the 40 × 40 corner at (493, 0)
                                        // requests screen 17, whose menu taps are handled in case
                                        // 17 of this switch.
                                        if (1 == GameView.currentScreenIndex && GameView.hasHeld(134217728) && GameView.isTapInRect(493, 0, 40, 40, false)) {
                                            GameView.setPendingScreen(17);
                                            FrameWork.getSoundId(soundPaths[14]);
                                        }
                                        break screenSwitch;
                                    }

                                    // Layer 3 unit. Pressed masks become one key code per frame,
                                    // and only the first matching mask counts. Codes 3 and 4 swap
                                    // with this.player.mirrorFlag, so the code describes a
                                    // direction relative to the player's facing rather than the
                                    // screen. The 50 × 50 rectangles at (0, 220) and (100, 220)
                                    // produce the same codes and also set buttonFlags to 1 or 2.
                                    Sprite unit = SpriteLayers.layers[3][unitIndex];
                                    int pressed = GameView.pressedBits;
                                    boolean unmirrored = this.player.mirrorFlag == 0;

                                    int keyCode = 0;
                                    if ((pressed & 4100) != 0) {
                                        keyCode = 1;
                                    } else if ((pressed & 8448) != 0) {
                                        keyCode = 2;
                                    } else if ((pressed & 16400) != 0) {
                                        keyCode = unmirrored ? 4 : 3;
                                    } else if ((pressed & 32832) != 0) {
                                        keyCode = unmirrored ? 3 : 4;
                                    } else if ((pressed & 262176) != 0) {
                                        keyCode = 5;
                                    } else if (GameView.hasPressed(134217728)) {
                                        if (GameView.isTapInRect(0, 220, 50, 50, false)) {
                                            keyCode = unmirrored ? 4 : 3;
                                            this.buttonFlags = 1;
                                        } else if (GameView.isTapInRect(100, 220, 50, 50, false)) {
                                            keyCode = unmirrored ? 3 : 4;
                                            this.buttonFlags = 2;
                                        }
                                    }

                                    DrawUtils.pushKeyByte(keyCode);
                                    // player.intBuf[2] is a countdown during which the player is
                                    // visible on even ticks only. At 0 it is held at 0 and the
                                    // player stays visible.
                                    if (--this.player.intBuf[2] > 0) {
                                        this.player.visible = this.tickCounter % 2 == 0;
                                    } else {
                                        this.player.intBuf[2] = 0;
                                        this.player.visible = true;
                                    }

                                    // rawBytes[1] is a per-sprite lock. While it is still positive
                                    // after the decrement, no input is read and inputDirX and inputDirY
                                    // keep their values from the previous frame. Input is read
                                    // only on screen 1, so on screens 3 and 8 both axes are 0 once
                                    // the lock expires.
                                    if (--this.player.rawBytes[1] <= 0) {
                                        this.player.rawBytes[1] = 0;
                                        this.inputDirX = 0;
                                        this.inputDirY = 0;
                                        if (GameView.currentScreenIndex == 1) {
                                            // Opposite keys cancel: holding both masks gives -1 +
                                            // 1 = 0.
                                            this.inputDirX = (GameView.hasPressedOrHeld(16400) ? -1 : 0) + (GameView.hasPressedOrHeld(32832) ? 1 : 0);
                                            this.inputDirY = (GameView.hasPressedOrHeld(4100) ? -1 : 0) + (GameView.hasPressedOrHeld(8448) ? 1 : 0);
                                            this.dpadX = 15;
                                            this.dpadY = 195;
                                            this.dpadWidth = 110;
                                            this.dpadHeight = 110;
                                            // 虚拟方向键区域
                                            if (GameView.hasPressedOrHeld(134217728) && GameView.isTapInRect(this.dpadX - 30, this.dpadY - 30, this.dpadWidth + 60, this.dpadHeight + 30 << 1, true)) {
                                                if (GameView.touchX >= this.dpadX - 30 && GameView.touchX < this.dpadX + 36) {
                                                    this.dpadOffsetX = -20;
                                                    this.inputDirX = -1;
                                                } else if (GameView.touchX > this.dpadX + 72 && GameView.touchX <= this.dpadX + 110 + 30) {
                                                    this.dpadOffsetX = 20;
                                                    this.inputDirX = 1;
                                                }

                                                if (GameView.touchY >= this.dpadY - 30 && GameView.touchY < this.dpadY + 36) {
                                                    this.dpadOffsetY = -20;
                                                    this.inputDirY = -1;
                                                } else if (GameView.touchY > this.dpadY + 72 && GameView.touchY <= this.dpadY + 110 + 30) {
                                                    this.dpadOffsetY = 20;
                                                    this.inputDirY = 1;
                                                }

                                                if (GameView.touchX >= this.dpadX + 36 && GameView.touchX <= this.dpadX + 72) {
                                                    this.dpadOffsetX = 0;
                                                    this.inputDirX = 0;
                                                }

                                                if (GameView.touchY >= this.dpadY + 36 && GameView.touchY <= this.dpadY + 72) {
                                                    this.dpadOffsetY = 0;
                                                    this.inputDirY = 0;
                                                }
                                            } else {
                                                this.dpadOffsetX = 0;
                                                this.dpadOffsetY = 0;
                                                this.inputDirX = 0;
                                                this.inputDirY = 0;
                                            }

                                            Sprite playerSprite = this.player;
                                            int moveX = this.inputDirX;
                                            int moveY = this.inputDirY;
                                            // 1 << animIndex turns the animation into a single
                                            // bit, so & 3 is non-zero only for animIndex 0 or 1.
                                            int currentAnimFlag = 1 << playerSprite.animIndex;

                                            boolean comboTriggered;
                                            // If the pushed key codes complete keySequences[0], an idle
                                            // or walking player gets animation 2. comboTriggered
                                            // becomes true even when the animation check fails,
                                            // which skips every button below for this frame.
                                            if (DrawUtils.matchesKeySequence(this.keySequences[0])) {
                                                if ((currentAnimFlag & 3) != 0) {
                                                    enterState(playerSprite, 2, moveX, moveY);
                                                }
                                                comboTriggered = true;
                                            } else {
                                                comboTriggered = false;
                                            }

                                            if (!comboTriggered) {
                                                int inputX = this.inputDirX;
                                                int inputY = this.inputDirY;

                                                // Attack, triggered by mask 262176 or a hold in the
                                                // killKey1 rectangle. From animIndex 0 or 1 it
                                                // starts animation 12; from 2 it jumps to 14. In 12
                                                // and 13, a further press advances 12→13→14 only on
                                                // the last frame and only while attackLanded is set,
                                                // and each step counts in comboValue. buttonFlags
                                                // becomes 64 even when nothing changes.
                                                if (GameView.hasPressedOrHeld(262176) || GameView.hasHeld(134217728) && GameView.isTapInRect(this.killKey1X, this.killKey1Y, this.killKey1W, this.killKey1H, true)) {
                                                    switch (unit.animIndex) {
                                                        case 0:
                                                        case 1:
                                                            this.attackLanded = false;
                                                            enterState(unit, 12, inputX, inputY);
                                                            FrameWork.getSoundId(soundPaths[3]);
                                                            break;
                                                        case 2:
                                                            enterState(unit, 14, inputX, inputY);
                                                            break;
                                                        case 12:
                                                            // seqPos equal to sequenceLength() - 1 is the final
                                                            // frame of the current sequence; an earlier press
                                                            // has no effect.
                                                            if (this.attackLanded && unit.seqPos == unit.sequenceLength() - 1) {
                                                                enterState(unit, 13, inputX, inputY);
                                                                FrameWork.getSoundId(soundPaths[4]);
                                                                this.attackLanded = false;
                                                                comboValue++;
                                                                comboTimer = 0;
                                                            }
                                                            break;
                                                        case 13:
                                                            if (this.attackLanded && unit.seqPos == unit.sequenceLength() - 1) {
                                                                enterState(unit, 14, inputX, inputY);
                                                                FrameWork.getSoundId(soundPaths[5]);
                                                                this.attackLanded = false;
                                                                comboValue++;
                                                                comboTimer = 0;
                                                            }
                                                            break;
                                                        case 14:
                                                            if (this.attackLanded && unit.seqPos == unit.sequenceLength() - 1) {
                                                                comboValue++;
                                                                comboTimer = 0;
                                                            }
                                                            break;
                                                        default:
                                                            break;
                                                    }

                                                    this.buttonFlags = 64;
                                                }

                                                // From animIndex 0, 1 or 9 the unit enters animation
                                                // 9, so holding the button keeps re-entering it.
                                                if (GameView.hasHeld(134217728) && GameView.isTapInRect(this.killKey2X, this.killKey2Y, this.killKey2W, this.killKey2H, true)) {
                                                    System.out.println("防御");
                                                    switch (unit.animIndex) {
                                                        case 0:
                                                        case 1:
                                                        case 9:
                                                            enterState(unit, 9, inputX, inputY);
                                                            break;
                                                        default:
                                                            break;
                                                    }

                                                    this.buttonFlags = 32;
                                                }

                                                // From animIndex 0 or 1 the unit enters animation
                                                // 16, which the state logic below moves backward at
                                                // 6 per step.
                                                if (GameView.hasHeld(134217728) && GameView.isTapInRect(this.killKey3X, this.killKey3Y, this.killKey3W, this.killKey3H, false)) {
                                                    switch (unit.animIndex) {
                                                        case 0:
                                                        case 1:
                                                            enterState(unit, 16, inputX, inputY);
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    System.out.println("闪避");

                                                    this.buttonFlags = 16;
                                                }

                                                // Starts animation 17 from animIndex 0 or 1. Unless
                                                // freeSkill is set, it costs 10 from unit.intBuf[1]
                                                // and does nothing when fewer than 10 remain: 25
                                                // becomes 15, while 9 is refused. buttonFlags is set
                                                // either way.
                                                if (GameView.hasHeld(134217728) && GameView.isTapInRect(this.killKey4X, this.killKey4Y, this.killKey4W, this.killKey4H, false)) {
                                                    switch (unit.animIndex) {
                                                        case 0:
                                                        case 1:
                                                            if (this.freeSkill) {
                                                                enterState(unit, 17, inputX, inputY);
                                                                FrameWork.getSoundId(soundPaths[5]);
                                                                break;
                                                            }
                                                            if (unit.intBuf[1] >= 10) {
                                                                unit.intBuf[1] -= 10;
                                                                enterState(unit, 17, inputX, inputY);
                                                                FrameWork.getSoundId(soundPaths[5]);
                                                            }
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    System.out.println("技能");

                                                    this.buttonFlags = 1024;
                                                }

                                                // Uses one potion to restore a third of heroMaxHp
                                                // to player.intBuf[0], capped at heroMaxHp.
                                                // Nothing happens at full value or with no potions.
                                                // With a cap of 130 and 100 current, 100 + 43 = 143
                                                // is cut back to 130. The new count goes to save
                                                // slot 11 immediately.
                                                if (GameView.hasHeld(134217728) && GameView.isTapInRect(this.itemKeyX, this.itemKeyY, this.itemKeyW, this.itemKeyH, false)) {
                                                    System.out.println("血");
                                                    if (this.player.intBuf[0] < heroMaxHp && potionCount > 0) {
                                                        this.buttonFlags = 128;
                                                        --potionCount;
                                                        this.player.intBuf[0] += heroMaxHp / 3;
                                                        if (this.player.intBuf[0] > heroMaxHp) {
                                                            this.player.intBuf[0] = heroMaxHp;
                                                        }

                                                        if (potionCount < 0) {
                                                            potionCount = 0;
                                                        }

                                                        GameView.setSaveInt(11, potionCount);
                                                        GameView.saveSaveData();
                                                    }
                                                }

                                                // Same pattern for player.intBuf[1] against
                                                // heroMaxMp, spending mpPotionCount and saving it to
                                                // slot 12. With a cap of 120, one use adds 40.
                                                if (GameView.hasHeld(134217728) && GameView.isTapInRect(this.itemKey2X, this.itemKey2Y, this.itemKey2W, this.itemKey2H, false)) {
                                                    System.out.println("蓝");
                                                    System.out.println("player.extraInt[WorldDefine.EXTRA_INT_MP_BY_PLAYER]   " + this.player.intBuf[1]);
                                                    System.out.println("player_魔法上限   " + heroMaxMp);
                                                    if (this.player.intBuf[1] < heroMaxMp && mpPotionCount > 0) {
                                                        this.buttonFlags = 256;
                                                        --mpPotionCount;
                                                        if (mpPotionCount < 0) {
                                                            mpPotionCount = 0;
                                                        }

                                                        GameView.setSaveInt(12, mpPotionCount);
                                                        GameView.saveSaveData();
                                                        this.player.intBuf[1] += heroMaxMp / 3;
                                                        if (this.player.intBuf[1] > heroMaxMp) {
                                                            this.player.intBuf[1] = heroMaxMp;
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        // State logic for the unit. Each animation maps to the bit
                                        // 1 << animIndex, so 4096 is animIndex 12, 8192 is 13 and
                                        // 16384 is 14. The idle check is a separate if. The rest
                                        // form one else-if chain headed by the level-up test, so
                                        // on a level-up frame none of the per-animation movement
                                        // runs.
                                        triggerFrameRule(unit, this.inputDirX, this.inputDirY);
                                        int moveX = this.inputDirX;
                                        int moveY = this.inputDirY;
                                        int currentAnimFlag = 1 << unit.animIndex;  //以2的animIndex次方表示当前动画
                                        if (DrawUtils.hasFlag(currentAnimFlag, 1)) {
                                            unit.stepX = 0;
                                            unit.stepY = 0;
                                            if (moveX != 0 || moveY != 0) {
                                                enterState(unit, 1, moveX, moveY);
                                            }
                                        }

                                        // Level-up. At playerLevel 2 it fires once experience
                                        // reaches 300. playerLevel becomes 3, both player caps and
                                        // current values become 130, heroDefense becomes 8,
                                        // experience restarts at 0, animation 15 plays and a type
                                        // 40 sprite is created at the unit. Slots 9 and 10 are
                                        // saved before the player values change.
                                        if (experience >= playerLevel * 150) {
                                            enterState(unit, 15, moveX, moveY);
                                            FrameWork.getSoundId(soundPaths[13]);
                                            experience = 0;
                                            playerLevel++;
                                            GameView.setSaveInt(9, playerLevel);
                                            GameView.setSaveInt(10, experience);
                                            GameView.saveSaveData();
                                            this.player.intBuf[0] = playerLevel * 10 + 100;
                                            heroMaxHp = this.player.intBuf[0];
                                            this.player.intBuf[1] = playerLevel * 10 + 100;
                                            heroMaxMp = this.player.intBuf[1];
                                            heroDefense = playerLevel * 2 + 2;
                                            createSprite(40, unit.posX, unit.posY, 0, (byte) 0);
                                        } else if (DrawUtils.hasFlag(currentAnimFlag, 2)) {
                                            unit.stepX = moveX * 6;
                                            unit.stepY = moveY * 4;
                                            if (moveX == 0 && moveY == 0) {
                                                enterState(unit, 0, moveX, moveY);
                                            }
                                        } else if (DrawUtils.hasFlag(currentAnimFlag, 4)) {
                                            unit.stepX = unit.mirrorFlag == 0 ? 8 : -8;
                                            unit.stepY = moveY * 6;

                                            if (unit.mirrorFlag == 0 && moveX == -1 || unit.mirrorFlag == 1 && moveX == 1) {
                                                enterState(unit, 0, moveX, moveY);
                                            }
                                        } else if (DrawUtils.hasFlag(currentAnimFlag, 16)) {
                                            unit.setPosition(this.tickCounter % 2 == 0 ? unit.posX + 1 : unit.posX - 1, unit.posY);
                                            unit.stepX = unit.mirrorFlag == 0 ? -1 : 1;
                                            unit.stepY = 0;
                                        } else if (!DrawUtils.hasFlag(currentAnimFlag, 512)) {
                                            if (DrawUtils.hasFlag(currentAnimFlag, 32)) {
                                                unit.stepX = unit.mirrorFlag == 0 ? -6 : 6;
                                            } else if (DrawUtils.hasFlag(currentAnimFlag, 65536)) {
                                                unit.stepX = unit.mirrorFlag == 0 ? -6 : 6;
                                            } else if (DrawUtils.hasFlag(currentAnimFlag, 131072)) {
                                                // At frame 4 of animation 17, an effect is spawned
                                                // at the player, offset by player.frameWidth(2)
                                                // toward the facing side.
                                                if (unit.seqPos == 4) {
                                                    spawnProjectile(this.player.mirrorFlag == 0 ? this.player.posX + this.player.frameWidth(2) : this.player.posX - this.player.frameWidth(2), this.player.posY, this.player.mirrorFlag);
                                                }
                                            } else if (DrawUtils.hasFlag(currentAnimFlag, 64)) {
                                                unit.stepX = unit.mirrorFlag == 0 ? -5 : 5;
                                                if (unit.seqPos == unit.sequenceLength() - 2 && unit.intBuf[0] <= 0) {
                                                    enterState(unit, 10, moveX, moveY);
                                                    FrameWork.getSoundId(soundPaths[7]);
                                                }
                                            } else if (DrawUtils.hasFlag(currentAnimFlag, 1024)) {
                                                unit.visible = this.tickCounter % 2 == 0;
                                                if (unit.seqPos == unit.sequenceLength() - 1) {
                                                    this.deathX = unit.posX;
                                                    this.deathY = unit.posY;
                                                    this.spriteLayers.removeAt(3, unitIndex);
                                                    GameView.setPendingScreen(3);
                                                }
                                            } else if (DrawUtils.hasFlag(currentAnimFlag, 4096)) {
                                                resolveAttacks(unit, 5, (byte) 3, playerLevel * 4 + 10);
                                            } else if (DrawUtils.hasFlag(currentAnimFlag, 8192)) {
                                                if (unit.seqPos != 1 && unit.seqPos != 2) {
                                                    unit.stepX = 0;
                                                } else {
                                                    unit.stepX = unit.mirrorFlag == 0 ? 2 : -2;
                                                }

                                                resolveAttacks(unit, 5, (byte) 4, playerLevel * 4 + 10);
                                            } else if (DrawUtils.hasFlag(currentAnimFlag, 16384)) {
                                                if (unit.seqPos < unit.sequenceLength() - 3) {
                                                    unit.stepX = unit.mirrorFlag == 0 ? 4 : -4;
                                                }

                                                resolveAttacks(unit, 5, (byte) 5, playerLevel * 4 + 10);
                                            }
                                        }

                                        // Runs for every unit after its step is set, whatever its
                                        // animation.
                                        keepOnScreen(unit, moveX);
                                    }
                                }
                            }

                            // Layer 5 entity. rawBytes[1] is the same kind of lock as on the
                            // player: while it is positive after the decrement, nothing below runs
                            // for this entity this frame.
                            Sprite enemySprite = SpriteLayers.layers[5][k];
                            updateOffscreenFlag(enemySprite, 60);
                            if (--enemySprite.rawBytes[1] <= 0) {
                                enemySprite.rawBytes[1] = 0;
                                triggerFrameRule(enemySprite, 0, 0);
                                int animFlags = 1 << enemySprite.animIndex;

                                // animIndex 0 and 1 get identical handling: updateEnemyMovement, then
                                // runEnemyAi.
                                if (DrawUtils.hasFlag(animFlags, 1)) {
                                    this.updateEnemyMovement(enemySprite);
                                    runEnemyAi(enemySprite);
                                }

                                if (DrawUtils.hasFlag(animFlags, 2)) {
                                    this.updateEnemyMovement(enemySprite);
                                    runEnemyAi(enemySprite);
                                }

                                // The same ±1 shake as the player's. Once intBuf[0] is 0 or less,
                                // the entity moves to animation 3.
                                if (DrawUtils.hasFlag(animFlags, 4)) {
                                    enemySprite.setPosition(this.tickCounter % 2 == 0 ? enemySprite.posX + 1 : enemySprite.posX - 1, enemySprite.posY);
                                    enemySprite.stepX = enemySprite.mirrorFlag == 0 ? -1 : 1;
                                    enemySprite.stepY = 0;
                                    if (enemySprite.intBuf[0] <= 0) {
                                        enterState(enemySprite, 3, 0, 0);
                                    }
                                }

                                // animIndex 3 and 4 slide backward at 3, where mirrorFlag 0 moves
                                // toward -x.
                                if (DrawUtils.hasFlag(animFlags, 8)) {
                                    enemySprite.stepX = enemySprite.mirrorFlag == 0 ? -3 : 3;
                                }

                                if (DrawUtils.hasFlag(animFlags, 16)) {
                                    enemySprite.stepX = enemySprite.mirrorFlag == 0 ? -3 : 3;
                                }

                                // animIndex 5 loses 2 of stepX toward zero each frame. 5 becomes 3
                                // and -5 becomes -3, while 1 would become -1 and is set to 0
                                // instead. A stationary 0 would become 2 and is also set to 0.
                                if (DrawUtils.hasFlag(animFlags, 32)) {
                                    int speed = enemySprite.stepX;
                                    int slowed = (speed > 0 ? -1 : 1) * 2 + speed;
                                    // 减速后方向反转或原本静止时归零
                                    if ((speed <= 0 || slowed < 0) && (speed >= 0 || slowed > 0)) {
                                        slowed = 0;
                                    }
                                    enemySprite.stepX = slowed;

                                    // With intBuf[0] at 0 or less, the entity goes to animation 7.
                                    // Otherwise, on tick 0 of its second-to-last frame, it enters
                                    // animation 8 when DrawUtils.randomInRange(0, 1) returns 0.
                                    if (enemySprite.intBuf[0] <= 0) {
                                        enterState(enemySprite, 7, 0, 0);
                                    }

                                    if (enemySprite.seqPos == enemySprite.sequenceLength() - 2 && enemySprite.tickCount == 0
                                            && DrawUtils.randomInRange(0, 1) == 0) {
                                        enterState(enemySprite, 8, 0, 0);
                                    }
                                }

                                // animIndex 7 blinks on DrawUtils.frameCounter rather than
                                // tickCounter. On its final frame it drops a spriteType 34 pickup,
                                // passing 0, 2 or 4 for random results 0, 1 and 2; these are the
                                // same values the layer 1 pickup uses for its 10, 5 and 1 tiers.
                                // It then adds intBuf[3] to experience, saves slot 10 and removes
                                // itself.
                                if (DrawUtils.hasFlag(animFlags, 128)) {
                                    enemySprite.visible = DrawUtils.frameCounter % 2 != 0;
                                    if (enemySprite.seqPos == enemySprite.sequenceLength() - 1) {
                                        int dropType = DrawUtils.randomInRange(0, 2);
                                        if (dropType == 0) {
                                            spawnMapDecor(34, enemySprite.posX, enemySprite.posY, (byte) 0, (byte) 2, dropType, 0);
                                        } else if (dropType == 1) {
                                            spawnMapDecor(34, enemySprite.posX, enemySprite.posY, (byte) 0, (byte) 2, 2, 0);
                                        } else if (dropType == 2) {
                                            spawnMapDecor(34, enemySprite.posX, enemySprite.posY, (byte) 0, (byte) 2, 4, 0);
                                        }

                                        experience += enemySprite.intBuf[3];
                                        GameView.setSaveInt(10, experience);
                                        GameView.saveSaveData();
                                        this.spriteLayers.removeAt(5, k);
                                    }
                                }

                                DrawUtils.hasFlag(animFlags, 1);

                                // animIndex 8 acts through resolveAttack on tick 0. It passes column
                                // 6 of a enemyTypeStats row chosen by spriteType, and a value of intBuf[2]
                                // × 4 + 6, or + 12 for type 7; intBuf[2] of 3 gives 18, or 24 for
                                // type 7. Types 5 and 6 also move forward at 8.
                                if (DrawUtils.hasFlag(animFlags, 256)) {
                                    switch (enemySprite.spriteType) {
                                        case 2:
                                            if (enemySprite.tickCount == 0) {
                                                resolveAttack(enemySprite, (byte) this.enemyTypeStats[0][6], enemySprite.intBuf[2] * 4 + 6);
                                            }
                                            break;
                                        case 3:
                                            if (enemySprite.tickCount == 0) {
                                                resolveAttack(enemySprite, (byte) this.enemyTypeStats[1][6], enemySprite.intBuf[2] * 4 + 6);
                                            }
                                            break;
                                        case 4:
                                            if (enemySprite.tickCount == 0 && enemySprite.tickCount == 0) {
                                                resolveAttack(enemySprite, (byte) this.enemyTypeStats[1][6], enemySprite.intBuf[2] * 4 + 6);
                                            }
                                            break;
                                        case 5:
                                            if (enemySprite.tickCount == 0 && enemySprite.tickCount == 0) {
                                                resolveAttack(enemySprite, (byte) this.enemyTypeStats[3][6], enemySprite.intBuf[2] * 4 + 6);
                                            }
                                            break;
                                        case 6:
                                            if (enemySprite.tickCount == 0 && enemySprite.tickCount == 0) {
                                                resolveAttack(enemySprite, (byte) this.enemyTypeStats[3][6], enemySprite.intBuf[2] * 4 + 6);
                                            }
                                            break;
                                        case 7:
                                            if (enemySprite.tickCount == 0 && enemySprite.tickCount == 0) {
                                                resolveAttack(enemySprite, (byte) this.enemyTypeStats[5][6], enemySprite.intBuf[2] * 4 + 12);
                                            }
                                            break;
                                        default:
                                            break;
                                    }

                                    if (enemySprite.spriteType == 5 || enemySprite.spriteType == 6) {
                                        enemySprite.stepX = enemySprite.mirrorFlag == 0 ? 8 : -8;
                                    }
                                }

                                // 440 is the sum of the bits for animIndex 3, 4, 5, 7 and 8, and
                                // 268 is the sum for 2, 3 and 8. Together they allow turning only
                                // outside animIndex 2, 3, 4, 5, 7 and 8. The entity flips when the
                                // player is behind it: to its left while mirrorFlag is 0, or to
                                // its right while it is 1.
                                if ((animFlags & 440) == 0 && this.player != null) {
                                    Sprite target = this.player;
                                    if ((animFlags & 268) == 0
                                            && (target.posX < enemySprite.posX && enemySprite.mirrorFlag == 0
                                                    || target.posX > enemySprite.posX && enemySprite.mirrorFlag == 1)) {
                                        enemySprite.toggleMirror();
                                    }
                                }

                                // The walk-to-idle test and the screen 1 bounds run after
                                // stageMap.moveSprite. The bounds compare posX + stepX and posY +
                                // stepY against the map, keeping x at least tileHeight + 1 from
                                // each side and y between 15 and mapPixelHeight.
                                this.stageMap.moveSprite(enemySprite);
                                if (enemySprite.stepX == 0 && enemySprite.stepY == 0 && (animFlags & 2) != 0) {
                                    enterState(enemySprite, 0, 0, 0);
                                }

                                if (GameView.currentScreenIndex == 1) {
                                    if (enemySprite.posX + enemySprite.stepX <= this.stageMap.tileWidth + 1) {
                                        enemySprite.setPosition(this.stageMap.tileWidth + 1, enemySprite.posY);
                                    }

                                    if (enemySprite.posX + enemySprite.stepX >= this.stageMap.mapPixelWidth - (this.stageMap.tileWidth + 1)) {
                                        enemySprite.setPosition(this.stageMap.mapPixelWidth - (this.stageMap.tileWidth + 1), enemySprite.posY);
                                    }

                                    if (enemySprite.posY + enemySprite.stepY <= 15) {
                                        enemySprite.setPosition(enemySprite.posX, 15);
                                    }

                                    if (enemySprite.posY + enemySprite.stepY >= this.stageMap.mapPixelHeight) {
                                        enemySprite.setPosition(enemySprite.posX, this.stageMap.mapPixelHeight);
                                    }
                                }

                                // On screen 8, every entity is forced back to animation 0 each
                                // frame.
                                if (GameView.currentScreenIndex == 8 && enemySprite.animIndex != 0) {
                                    enterState(enemySprite, 0, 0, 0);
                                }
                            }
                        }
                    }

                    // Layer 0: only spriteType 0 acts. While it passes the 533 × 533 bounds test
                    // and is in animIndex 0, it advances. It ends the stage when the player
                    // touches it in animIndex 0, 1 or 2 and layer 5 is empty.
                    Sprite stageExit = SpriteLayers.layers[0][j];
                    switch (stageExit.spriteType) {
                        case 0:
                            if (!isOutOfBounds(stageExit, 533, 533) && stageExit.animIndex == 0) {
                                stageExit.advance();
                                if (this.player != null && SpriteLayers.collides(stageExit, this.player) && (this.player.animIndex == 0 || this.player.animIndex == 1 || this.player.animIndex == 2) && SpriteLayers.layers[5].length <= 0) {
                                    // mapUnlockLevels[stageIndex] gives the level reached, capped at
                                    // 12. Save slot 1 is raised only when that level exceeds the
                                    // stored value, so it never goes down here. Level 12 leads to
                                    // index 10 and any other level to index 6. The continue
                                    // resumes the layer 0 countdown with the next sprite.
                                    int level = this.mapUnlockLevels[this.stageIndex];
                                    GameView.loadSaveData();
                                    this.unlockedLevel = GameView.getSaveInt(1);
                                    if (level > 12) {
                                        level = 12;
                                    }

                                    if (level > this.unlockedLevel) {
                                        this.unlockedLevel = level;
                                        GameView.setSaveInt(1, this.unlockedLevel);
                                        GameView.saveSaveData();
                                    }
                                    if (level == 12) {
                                        GameView.setPendingScreen(10);
                                    } else GameView.setPendingScreen(6);
                                    continue;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

            // Level select. A plate is usable when unlockedLevel ≥ level. A first tap selects it into
            // stageIndex; a second tap on the selected plate starts it. Levels 0 and 4 go through
            // index 15 with chapterPageIdx 0 or 2. Level 1 calls requestPayment while save slot 15
            // reads 0. Any other start requests index 0. A tap on a locked plate only shows a
            // message.
            case 6:
                this.tickMessage();

                for (int level = 0; level < 12; ++level) {
                    if (this.unlockedLevel >= level) {
                        if (GameView.isTapInRect(this.platePositions[level][0], this.platePositions[level][1], this.plateWidth, this.plateHeight, false)) {
                            if (this.stageIndex == level) {
                                if (this.stageIndex != 0 && this.stageIndex != 4) {
                                    if (this.stageIndex == 1) {
                                        GameView.loadSaveData();
                                        if (GameView.getSaveInt(15) == 0) {
                                            requestPayment();
                                        } else {
                                            GameView.setPendingScreen(0);
                                        }
                                    } else {
                                        GameView.setPendingScreen(0);
                                    }
                                } else {
                                    if (this.stageIndex == 0) {
                                        chapterPageIdx = 0;
                                    } else if (this.stageIndex == 4) {
                                        chapterPageIdx = 2;
                                    }
                                    GameView.setPendingScreen(15);
                                }
                            } else {
                                this.stageIndex = level;
                            }
                            FrameWork.getSoundId(soundPaths[14]);
                        }
                    } else if (GameView.isTapInRect(this.platePositions[level][0], this.platePositions[level][1], this.plateWidth, this.plateHeight, false)) {
                        this.showMessage("关卡未开启");
                        FrameWork.getSoundId(soundPaths[14]);
                    }
                }

                // The 60 × 60 area at (473, 260) is the back button here and in the shop.
                if (GameView.isTapInRect(473, 260, 60, 60, false)) {
                    GameView.setNextScreen(2);
                    FrameWork.getSoundId(soundPaths[14]);
                }

                // shopFromMenu is cleared so the shop's back button returns to level select.
                if (GameView.isTapInRect(this.shopIconX, this.shopIconY, this.shopIconWidth, this.shopIconHeight, false)) {
                    System.out.println("商店");
                    this.shopFromMenu = false;
                    GameView.setPendingScreen(14);
                    FrameWork.getSoundId(soundPaths[14]);
                }
                break;
            // Waits until endingTextBox is ready or mask 262176 is pressed. Any exception, including one
            // from endingTextBox still being null, is caught and ignored, and the check repeats on the
            // next frame.
            case 7:
                try {
                    if (endingTextBox.scrollStep() || GameView.hasPressed(262176)) {
                        GameView.startCoverTransition();
                        GameView.setPendingScreen(10);
                    }
                } catch (Exception exception) {
                }
                break;
            // A press of mask 262176, or a hold anywhere in the 533 × 320 rectangle from the
            // origin, moves on to screen 2.
            case 10:
                if (GameView.hasPressed(262176) || GameView.hasHeld(134217728) && GameView.isTapInRect(0, 0, 533, 320, false)) {
                    GameView.setNextScreen(2);
                    FrameWork.getSoundId(soundPaths[14]);
                }
                break;
            case 11:
                if (GameView.isIconTapped(0)) {
                    GameView.setNextScreen(2);
                }

                if (GameView.isIconTapped(453)) {
                    GameView.setPendingScreen(1);
                }
                break;
            // Rows 1 and 4 show a message when save slot 18 or 20 is non-zero. The back button
            // sets text size 12 and requests screen 1.
            case 13:
                this.tickMessage();
                if (GameView.isTapInRect(this.smsX, this.smsY1, this.smsWidth, this.smsHeight, false)) {
                    GameView.loadSaveData();
                    if (GameView.getSaveInt(18) != 0) {
                        this.showMessage("已经开启");
                    }
                }

                GameView.isTapInRect(this.smsX, this.smsY2, this.smsWidth, this.smsHeight, false);
                GameView.isTapInRect(this.smsX, this.smsY3, this.smsWidth, this.smsHeight, false);

                if (GameView.isTapInRect(this.smsX, this.smsY4, this.smsWidth, this.smsHeight, false)) {
                    GameView.loadSaveData();
                    if (GameView.getSaveInt(20) != 0) {
                        this.showMessage("已经开启");
                    }
                }

                if (GameView.isTapInRect(this.backButtonX, this.backButtonY, this.backButtonWidth, this.backButtonHeight, false)) {
                    DrawUtils.setTextSize(12);
                    GameView.setPendingScreen(1);
                    FrameWork.getSoundId(soundPaths[14]);
                }
                break;
            // Shop. In mode 0, the first tap on an item selects it into selectedShopItem and a second tap
            // opens quantity mode with buyQuantity at 1. In mode 1, minus and plus keep buyQuantity
            // within 1..99. Confirm charges buyQuantity × 100 from gold: 3 items cost 300 and
            // leave 700 of 1000. The items go to potionCount or mpPotionCount, then everything is
            // saved. With too little money, a message is shown and mode 1 stays open.
            case 14:
                this.tickMessage();
                switch (this.shopMode) {
                    case 0:
                        if (GameView.isTapInRect(this.shopItemX, this.shopItemY, this.shopItemWidth, this.shopItemHeight, false)) {
                            if (selectedShopItem == 0) {
                                this.shopMode = 1;
                                buyQuantity = 1;
                            } else {
                                selectedShopItem = 0;
                            }
                            FrameWork.getSoundId(soundPaths[14]);
                        }

                        if (GameView.isTapInRect(this.shopItemX + this.shopItemWidth + this.shopItemGap, this.shopItemY, this.shopItemWidth, this.shopItemHeight, false)) {
                            if (selectedShopItem == 1) {
                                this.shopMode = 1;
                                buyQuantity = 1;
                            } else {
                                selectedShopItem = 1;
                            }
                            FrameWork.getSoundId(soundPaths[14]);
                        }

                        // Back leads to the menu (index 17) when the shop was opened from there,
                        // otherwise to level select (index 6).
                        if (GameView.isTapInRect(473, 260, 60, 60, false)) {
                            if (this.shopFromMenu) {
                                GameView.setPendingScreen(17);
                            } else {
                                GameView.setPendingScreen(6);
                            }
                            FrameWork.getSoundId(soundPaths[14]);
                        }
                        break;
                    case 1:
                        if (GameView.isTapInRect(this.leftButtonX, this.leftButtonY, this.buttonWidth, this.buttonHeight, false)) {
                            --buyQuantity;
                            if (buyQuantity <= 0) {
                                buyQuantity = 1;
                            }

                            FrameWork.getSoundId(soundPaths[14]);
                        }

                        if (GameView.isTapInRect(this.rightButtonX, this.rightButtonY, this.buttonWidth, this.buttonHeight, false)) {
                            ++buyQuantity;
                            if (buyQuantity > 99) {
                                buyQuantity = 99;
                            }

                            FrameWork.getSoundId(soundPaths[14]);
                        }

                        if (GameView.isTapInRect(this.confirmX, this.bottomRowY, this.confirmWidth, this.confirmHeight, false)) {
                            // The purchase goes through only when gold covers the whole
                            // quantity, so gold never goes below 0 here.
                            if (gold >= buyQuantity * 100) {
                                gold -= buyQuantity * 100;
                                GameView.setSaveInt(13, gold);
                                if (selectedShopItem == 0) {
                                    potionCount += buyQuantity;
                                    GameView.setSaveInt(11, potionCount);
                                } else if (selectedShopItem == 1) {
                                    mpPotionCount += buyQuantity;
                                    GameView.setSaveInt(12, mpPotionCount);
                                }

                                GameView.saveSaveData();
                                this.shopMode = 0;
                            } else {
                                this.showMessage("金钱不足");
                            }

                            FrameWork.getSoundId(soundPaths[14]);
                        }

                        if (GameView.isTapInRect(this.cancelX, this.bottomRowY, this.confirmWidth, this.confirmHeight, false)) {
                            this.shopMode = 0;
                            FrameWork.getSoundId(soundPaths[14]);
                        }
                        break;
                    default:
                        break;
                }
                break;
            // chapterSprite is static and may be null; in that case this screen does nothing this
            // frame.
            case 15:
                if (null != chapterSprite) {
                    updateChapterSprite(chapterSprite);
                }
                break;
            // The first button counts taps in storyPageIndex and requests index 0 once the count
            // exceeds 2, for example on the third tap starting from 0. The second button requests
            // index 0 at once.
            case 16:
                if (GameView.isTapInRect(this.storyPageX + this.storyButtonGap, this.continueY, this.continueWidth, this.continueHeight, false)) {
                    ++storyPageIndex;
                    if (storyPageIndex > 2) {
                        GameView.setPendingScreen(0);
                    }

                    FrameWork.getSoundId(soundPaths[14]);
                }

                if (GameView.isTapInRect(this.storyPageX + this.storyButtonGap + this.storyButtonGap + this.continueWidth, this.continueY, this.continueWidth, this.continueHeight, false)) {
                    GameView.setPendingScreen(0);
                    FrameWork.getSoundId(soundPaths[14]);
                }
                break;
            // Four rows with highlight-then-confirm taps. Row 0 opens index 18, row 1 index 19,
            // row 2 the shop with shopFromMenu set, and row 3 requests screen 11. The back button
            // requests screen 1, as on screen 13.
            case 17:
                if (GameView.isTapInRect(this.menuButtonX, this.menuButtonY1, this.menuButtonWidth, this.menuButtonHeight, false)) {
                    if (menuIndex == 0) {
                        GameView.setPendingScreen(18);
                    } else {
                        menuIndex = 0;
                    }

                    FrameWork.getSoundId(soundPaths[14]);
                }

                if (GameView.isTapInRect(this.menuButtonX, this.menuButtonY2, this.menuButtonWidth, this.menuButtonHeight, false)) {
                    if (menuIndex == 1) {
                        GameView.setPendingScreen(19);
                    } else {
                        menuIndex = 1;
                    }

                    FrameWork.getSoundId(soundPaths[14]);
                }

                if (GameView.isTapInRect(this.menuButtonX, this.menuButtonY3, this.menuButtonWidth, this.menuButtonHeight, false)) {
                    if (menuIndex == 2) {
                        this.shopFromMenu = true;
                        GameView.setPendingScreen(14);
                    } else {
                        menuIndex = 2;
                    }

                    FrameWork.getSoundId(soundPaths[14]);
                }

                if (GameView.isTapInRect(this.menuButtonX, this.menuButtonY4, this.menuButtonWidth, this.menuButtonHeight, false)) {
                    if (menuIndex == 3) {
                        GameView.setPendingScreen(11);
                    } else {
                        menuIndex = 3;
                    }

                    FrameWork.getSoundId(soundPaths[14]);
                }

                if (GameView.isTapInRect(this.backButtonX, this.backButtonY, this.backButtonWidth, this.backButtonHeight, false)) {
                    DrawUtils.setTextSize(12);
                    GameView.setPendingScreen(1);
                    FrameWork.getSoundId(soundPaths[14]);
                }
                break;
            // Volume screen. Pressing the left 100 × 70 area lowers FrameWork.currentVolume and
            // the right one raises it, clamped to 0..5. Music and effects both get currentVolume ×
            // 0.1, so the loudest setting is 0.5. The back button at (400, 270) returns to index
            // 17.
            case 18:
                if (GameView.hasPressed(134217728) && GameView.isTapInRect(400, 270, 133, 50, false)) {
                    GameView.setPendingScreen(17);
                    FrameWork.getSoundId(soundPaths[14]);
                }

                if (GameView.hasPressed(134217728)) {
                    if (GameView.isTapInRect(0, 160, 100, 70, false)) {
                        --FrameWork.currentVolume;
                        if (FrameWork.currentVolume <= 0) {
                            FrameWork.currentVolume = 0;
                        }

                        this.pressedVolumeButton = 1;
                        FrameWork.setMusicVolume((float) FrameWork.currentVolume * 0.1F);
                        FrameWork.setEffectVolume((float) FrameWork.currentVolume * 0.1F);
                    } else if (GameView.isTapInRect(433, 160, 100, 70, false)) {
                        ++FrameWork.currentVolume;
                        if (FrameWork.currentVolume >= 5) {
                            FrameWork.currentVolume = 5;
                        }

                        this.pressedVolumeButton = 2;
                        FrameWork.setMusicVolume((float) FrameWork.currentVolume * 0.1F);
                        FrameWork.setEffectVolume((float) FrameWork.currentVolume * 0.1F);
                    }
                } else {
                    this.pressedVolumeButton = 0;
                }
                break;
            // Only a back button, returning to the menu at index 17.
            case 19:
                if (GameView.hasPressed(134217728) && GameView.isTapInRect(400, 270, 133, 50, false)) {
                    GameView.setPendingScreen(17);
                    FrameWork.getSoundId(soundPaths[14]);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Drops this class's references to images, tile sets and fonts. The clear* helpers run first,
     * then the remaining static fields are set to null one by one. Instance layout fields and
     * sprites are left as they are.
     */
    @Override
    public final void reset() {
        clearTitleImages();
        clearChapterImages();
        clearStoryImages();
        clearShopImages();
        frameImages = null;
        deadNumberDisplay = null;
        killKeyAlt2Image = null;
        justBoardImage = null;
        mpPotionIcon = null;
        shopIconAlt = null;
        hpPotionIcon = null;
        killKeyAlt1Image = null;
        killKey3Image = null;
        spriteD = null;
        itemSlotImage = null;
        countFont = null;
        dpadTiles = null;
        mainBackDisplay = null;
        goldIcon = null;
        goldFont = null;
        System.out.println("清空RunGame");
        clearMidHelpImages();
        clearListImages();
        clearVolumeImages();
        clearMidmenuImages();
        clearBattleImages();
        System.out.println("清理游戏里所有");
    }
}
