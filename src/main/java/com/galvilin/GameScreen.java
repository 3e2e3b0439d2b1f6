/*
 * Holds the state of one battle screen. Per-instance fields cover its sprites, tile map, text
 * boxes, grids and on-screen layout rectangles. Static bitmaps, tile sets and counters are shared
 * by every instance, so a write through one instance is seen by all others and outlasts any single
 * screen. The final fields debugMode, tileGridFixed and fixedGrid must each be assigned exactly
 * once during construction; their references never change afterwards, though the arrays' contents
 * still can.
 */
package com.galvilin;

import android.graphics.Bitmap;
import app.resources.GameResources;
import app.resources.SoundPaths;
import com.lannonia.Animatable;
import com.lannonia.Sprite;
import com.lannonia.SpriteLayers;
import com.lannonia.TextBox;
import com.lannonia.TileMap;
import com.lannonia.TileSet;

/**
 * 游戏界面
 */
public final class GameScreen implements SoundPaths, GameResources, Animatable {
	TileMap camera;
	SpriteLayers connection;
	Sprite player;
	Sprite enemy;
	/**
	 * Public but final, so other classes can read this flag while only construction can set it.
	 */
	public final boolean debugMode;
	String intro;
	TextBox board;
	String message;
	public int[] slots;
	/**
	 * A three-level array, so each row and cell array can have its own length; nothing here forces
	 * a rectangular shape.
	 */
	int[][][] tileGrid;
	/**
	 * Unlike tileGrid, this reference is fixed for the instance's lifetime, but its elements can
	 * still be overwritten in place.
	 */
	final int[][][] tileGridFixed;
	public int[] rowOffsets;
	byte[][] byteGrid;
	public int limit;
	private int[][] directions;
	private int[][] markGrid;
	private int[][] pathGrid;
	/**
	 * Private and final: the array reference is set once per instance and cannot be swapped, while
	 * its cells stay writable.
	 */
	private final int[][] fixedGrid;
	private int[][] buffer2;
	public int[][] valueGrid;
	/**
	 * These static references start as null, so they must be assigned before any dereference or a
	 * NullPointerException follows.
	 */
	static TileSet titleFont = null;
	static TileSet mainBackDisplay = null;
	static TextBox sharedBoard = null;
	private boolean stateFlag;
	private int spawnIndex;
	private boolean modeFlag;
	private int tickCounter;
	private boolean attackedFlag;
	int firstCount;
	int secondCount;
	public int totalCount;
	public boolean optionFlag;
	public int overlayX;
	public int overlayY;
	public int overlayWidth;
	public int overlayHeight;
	public int primaryId;
	public int secondaryId;
	/**
	 * Shared by all instances and starting at 1; a change made anywhere stays in effect for later
	 * screens.
	 */
	public static int difficulty = 1;
	public int buttonFlags;
	/**
	 * Private static, so one tile sprite is shared across every instance of this class rather than
	 * held per screen.
	 */
	private static Sprite currentTile = null;
	private int buttonWidth;
	private int buttonHeight;
	private int buttonX;
	private int buttonY;
	private int leftColumnX;
	private int bottomRowY;
	private int confirmWidth;
	private int confirmHeight;
	private int cancelX;
	private int optionX;
	private int continueY;
	private int continueWidth;
	private int continueHeight;
	private int optionOffset;
	private int menuTop;
	private int menuGap;
	private int menuButtonX;
	private int menuButtonY1;
	private int menuButtonWidth;
	private int menuButtonHeight;
	private int menuButtonY2;
	private int menuButtonY3;
	private int menuButtonY4;
	private int smsX;
	private int smsY;
	private int pendingTicks;
	private int shopGapX;
	private int shopGapY;
	private int plateWidth;
	private int plateHeight;
	private int shopValue;
	private int shopInfoX;
	private int shopInfoY;
	private int shopIconWidth;
	private int shopIconHeight;
	private int shopSlotGap;
	private int buffer;
	private int buttonX2;
	private int buttonY2;
	private int buttonSpacing;
	private int buttonWidth2;
	private int itemHeight;
	private int hpIconX;
	public int frameCount;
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
	private int dialogIndex;
	/**
	 * Unlike the per-instance dialogIndex, the group and offset are static, so a dialog position
	 * set by one screen carries over to the next instance.
	 */
	private static int dialogGroup;
	private static int dialogOffset;
	private String[][][] dialogScript;
	private int effectOffsetX;
	private int effectOffsetY;
	private int effectX;
	private int effectY;
	private int effectWidth;
	private int effectHeight;
	private int menuOffsetX;
	private int menuOffsetY;
	private int listTop;
	private int listGap;
	private int menuStartX;
	private int menuRowY1;
	private int listWidth;
	private int listItemHeight;
	private int menuRowY2;
	private int menuRowY3;
	private int menuRowY4;
	private byte stateByte;
	private int baseValue;
	private int stepValue;
	private int damageFactor;
	private boolean fastMode;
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
	static Bitmap blinkIcon;
	static Bitmap blinkIconAlt;
	static Bitmap shopSprite;
	static Bitmap shopSpriteAlt;
	static Bitmap shopBack;
	static Bitmap shopBack2;
	static Bitmap goldIcon;
	static Bitmap shopItem1;
	static Bitmap shopItem2;
	static Bitmap shopItem3;
	static Bitmap shopItem4;
	static Bitmap shopSlotMain;
	static Bitmap shopSlotSide;
	static Bitmap shopSlotExtra;
	static Bitmap confirmButton;
	static Bitmap cancelButton;
	static Bitmap extraIcon;
	static Bitmap rightButton;
	static Bitmap panelTitle;
	static Bitmap panelTitleAlt;
	static Bitmap choiceOptionA;
	static Bitmap choiceOptionB;
	static Bitmap choiceOptionC;
	static Bitmap continueButton;
	static Bitmap cursorRight;
	static Bitmap killKey4Image;
	static Bitmap itemIcon;
	static Bitmap itemImage2;
	static Bitmap bombIcon;
	static Bitmap killKeyAlt1Image;
	static Bitmap killKeyAlt2Image;
	static Bitmap killKeyAlt3Image;
	static Bitmap killKeyAlt4Image;
	static Bitmap comboIcon;
	static Bitmap levelIcon;
	static Bitmap battleSpriteA;
	static Bitmap battleSpriteB;
	static Bitmap battleSpriteC;
	static Bitmap battleSpriteD;
	static Bitmap backgroundImage;
	static TileSet comboFont;
	static TileSet levelFont;
	/**
	 * Public static array, null until assigned; every instance and outside class indexes the same
	 * array.
	 */
	public static Sprite[] sprites;
	public static boolean clampToCamera;
	public static int bonusLevel;
	public static int animationFrames;
	public static int animationTicks;
	static Bitmap menuBack;
	static Bitmap menuItemA;
	static Bitmap menuItemASelected;
	static Bitmap helpButton1;
	static Bitmap helpButton2;
	static Bitmap menuItemC;
	static Bitmap menuItemCSelected;
	static Bitmap menuHelpButton1;
	static Bitmap menuHelpButton2;
	static Bitmap overlay;
	static Bitmap congratsImage;
	static Bitmap listItemA;
	static Bitmap listItemB;
	static Bitmap listItemC;
	static Bitmap listItemD;
	public static TileSet font;
	public static TileSet numberFont2;
	public static TileSet bigFont;
	public static TileSet frontNumberDisplay;
	public static TileSet hintFont;
	public static TileSet countFont;
	public static TileSet menuPanel;
	static Bitmap killKey1Image;
	static Bitmap killKey2Image;
	static Bitmap killKey3Image;
	public static int comboValue;
	public static int comboTimer;
	public static boolean comboFlag;
	public static int pulseCount;
	public static int pulseTimer;
	static Bitmap battleSpriteE;
	static Bitmap battleSpriteF;
	static Bitmap battleSpriteG;
	public static TileSet buttonImages;
	public static String messageText;
	public static int messageTimer;
	private static Sprite chapterSprite;
	private static int chapterIndex;
	static Bitmap aboutCover = null;
	public static int heroDefense;
	/**
	 * These defaults start at 10000, 37, 2 and 2. Being public static and not final, any class may
	 * change them, and later readers see the new value.
	 */
	public static int defaultLimit = 10000;
	public static int defaultSize = 37;
	public static int defaultButtonFlags = 2;
	public static int potionCount = 2;
	/**
	 * Left to Java defaults, so these start at 0, 0 and false until assigned.
	 */
	public static int cameraX;
	public static int limitValue;
	public static boolean enabled;
	public static TileSet frameImages;
	public static int maxCount;
	static Bitmap infoBackAlt;
	public static TileSet overlayPanel;
	public static TileSet optionStrip;
	public static TileSet optionIcon;
	static Bitmap panelBack;
	public static TileSet deadNumberDisplay;
	/**
	 * Private static indices start at 0 and are shared by all instances, so one screen's selection
	 * persists into the next.
	 */
	private static int choiceIndex;
	private static int currentTileIndex;
	private static int rowIndex;
	private static int columnIndex;
	/**
	 * Like the other static bitmaps, these start null and must be loaded before drawing.
	 */
	static Bitmap overlayX_bitmap;
	static Bitmap overlayY_bitmap;
	static Bitmap spriteSheet_bitmap;
	static Bitmap spriteSheetAlt_bitmap;
	static Bitmap chapterFrame_bitmap;
	static Bitmap midHelpFrame_bitmap;
	static Bitmap midmenuFrame_bitmap;
	static Bitmap barHorizontal3_bitmap;
	static Bitmap barHorizontal2_bitmap;
	static Bitmap barHorizontal1_bitmap;
	static Bitmap backdrop_bitmap;
	static Bitmap chapterBack_bitmap;
}
