/*
 * Prepares each screen of the game when it becomes current: flipMirror reads
 * GameView.currentScreenIndex and, for that index, releases images held for other screens, loads
 * bitmaps and sliced tile sets into static fields, or both. After loading, it derives pixel layout
 * values (button rectangles, gaps, grid cells) into instance fields from the loaded bitmaps'
 * sizes, so each image must load before the layout that reads its width or height. Some screens
 * also read saved values through GameView before using them. The static images and fonts are
 * shared by every instance and stay set until a later screen replaces or clears them.
 */
package com.galvilin;

import android.graphics.Bitmap;

import com.IA.QSCM.R;
import com.lannonia.Animatable;
import com.lannonia.DrawUtils;
import com.lannonia.Sprite;
import com.lannonia.TextBox;
import com.lannonia.TileMap;
import com.lannonia.TileSet;
import app.resources.GameResources;
import app.resources.SoundPaths;

import java.io.DataInputStream;

/**
 * Holds the images, fonts and layout numbers for every screen; the Animatable hook flipMirror
 * fills them for the current screen index.
 */
public final class GameScreen implements SoundPaths, GameResources, Animatable {

    /**
     * Static bitmaps are shared by all instances and keep their last loaded value until a later
     * screen reloads or clears them.
     */
    static Bitmap shopBase;
    static Bitmap blinkIcon;
    static Bitmap blinkIconAlt;
    static Bitmap shopBack;
    static Bitmap shopBack2;
    static Bitmap goldIcon;
    static Bitmap shopItem1;
    static Bitmap shopItem2;
    static Bitmap shopItem3;
    static Bitmap shopItem4;
    static Bitmap confirmButton;
    static Bitmap cancelButton;
    static Bitmap leftButton;
    static Bitmap rightButton;
    static Bitmap shopHealthIcon;
    static Bitmap shopManaIcon;
    static Bitmap choiceOptionA;
    static Bitmap choiceOptionB;
    static Bitmap choiceOptionC;
    static Bitmap continueButton;
    static Bitmap cursorRight;
    static Bitmap battleSpriteA;
    static Bitmap battleSpriteB;
    static Bitmap battleSpriteC;
    static Bitmap battleSpriteD;
    static Bitmap menuBack;
    static Bitmap settingsButton;
    static Bitmap settingsButtonSelected;
    static Bitmap helpButton;
    static Bitmap helpButtonSelected;
    static Bitmap shopButton;
    static Bitmap shopButtonSelected;
    static Bitmap mainMenuButton;
    static Bitmap mainMenuButtonSelected;
    static Bitmap overlay;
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
    public static TileSet numberFont2;
    public static TileSet bigFont;
    public static TileSet frontNumberDisplay;
    public static TileSet hintFont;
    public static TileSet menuPanel;
    static Bitmap battleSpriteE;
    static Bitmap battleSpriteF;
    static Bitmap battleSpriteG;
    /**
     * Built only by screen 15 from sprite data slot 46; chapterAnimation picks which animation it
     * starts with.
     */
    private static Sprite chapterSprite;
    private static int chapterAnimation;
    static Bitmap infoBackAlt;
    public static TileSet soundIcons;
    public static TileSet optionStrip;
    public static TileSet optionIcon;
    static Bitmap optionsBack;
    /**
     * Selection indices for the choice, dialogue and menu screens, each set back to 0 when its
     * screen loads.
     */
    private static int choiceIndex;
    private static int dialogGroup;
    private static int dialogOffset;
    private static int menuIndex;
    private static int smsMenuIndex;
    static Bitmap chapterBack;
    static Bitmap backdrop;
    static Bitmap barHorizontal1;
    static Bitmap barHorizontal2;
    static Bitmap barHorizontal3;
    static Bitmap levelPlate1;
    static Bitmap levelPlate2;
    static Bitmap levelPlate3;
    static Bitmap lockIcon;
    static Bitmap bossIcon;
    static Bitmap scrollBack;
    /**
     * Screen 7 rebuilds titleFont and boardN on each load, replacing any earlier instances.
     */
    static TileSet titleFont = null;
    static TextBox boardN = null;
    /**
     * Starts at 10000; screen 14 replaces it with save slot 13.
     */
    public static int maxScore = 10000;
    static Bitmap aboutCover = null;
    /**
     * Filled from save slot 1 when screen 6 loads.
     */
    public int stageProgress;
    public int shopIndex;
    /**
     * Bounds of the overlay image, set by screen 3 so it is centred in the 533 by 320 area.
     */
    public int overlayX;
    public int overlayY;
    public int overlayWidth;
    public int overlayHeight;
    private int buttonWidth;
    private int buttonHeight;
    private int rightButtonX;
    private int rightButtonY;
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
    private int backButtonX;
    private int backButtonY;
    private int shopGapX;
    private int shopGapY;
    private int plateWidth;
    private int plateHeight;
    private int panelHeight;
    private int shopInfoX;
    private int shopInfoY;
    private int shopIconWidth;
    private int shopIconHeight;
    private int shopSlotGap;
    private int itemX;
    private int itemY;
    private int itemGap;
    private int itemWidth;
    private int itemHeight;
    private int buttonX;
    private int buttonY;
    /**
     * Used as a plain selector, not a counter, in the code here: screen 0 maps it through slots,
     * screen 6 sets it to 0, and screen 16 picks its story images by it.
     */
    public int frameCount;
    private TextBox dialogBox;
    private int backButtonWidth;
    private int backButtonHeight;
    private int smsTop;
    private int smsGap;
    private int smsX;
    private int smsY1;
    private int smsWidth;
    private int smsHeight;
    private int smsY2;
    private int smsY3;
    private int smsY4;
    TileMap camera;
    Sprite player;
    Sprite enemy;
    String message;
    /**
     * Lookup table that screen 0 uses to remap frameCount; frameCount must be a valid index into
     * it at that point.
     */
    public int[] slots;
    /**
     * Twelve {x, y} pairs in row-major order (four columns, three rows), built when screen 6
     * loads.
     */
    private int[][] gridPositions;
    /**
     * Indexed as [group][entry][field]; screen 8 shows field 1 of entry 0 in group dialogGroup as
     * its first text.
     */
    private String[][][] dialogScript;

    // Loads the images and layout values needed by the current screen state.
    @Override
    public final void flipMirror() {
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
                    // Remaps the value through the table; for example, with frameCount 2 it
                    // becomes slots[2]. If this or loadResources throws, the trace is printed and
                    // the rest of the step is skipped.
                    frameCount = slots[frameCount];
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
                clearHudImages();
                clearMidHelpImages();
                clearBattleImages();
                clearShopImages();
                // Runs after the releases, so no key input buffered before this screen carries
                // into it.
                DrawUtils.clearKeyBuffer();
                break;
            case 3: {
                try {
                    // The overlay is centred; for example, an overlay 333 by 200 gives overlayX =
                    // (533 - 333) / 2 = 100 and overlayY = (320 - 200) / 2 = 60.
                    menuBack = DrawUtils.loadBitmap(R.drawable.midmenu);
                    overlay = DrawUtils.loadBitmap(R.drawable.over);
                    overlayWidth = overlay.getWidth();
                    overlayHeight = overlay.getHeight();
                    overlayX = (533 - overlay.getWidth()) / 2;
                    overlayY = (320 - overlay.getHeight()) / 2;
                } catch (Exception e) {
                }
                break;
            }
            case 4:
                // Same load as screen 0, but with no image release and no frameCount remap.
                loadResources();
                break;

            case 6:

                frameCount = 0;
                // Save data must be loaded before getSaveInt reads slot 1.
                GameView.loadSaveData();
                stageProgress = GameView.getSaveInt(1);
                try {
                    DrawUtils.setTextSize(16);
                    backdrop = DrawUtils.loadBitmap(R.drawable.ui_back_info);
                    bossIcon = DrawUtils.loadBitmap(R.drawable.bossguan);
                    shopBase = DrawUtils.loadBitmap(R.drawable.shangdiandi);
                    blinkIcon = DrawUtils.loadBitmap(R.drawable.shangdian1);
                    blinkIconAlt = DrawUtils.loadBitmap(R.drawable.shangdian2);
                    scrollBack = DrawUtils.loadBitmap(R.drawable.shu);
                    lockIcon = DrawUtils.loadBitmap(R.drawable.suo);
                    barHorizontal1 = DrawUtils.loadBitmap(R.drawable.heng1);
                    barHorizontal2 = DrawUtils.loadBitmap(R.drawable.heng2);
                    barHorizontal3 = DrawUtils.loadBitmap(R.drawable.heng3);
                    levelPlate1 = DrawUtils.loadBitmap(R.drawable.ban1);
                    levelPlate2 = DrawUtils.loadBitmap(R.drawable.ban2);
                    levelPlate3 = DrawUtils.loadBitmap(R.drawable.ban3);
                    // Each digit font is cut into ten equal tiles across the image's full height;
                    // a 200-pixel-wide image gives 20-pixel tiles (integer division drops any
                    // remainder).
                    final Bitmap font1BImage = DrawUtils.loadBitmap(R.drawable.num1);
                    font = new TileSet();
                    font.sliceTiles(font1BImage, font1BImage.getWidth(), font1BImage.getHeight(), font1BImage.getWidth() / 10, font1BImage.getHeight());
                    final Bitmap font2Image = DrawUtils.loadBitmap(R.drawable.num2);
                    numberFont2 = new TileSet();
                    numberFont2.sliceTiles(font2Image, font2Image.getWidth(), font2Image.getHeight(), font2Image.getWidth() / 10, font2Image.getHeight());
                    final Bitmap font3Image = DrawUtils.loadBitmap(R.drawable.num3);
                    bigFont = new TileSet();
                    bigFont.sliceTiles(font3Image, font3Image.getWidth(), font3Image.getHeight(), font3Image.getWidth() / 10, font3Image.getHeight());
                    hintFont = new TileSet();
                    final Bitmap hintFontBitmap = DrawUtils.loadBitmap(R.drawable.ui_main_back);
                    // Cut into two halves of equal width.
                    hintFont.sliceTiles(hintFontBitmap, hintFontBitmap.getWidth(), hintFontBitmap.getHeight(), hintFontBitmap.getWidth() / 2, hintFontBitmap.getHeight());

                    // Spreads four plates over 533 pixels with five equal gaps; plates 100 wide
                    // give (533 - 400) / 5 = 26, and the 3 leftover pixels are dropped.
                    shopGapX = (533 - levelPlate1.getWidth() * 4) / 5;
                    // Three rows of plates with four gaps inside the scroll image's height.
                    shopGapY = (scrollBack.getHeight() - levelPlate1.getHeight() * 3) / 4;
                    plateWidth = levelPlate1.getWidth();
                    plateHeight = levelPlate1.getHeight();
                    // Three icons with four equal gaps across the shop base image.
                    shopSlotGap = (shopBase.getWidth() - blinkIcon.getWidth() * 3) / 4;
                    // Centres the icon in a 60-pixel column at the left, with its bottom 2 pixels
                    // above y = 320.
                    shopInfoX = (60 - blinkIcon.getWidth()) / 2;
                    shopInfoY = 320 - blinkIcon.getHeight() - 2;
                    shopIconWidth = blinkIcon.getWidth();
                    shopIconHeight = blinkIcon.getHeight();
                    panelHeight = scrollBack.getHeight();
                    // Cell x = gapX + (plateWidth + gapX) * column, and cell y = panel top
                    // (centred in 320) + gapY + (plateHeight + gapY) * row. With plates 100 by 60,
                    // panel height 260, gapX 26 and gapY 20, entry 5 (row 1, column 1) is x = 26 +
                    // 126 = 152, y = 30 + 20 + 80 = 130.
                    gridPositions = new int[][]{{shopGapX + (plateWidth + shopGapX) * 0, (320 - panelHeight) / 2 + shopGapY + (plateHeight + shopGapY) * 0}, {shopGapX + (plateWidth + shopGapX) * 1, (320 - panelHeight) / 2 + shopGapY + (plateHeight + shopGapY) * 0}, {shopGapX + (plateWidth + shopGapX) * 2, (320 - panelHeight) / 2 + shopGapY + (plateHeight + shopGapY) * 0}, {shopGapX + (plateWidth + shopGapX) * 3, (320 - panelHeight) / 2 + shopGapY + (plateHeight + shopGapY) * 0},
                            {shopGapX + (plateWidth + shopGapX) * 0, (320 - panelHeight) / 2 + shopGapY + (plateHeight + shopGapY) * 1}, {shopGapX + (plateWidth + shopGapX) * 1, (320 - panelHeight) / 2 + shopGapY + (plateHeight + shopGapY) * 1}, {shopGapX + (plateWidth + shopGapX) * 2, (320 - panelHeight) / 2 + shopGapY + (plateHeight + shopGapY) * 1}, {shopGapX + (plateWidth + shopGapX) * 3, (320 - panelHeight) / 2 + shopGapY + (plateHeight + shopGapY) * 1},
                            {shopGapX + (plateWidth + shopGapX) * 0, (320 - panelHeight) / 2 + shopGapY + (plateHeight + shopGapY) * 2}, {shopGapX + (plateWidth + shopGapX) * 1, (320 - panelHeight) / 2 + shopGapY + (plateHeight + shopGapY) * 2}, {shopGapX + (plateWidth + shopGapX) * 2, (320 - panelHeight) / 2 + shopGapY + (plateHeight + shopGapY) * 2}, {shopGapX + (plateWidth + shopGapX) * 3, (320 - panelHeight) / 2 + shopGapY + (plateHeight + shopGapY) * 2}};
                } catch (Exception e) {
                }
                // In screen 6, stageProgress is read before the try, so it is set even when image
                // loading fails.
                break;

            case 7: {
                try {
                    DrawUtils.setTextSize(16);
                    // A new board is made on each visit; message must already hold the text to
                    // show.
                    boardN = new TextBox(2, 370, 200, 1);
                    boardN.setText(message);
                    final Bitmap tpBitmap = DrawUtils.loadBitmap(R.drawable.ui_back_info);
                    titleFont = new TileSet();
                    // One tile the size of the whole image, so titleFont holds the image
                    // undivided.
                    titleFont.sliceTiles(tpBitmap, tpBitmap.getWidth(), tpBitmap.getHeight(), tpBitmap.getWidth(), tpBitmap.getHeight());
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
                    battleSpriteA = DrawUtils.loadBitmap(R.drawable.tou1);
                    battleSpriteB = DrawUtils.loadBitmap(R.drawable.tou2);
                    battleSpriteC = DrawUtils.loadBitmap(R.drawable.tou3);
                    battleSpriteD = DrawUtils.loadBitmap(R.drawable.tou4);

                    battleSpriteE = DrawUtils.loadBitmap(R.drawable.dailog1);
                    battleSpriteF = DrawUtils.loadBitmap(R.drawable.dailog2);
                    battleSpriteG = DrawUtils.loadBitmap(R.drawable.dailog3);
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
                    menuPanel = new TileSet();
                    final Bitmap menuPanelBitmap = DrawUtils.loadBitmap(R.drawable.ui_main_back);
                    menuPanel.sliceTiles(menuPanelBitmap, menuPanelBitmap.getWidth(), menuPanelBitmap.getHeight(), menuPanelBitmap.getWidth() / 2, menuPanelBitmap.getHeight());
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
                    backButtonX = (533 - menuBack.getWidth()) / 2 + menuBack.getWidth() - menuPanel.tileWidth(0) - 3;
                    // With a 300 by 240 menu and a 60 by 30 tile: x = 116 + 300 - 60 - 3 = 353 and
                    // y = 40 + 240 - 30 - 3 = 247.
                    backButtonY = (320 - menuBack.getHeight()) / 2 + menuBack.getHeight() - menuPanel.tileHeight(0) - 3;
                    backButtonWidth = menuPanel.tileWidth(0);
                    backButtonHeight = menuPanel.tileHeight(0);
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
                    GameScreen.maxScore = GameView.getSaveInt(13);
                    GameScreen.backdrop = DrawUtils.loadBitmap(R.drawable.ui_back_info);
                    GameScreen.shopBack = DrawUtils.loadBitmap(R.drawable.shopback);
                    GameScreen.shopBack2 = DrawUtils.loadBitmap(R.drawable.shopback2);
                    GameScreen.goldIcon = DrawUtils.loadBitmap(R.drawable.shopback3);
                    GameScreen.shopItem1 = DrawUtils.loadBitmap(R.drawable.shop1);
                    GameScreen.shopItem2 = DrawUtils.loadBitmap(R.drawable.shop2);
                    GameScreen.shopItem3 = DrawUtils.loadBitmap(R.drawable.shop3);
                    GameScreen.shopItem4 = DrawUtils.loadBitmap(R.drawable.shop4);
                    GameScreen.confirmButton = DrawUtils.loadBitmap(R.drawable.queding);
                    GameScreen.cancelButton = DrawUtils.loadBitmap(R.drawable.quxiao);
                    GameScreen.leftButton = DrawUtils.loadBitmap(R.drawable.zuo);
                    GameScreen.rightButton = DrawUtils.loadBitmap(R.drawable.you);
                    GameScreen.shopHealthIcon = DrawUtils.loadBitmap(R.drawable.shopxue);
                    GameScreen.shopManaIcon = DrawUtils.loadBitmap(R.drawable.shoplan);

                    final Bitmap fontBitmap = DrawUtils.loadBitmap(R.drawable.qiannum);
                    GameScreen.frontNumberDisplay = new TileSet();
                    // Ten equal digit tiles; their width is used below to reserve space for a
                    // two-digit number.
                    GameScreen.frontNumberDisplay.sliceTiles(fontBitmap, fontBitmap.getWidth(), fontBitmap.getHeight(), fontBitmap.getWidth() / 10, fontBitmap.getHeight());
                    GameScreen.hintFont = new TileSet();
                    final Bitmap hintFontBitmap = DrawUtils.loadBitmap(R.drawable.ui_main_back);
                    GameScreen.hintFont.sliceTiles(hintFontBitmap, hintFontBitmap.getWidth(), hintFontBitmap.getHeight(), hintFontBitmap.getWidth() / 2, hintFontBitmap.getHeight());
                    shopIndex = 0;

                    itemWidth = shopItem1.getWidth();
                    itemHeight = shopItem1.getHeight();
                    // Two items and three gaps across the shop panel; a 400-wide panel with
                    // 150-wide items gives gap 33 and itemX = 66 + 33 = 99.
                    itemGap = (shopBack2.getWidth() - itemWidth * 2) / 3;
                    itemX = (533 - shopBack2.getWidth()) / 2 + (shopBack2.getWidth() - itemWidth * 2) / 3;
                    // Items are centred vertically in the 320-pixel height.
                    itemY = (320 - itemHeight) / 2;
                    final int originX = (533 - shopBack2.getWidth()) / 2;
                    final int originY = (320 - shopBack2.getHeight()) / 2;
                    // Four items stack in the panel (health icon, arrow button, gold icon, confirm
                    // button), and their left-over height is split into five gaps.
                    final int verticalGap = (shopBack2.getHeight() - shopHealthIcon.getHeight() - leftButton.getHeight() - goldIcon.getHeight() - confirmButton.getHeight()) / 5;
                    // One row holds the left arrow, two digit tiles and the right arrow; the
                    // left-over width is split into four gaps.
                    final int horizontalGap = (shopBack2.getWidth() - leftButton.getWidth() * 2 - frontNumberDisplay.tileWidth(0) * 2) / 4;
                    buttonX = originX + horizontalGap;
                    // The arrow row sits one gap below the health icon row.
                    buttonY = originY + verticalGap + shopHealthIcon.getHeight() + verticalGap;
                    buttonWidth = leftButton.getWidth();
                    buttonHeight = leftButton.getHeight();
                    // Right arrow x = left arrow x + its width + gap + two digit widths + gap;
                    // with originX 66, gap 20, a 40-wide arrow and 16-wide digits, that is 66 + 20
                    // + 40 + 20 + 32 + 20 = 198.
                    rightButtonX = horizontalGap + (originX + horizontalGap + leftButton.getWidth() + horizontalGap + frontNumberDisplay.tileWidth(0) * 2);
                    rightButtonY = buttonY;
                    leftColumnX = originX + 5;
                    // Top of the bottom button row, stacked below the health icon, arrow row and
                    // gold icon with the gaps between.
                    bottomRowY = originY + verticalGap + shopHealthIcon.getHeight() + verticalGap + verticalGap + rightButton.getHeight() + verticalGap + goldIcon.getHeight();
                    confirmWidth = confirmButton.getWidth();
                    confirmHeight = confirmButton.getHeight();
                    // The confirm button sits 5 pixels in from the panel's left edge (leftColumnX)
                    // and cancel 5 pixels in from its right edge, on the same row.
                    cancelX = originX + shopBack2.getWidth() - 5 - cancelButton.getWidth();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 15:
                try {
                    chapterBack = DrawUtils.loadBitmap(R.drawable.zhangjie_back);
                    // A new 62-slot array replaces the shared sprite image table, and only slot 46
                    // is filled, so earlier sprite images are no longer held there.
                    GameView.spriteImages = new Bitmap[62][];
                    GameView.spriteImages[46] = new Bitmap[1];
                    GameView.spriteImages[46][0] = DrawUtils.loadBitmap(GameResources.spriteImageIds[46]);
                    GameView.dataStream = new DataInputStream(DrawUtils.context.getResources().openRawResource(R.raw.zhangjie));
                    // The inner try lets sprite creation go ahead even if reading the sprite data
                    // fails.
                    try {
                        Sprite.loadData(GameView.dataStream, 46);
                        GameView.dataStream.close();
                    } catch (Exception e) {
                    }
                    // Sprite 46 is placed at (266, 160); the animation in chapterAnimation is set
                    // before the sprite is drawn.
                    chapterSprite = Sprite.create(46, 266, 160, (byte) 2);
                    chapterSprite.setAnimation(chapterAnimation);
                    chapterSprite.absolute = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 16:
                try {
                    backdrop = DrawUtils.loadBitmap(R.drawable.ui_back_info);
                    System.out.println("selectStageNumber   " + frameCount);
                    // Only 0 and 4 load a new set; any other value keeps the choice images already
                    // in the static fields.
                    if (frameCount == 0) {
                        choiceOptionA = DrawUtils.loadBitmap(R.drawable.story1);
                        choiceOptionB = DrawUtils.loadBitmap(R.drawable.story2);
                        choiceOptionC = DrawUtils.loadBitmap(R.drawable.story3);
                    } else if (frameCount == 4) {
                        choiceOptionA = DrawUtils.loadBitmap(R.drawable.story4);
                        choiceOptionB = DrawUtils.loadBitmap(R.drawable.story5);
                        choiceOptionC = DrawUtils.loadBitmap(R.drawable.story6);
                    }
                    continueButton = DrawUtils.loadBitmap(R.drawable.jixu);
                    cursorRight = DrawUtils.loadBitmap(R.drawable.tiaoguo);
                    choiceIndex = 0;
                    // Layout is taken from option C, and the continue button's size sets the
                    // offsets.
                    optionX = (533 - choiceOptionC.getWidth()) / 2;
                    // Two continue buttons and three gaps across half the option width; a 300-wide
                    // option with 40-wide buttons gives (150 - 80) / 3 = 23.
                    optionOffset = (choiceOptionC.getWidth() / 2 - continueButton.getWidth() * 2) / 3;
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
                clearHudImages();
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
                    menuPanel = new TileSet();
                    final Bitmap menuPanelBitmap = DrawUtils.loadBitmap(R.drawable.ui_main_back);
                    menuPanel.sliceTiles(menuPanelBitmap, menuPanelBitmap.getWidth(), menuPanelBitmap.getHeight(), menuPanelBitmap.getWidth() / 2, menuPanelBitmap.getHeight());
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
                    backButtonX = (533 - menuBack.getWidth()) / 2 + menuBack.getWidth() - menuPanel.tileWidth(0) - 3;
                    backButtonY = (320 - menuBack.getHeight()) / 2 + menuBack.getHeight() - menuPanel.tileHeight(0) - 3;
                    backButtonWidth = menuPanel.tileWidth(0);
                    backButtonHeight = menuPanel.tileHeight(0);
                    // Set last; if loading fails, the previous menuIndex stays.
                    menuIndex = 0;
                } catch (Exception e) {
                }
                break;

            case 18: {

                try {
                    GameScreen.optionsBack = DrawUtils.loadBitmap(R.drawable.ui_back_info);
                    // The tile sets are built only on the first visit, while soundIcons is still
                    // null; later visits reload only the background.
                    if (GameScreen.soundIcons == null) {
                        GameScreen.soundIcons = new TileSet();
                        final Bitmap soundIconImage = DrawUtils.loadBitmap(R.drawable.cover_option_01);
                        // Tiles are a fixed 70 by 64, not derived from the image size.
                        GameScreen.soundIcons.sliceTiles(soundIconImage, soundIconImage.getWidth(), soundIconImage.getHeight(), 70, 64);
                        System.out.println("soundIconImage:       " + GameScreen.soundIcons.tiles.length);
                        GameScreen.hintFont = new TileSet();
                        final Bitmap hintFontBitmap = DrawUtils.loadBitmap(R.drawable.ui_main_back);
                        GameScreen.hintFont.sliceTiles(hintFontBitmap, hintFontBitmap.getWidth(), hintFontBitmap.getHeight(), hintFontBitmap.getWidth() / 2, hintFontBitmap.getHeight());

                        GameScreen.optionIcon = new TileSet();
                        final Bitmap soundItemImages = DrawUtils.loadBitmap(R.drawable.cover_option_02);
                        // optionIcon is sliced twice from two images with different fixed tile
                        // sizes, 84 by 84 and then 58 by 58.
                        GameScreen.optionIcon.sliceTiles(soundItemImages, soundItemImages.getWidth(), soundItemImages.getHeight(), 84, 84);
                        final Bitmap soundItem2Images = DrawUtils.loadBitmap(R.drawable.cover_option_03);
                        GameScreen.optionIcon.sliceTiles(soundItem2Images, soundItem2Images.getWidth(), soundItem2Images.getHeight(), 58, 58);

                        GameScreen.optionStrip = new TileSet();
                        final Bitmap soundItem2Image = DrawUtils.loadBitmap(R.drawable.cover_option_04);
                        // Fixed 20 by 43 tiles; the reorder below reads five of them.
                        GameScreen.optionStrip.sliceTiles(soundItem2Image, soundItem2Image.getWidth(), soundItem2Image.getHeight(), 20, 43);

                        // Store the five strip tiles in reverse order
                        Bitmap[] soundItemAdjusted = new Bitmap[5];
                        // stripIndex runs from 4 down to 0 and writes to 4 - stripIndex, so tile 4
                        // lands in slot 0 and tile 0 in slot 4.
                        for (int stripIndex = 5; --stripIndex >= 0; ) {
                            soundItemAdjusted[4 - stripIndex] = GameScreen.optionStrip.tiles[stripIndex];
                        }
                        // Clearing and then re-adding leaves optionStrip with the same five tiles
                        // in reverse order.
                        GameScreen.optionStrip.clear();
                        for (int iconIndex = 0; iconIndex < 5; iconIndex++) {
                            GameScreen.optionStrip.addTile2(soundItemAdjusted[iconIndex]);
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
                    // hintFont is rebuilt here too, as two equal halves of the same image.
                    GameScreen.hintFont = new TileSet();
                    final Bitmap menuPanelBitmap = DrawUtils.loadBitmap(R.drawable.ui_main_back);
                    GameScreen.hintFont.sliceTiles(menuPanelBitmap, menuPanelBitmap.getWidth(), menuPanelBitmap.getHeight(), menuPanelBitmap.getWidth() / 2, menuPanelBitmap.getHeight());

                } catch (Exception e) {
                }
                break;
            // Unlisted indices change nothing beyond clearing the paused flag.
            default:
                break;
        }

    }
}
