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
package com.galvilin;

import android.graphics.Bitmap;

import app.resources.GameResources;
import app.resources.SoundPaths;

import com.IA.QSCM.FrameWork;
import com.lannonia.Animatable;
import com.lannonia.DrawUtils;
import com.lannonia.Sprite;
import com.lannonia.SpriteLayers;
import com.lannonia.TextBox;
import com.lannonia.TileMap;
import com.lannonia.TileSet;

/**
 * Implements Animatable through nextFrame and reset. Layout rectangles are instance fields that
 * nextFrame only reads, except the direction pad rectangle. Images, fonts and tile sets are
 * static, and reset releases them.
 */
public final class GameScreen implements SoundPaths, GameResources, Animatable {
    static Bitmap killKey1Image;
    static Bitmap killKey2Image;
    static Bitmap goldIcon;
    static Bitmap killKey3Image;
    static Bitmap spriteD;
    static Bitmap bombIcon;
    static Bitmap blinkIconAlt;
    static Bitmap itemIconB;
    static Bitmap killKeyAlt1Image;
    static Bitmap killKeyAlt2Image;
    static Bitmap justBoardImage;
    static Bitmap itemImage2;

    public static Sprite[] sprites;
    static TileSet titleFont = null;
    static TileSet mainBackDisplay = null;
    static TextBox boardN = null;
    /**
     * Works as the player's level. A level-up needs bonusLevel to reach difficulty × 150. The
     * player's two caps become difficulty × 10 + 100 and heroDefense becomes difficulty × 2 + 2.
     * The power passed to resolveAttacks is difficulty × 4 + 10. The value is saved to slot 9.
     */
    public static int difficulty = 1;
    /**
     * While true the camera centres on cameraX instead of the player. A spriteType 35 trigger sets
     * it once the player walks past the trigger, and clears it when the trigger's countdown is
     * spent.
     */
    public static boolean clampToCamera;
    /**
     * Adds up intBuf[3] from every layer 5 entity that finishes its animIndex 7 sequence. It is
     * saved to slot 10 and reset to 0 on level-up.
     */
    public static int bonusLevel;
    /**
     * Cap for player.intBuf[0]. The potion button never raises intBuf[0] above it, and level-up
     * sets both to the same value.
     */
    public static int frameCountY;
    /**
     * Cap for player.intBuf[1], used the same way by the bomb button and by level-up.
     */
    public static int frameCountZ;
    public static TileSet frontNumberDisplay;
    public static TileSet countFont;
    /**
     * Serves as the currency. spriteType 34 pickups add 10, 5 or 1, and the shop subtracts 100 per
     * item bought. Every change is written to save slot 13.
     */
    public static int maxScore = 10000;
    /**
     * Incremented each time an attack press chains on the last frame of animIndex 12, 13 or 14.
     * comboTimer is zeroed at the same moment.
     */
    public static int comboValue;
    public static int comboTimer;
    /**
     * In the shop's quantity mode this is the number of items to buy. It is kept within 1..99 and
     * set back to 1 whenever quantity mode is entered.
     */
    public static int minScore = 37;
    /**
     * Set, together with pulseTimer = 0, when a spriteType 35 trigger finishes and is removed.
     */
    public static boolean flagF;
    /**
     * Stock of items that restore player.intBuf[0], persisted in save slot 11. bombCount below
     * does the same for intBuf[1] in slot 12.
     */
    public static int potionCount = 2;
    public static int bombCount = 2;
    public static int pulseTimer;
    public static TileSet buttonImages;
    private static Sprite chapterSprite;
    /**
     * Set to 0 or 2 when level 0 or 4 is started from level select, just before index 15 is
     * requested.
     */
    private static int chapterPageIdx;
    public static int heroDefense;
    /**
     * X that the camera holds while clampToCamera is true. Wave spawns are placed relative to it.
     */
    public static int cameraX;
    /**
     * Base Y of the three spawn rows a spriteType 35 trigger creates. The rows sit at limitF,
     * limitF + 10 and limitF + 20.
     */
    public static int limitF;
    /**
     * Set false on frames where a trigger counts down with layer 5 empty, and true on the frame it
     * spawns a wave.
     */
    public static boolean enabledG;
    public static TileSet frameImages;
    /**
     * Shop item currently highlighted: 0 buys into potionCount and 1 buys into bombCount.
     */
    public static int limitM;
    public static TileSet deadNumberDisplay;
    /**
     * Counts taps on the first button of screen 16. Once it passes 2, index 0 is requested. It is
     * static and nextFrame never resets it.
     */
    private static int choiceIndex;
    /**
     * Highlighted row (0..3) of the screen 17 menu. Tapping a row first highlights it; tapping the
     * highlighted row acts on it.
     */
    private static int indexDC;
    static Bitmap chapterBack;
    static Bitmap backdrop;
    static Bitmap barHorizontal1;
    static Bitmap barHorizontal2;
    static Bitmap barHorizontal3;
    static Bitmap midmenuFrame;
    static Bitmap midHelpFrame;
    static Bitmap chapterFrame;
    static Bitmap lockIcon;
    TileMap camera;
    /**
     * Used to delete sprites with removeAt(layer, index) while the layers are being walked.
     */
    SpriteLayers connection;
    Sprite player;
    Sprite enemy;
    /**
     * Highest level index unlocked, read from save slot 1 when a stage exit is reached. Level
     * select enables plates 0 to idB.
     */
    public int idB;
    /**
     * Records which control fired this frame: 1, 2, 16, 32, 64, 128, 256 or 1024. When several
     * fire in one frame, the last one checked wins.
     */
    public int buttonFlags;
    TextBox boardL;
    /**
     * When it is found set after a spawnObject call, the group scan in nextFrame clears it and
     * heads back toward the end of sprGroups.
     */
    private boolean flagT;
    /**
     * Incremented once per nextFrame. Its parity drives blinking and the ±1 shake of sprites in
     * certain animations.
     */
    private int tickCounter;
    String message;
    /**
     * Must be true for an attack press to chain at the end of animIndex 12, 13 or 14. nextFrame
     * only ever clears it, so a chain step needs it set when the press arrives.
     */
    private boolean attackedFlag;
    /**
     * countB and countC are the horizontal and vertical input axes, each -1, 0 or 1. The unit
     * state logic reads them as moveX and moveY.
     */
    int countB;
    int countC;
    /**
     * Shop mode: 0 picks an item, 1 picks a quantity and confirms.
     */
    public int countN2;
    /**
     * True when the shop was opened from the screen 17 menu and false when it was opened from
     * level select. The shop's back button uses it to return to index 17 or 6.
     */
    public boolean flagO;
    /**
     * Indexed by frameCount when a stage exit is touched, giving the level number that is saved as
     * progress.
     */
    public int[] rowOffsets;
    /**
     * bytesD[0] is the key-code sequence that DrawUtils.matchesKeySequence compares with the codes
     * pushed each frame.
     */
    byte[][] bytesD;
    /**
     * Only column 6 is read here. Its value becomes the byte passed to stepEntity by animIndex 8
     * entities, with the row chosen by spriteType.
     */
    private final int[][] gridCf;
    /**
     * buffer[level][0] and buffer[level][1] hold the x and y of each of the 12 level plates on
     * screen 6.
     */
    private int[][] buffer;
    /**
     * Shop quantity panel layout. buttonWidth × buttonHeight sizes the minus button at
     * hpIconX/hpIconY and the plus button at buttonX/buttonY. Confirm and cancel share bottomRowY
     * and confirmWidth × confirmHeight, at leftColumnX and cancelX respectively.
     */
    private int buttonWidth;
    private int buttonHeight;
    private int buttonX;
    private int buttonY;
    private int leftColumnX;
    private int bottomRowY;
    private int confirmWidth;
    private int confirmHeight;
    private int cancelX;
    /**
     * optionX, optionOffset, continueY and the continue size lay out the two buttons of screen 16.
     * The second button sits continueWidth + optionOffset to the right of the first.
     */
    private int optionX;
    private int continueY;
    private int continueWidth;
    private int continueHeight;
    private int optionOffset;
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
     * smsX/smsY with size menuOffsetX × menuOffsetY is the button on screens 13 and 17 that
     * requests screen 1.
     */
    private int smsX;
    private int smsY;
    /**
     * Size of every level plate on screen 6.
     */
    private int plateWidth;
    private int plateHeight;
    /**
     * Rectangle of the shop entry button on level select.
     */
    private int shopInfoX;
    private int shopInfoY;
    private int shopIconWidth;
    private int shopIconHeight;
    /**
     * Shop item buttons. The first is at buttonX2 and the second is buttonWidth2 + buttonSpacing
     * to its right; both are itemHeight tall.
     */
    private int buttonX2;
    private int buttonY2;
    private int buttonSpacing;
    private int buttonWidth2;
    private int itemHeight;
    private int hpIconX;
    private int hpIconY;
    /**
     * Index of the plate selected on screen 6. It also indexes rowOffsets when a stage exit is
     * touched.
     */
    public int frameCount;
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
    /**
     * effectX, effectY, effectWidth and effectHeight locate the on-screen direction pad; nextFrame
     * rewrites them every frame on screen 1. effectOffsetX/Y hold -20, 0 or 20 for the direction
     * currently pushed.
     */
    private int effectOffsetX;
    private int effectOffsetY;
    private int effectX;
    private int effectY;
    private int effectWidth;
    private int effectHeight;
    /**
     * menuStartX, listWidth, listItemHeight and the four menuRowY values lay out the rows of
     * screen 13.
     */
    private int menuOffsetX;
    private int menuOffsetY;
    private int menuStartX;
    private int menuRowY1;
    private int listWidth;
    private int listItemHeight;
    private int menuRowY2;
    private int menuRowY3;
    private int menuRowY4;
    /**
     * Which volume arrow is held on screen 18: 1 for down, 2 for up, 0 when nothing is pressed.
     */
    private byte byteDn;
    /**
     * Position of a unit that finishes animIndex 10, recorded just before that unit is removed
     * from layer 3 and screen 3 is requested.
     */
    private int valueDo;
    private int valueDp;
    /**
     * When true, the killKey4 action skips its cost of 10 from unit.intBuf[1].
     */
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
                this.camera.updateShake();
                if (this.player != null) {
                    if (GameView.currentScreenIndex == 1) {
                        if (clampToCamera) {
                            this.camera.updateCamera(cameraX, TileMap.cameraY, 25, 25);
                        } else {
                            this.camera.updateCamera(this.player.posX, this.player.posY, 25, 25);
                        }
                    }

                    // spawnObject runs for every sprite group each frame, last group first. When
                    // flagT is found set, the scan is sent back toward the end of sprGroups, so
                    // other groups are checked again in the same frame.
                    for (int i = TileMap.sprGroups.length - 1; i >= 0; --i) {
                        boolean wasTriggered = this.flagT;
                        spawnObject(i);
                        if (this.flagT) {
                            this.flagT = false;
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
                                            maxScore += 10;
                                            GameView.setSaveInt(13, maxScore);
                                            GameView.saveSaveData();
                                            FrameWork.getSoundId(soundNames[1]);
                                            effect.setAnimation(1);
                                        }
                                    } else if (effect.animIndex != 1 && effect.animIndex != 3 && effect.animIndex != 5) {
                                        if (effect.animIndex == 2) {
                                            effect.advance();
                                            if (resolveAttacks(effect, 3, (byte) 0, 0)) {
                                                maxScore += 5;
                                                GameView.setSaveInt(13, maxScore);
                                                GameView.saveSaveData();
                                                FrameWork.getSoundId(soundNames[1]);
                                                effect.setAnimation(3);
                                            }
                                        } else if (effect.animIndex == 4) {
                                            effect.advance();
                                            if (resolveAttacks(effect, 3, (byte) 0, 0)) {
                                                ++maxScore;
                                                GameView.setSaveInt(13, maxScore);
                                                GameView.saveSaveData();
                                                FrameWork.getSoundId(soundNames[1]);
                                                effect.setAnimation(5);
                                            }
                                        }
                                    } else if (effect.nextFrame()) {
                                        this.connection.removeAt(1, effectIndex);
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
                                            enabledG = false;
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
                                                // of the view centred on cameraX, and
                                                // effect.intBuf[4] is passed through as the last
                                                // byte.
                                                spawnEnemy(typeLeft + 2, cameraX - TileMap.viewWidth / 2 - 20, row * 10 + limitF, (byte) 0, (byte) effect.intBuf[4]);
                                                spawnEnemy(typeRight + 2, cameraX + TileMap.viewWidth / 2 + 20, row * 10 + limitF, (byte) 0, (byte) effect.intBuf[4]);
                                            }

                                            --effect.intBuf[3];  //刷一次怪减1
                                            enabledG = true;
                                        }
                                    }
                                    // Checked every frame, not just while locked, so a trigger
                                    // whose count is already 0 or below is removed as soon as it
                                    // is visited.
                                    if (effect.intBuf[3] <= 0) {
                                        pulseTimer = 0;
                                        flagF = true;
                                        this.connection.removeAt(1, effectIndex);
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
                                        scanGroupSix();
                                        updateBullets();
                                        scanGroupEight();
                                        updateChargingUnits();
                                        advanceStageProgress();
                                        if (8 == GameView.currentScreenIndex) {
                                            this.advanceDialog();
                                        }

                                        if (3 == GameView.currentScreenIndex) {
                                            handleConfirmTap();
                                        }

                                        if (this.enemy != null) {
                                            this.enemy.advance();
                                        }

                                        // On screen 1, a hold in the 40 × 40 corner at (493, 0)
                                        // requests screen 17, whose menu taps are handled in case
                                        // 17 of this switch.
                                        if (1 == GameView.currentScreenIndex && GameView.hasHeld(134217728) && GameView.isTapInRect(493, 0, 40, 40, false)) {
                                            GameView.setPendingScreen(17);
                                            FrameWork.getSoundId(soundNames[14]);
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
                                    // after the decrement, no input is read and countB and countC
                                    // keep their values from the previous frame. Input is read
                                    // only on screen 1, so on screens 3 and 8 both axes are 0 once
                                    // the lock expires.
                                    if (--this.player.rawBytes[1] <= 0) {
                                        this.player.rawBytes[1] = 0;
                                        this.countB = 0;
                                        this.countC = 0;
                                        if (GameView.currentScreenIndex == 1) {
                                            // Opposite keys cancel: holding both masks gives -1 +
                                            // 1 = 0.
                                            this.countB = (GameView.hasPressedOrHeld(16400) ? -1 : 0) + (GameView.hasPressedOrHeld(32832) ? 1 : 0);
                                            this.countC = (GameView.hasPressedOrHeld(4100) ? -1 : 0) + (GameView.hasPressedOrHeld(8448) ? 1 : 0);
                                            this.effectX = 15;
                                            this.effectY = 195;
                                            this.effectWidth = 110;
                                            this.effectHeight = 110;
                                            // 虚拟方向键区域
                                            if (GameView.hasPressedOrHeld(134217728) && GameView.isTapInRect(this.effectX - 30, this.effectY - 30, this.effectWidth + 60, this.effectHeight + 30 << 1, true)) {
                                                if (GameView.touchX >= this.effectX - 30 && GameView.touchX < this.effectX + 36) {
                                                    this.effectOffsetX = -20;
                                                    this.countB = -1;
                                                } else if (GameView.touchX > this.effectX + 72 && GameView.touchX <= this.effectX + 110 + 30) {
                                                    this.effectOffsetX = 20;
                                                    this.countB = 1;
                                                }

                                                if (GameView.touchY >= this.effectY - 30 && GameView.touchY < this.effectY + 36) {
                                                    this.effectOffsetY = -20;
                                                    this.countC = -1;
                                                } else if (GameView.touchY > this.effectY + 72 && GameView.touchY <= this.effectY + 110 + 30) {
                                                    this.effectOffsetY = 20;
                                                    this.countC = 1;
                                                }

                                                if (GameView.touchX >= this.effectX + 36 && GameView.touchX <= this.effectX + 72) {
                                                    this.effectOffsetX = 0;
                                                    this.countB = 0;
                                                }

                                                if (GameView.touchY >= this.effectY + 36 && GameView.touchY <= this.effectY + 72) {
                                                    this.effectOffsetY = 0;
                                                    this.countC = 0;
                                                }
                                            } else {
                                                this.effectOffsetX = 0;
                                                this.effectOffsetY = 0;
                                                this.countB = 0;
                                                this.countC = 0;
                                            }

                                            Sprite p1 = this.player;
                                            int moveX = this.countB;
                                            int moveY = this.countC;
                                            // 1 << animIndex turns the animation into a single
                                            // bit, so & 3 is non-zero only for animIndex 0 or 1.
                                            int currentAnimFlag = 1 << p1.animIndex;

                                            boolean comboTriggered;
                                            // If the pushed key codes complete bytesD[0], an idle
                                            // or walking player gets animation 2. comboTriggered
                                            // becomes true even when the animation check fails,
                                            // which skips every button below for this frame.
                                            if (DrawUtils.matchesKeySequence(this.bytesD[0])) {
                                                if ((currentAnimFlag & 3) != 0) {
                                                    loadUnitStats(p1, 2, moveX, moveY);
                                                }
                                                comboTriggered = true;
                                            } else {
                                                comboTriggered = false;
                                            }

                                            if (!comboTriggered) {
                                                int inputX = this.countB;
                                                int inputY = this.countC;

                                                // Attack, triggered by mask 262176 or a hold in the
                                                // killKey1 rectangle. From animIndex 0 or 1 it
                                                // starts animation 12; from 2 it jumps to 14. In 12
                                                // and 13, a further press advances 12→13→14 only on
                                                // the last frame and only while attackedFlag is set,
                                                // and each step counts in comboValue. buttonFlags
                                                // becomes 64 even when nothing changes.
                                                if (GameView.hasPressedOrHeld(262176) || GameView.hasHeld(134217728) && GameView.isTapInRect(this.killKey1X, this.killKey1Y, this.killKey1W, this.killKey1H, true)) {
                                                    switch (unit.animIndex) {
                                                        case 0:
                                                        case 1:
                                                            this.attackedFlag = false;
                                                            loadUnitStats(unit, 12, inputX, inputY);
                                                            FrameWork.getSoundId(soundNames[3]);
                                                            break;
                                                        case 2:
                                                            loadUnitStats(unit, 14, inputX, inputY);
                                                            break;
                                                        case 12:
                                                            // seqPos equal to sequenceLength() - 1 is the final
                                                            // frame of the current sequence; an earlier press
                                                            // has no effect.
                                                            if (this.attackedFlag && unit.seqPos == unit.sequenceLength() - 1) {
                                                                loadUnitStats(unit, 13, inputX, inputY);
                                                                FrameWork.getSoundId(soundNames[4]);
                                                                this.attackedFlag = false;
                                                                comboValue++;
                                                                comboTimer = 0;
                                                            }
                                                            break;
                                                        case 13:
                                                            if (this.attackedFlag && unit.seqPos == unit.sequenceLength() - 1) {
                                                                loadUnitStats(unit, 14, inputX, inputY);
                                                                FrameWork.getSoundId(soundNames[5]);
                                                                this.attackedFlag = false;
                                                                comboValue++;
                                                                comboTimer = 0;
                                                            }
                                                            break;
                                                        case 14:
                                                            if (this.attackedFlag && unit.seqPos == unit.sequenceLength() - 1) {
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
                                                            loadUnitStats(unit, 9, inputX, inputY);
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
                                                            loadUnitStats(unit, 16, inputX, inputY);
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    System.out.println("闪避");

                                                    this.buttonFlags = 16;
                                                }

                                                // Starts animation 17 from animIndex 0 or 1. Unless
                                                // fastMode is set, it costs 10 from unit.intBuf[1]
                                                // and does nothing when fewer than 10 remain: 25
                                                // becomes 15, while 9 is refused. buttonFlags is set
                                                // either way.
                                                if (GameView.hasHeld(134217728) && GameView.isTapInRect(this.killKey4X, this.killKey4Y, this.killKey4W, this.killKey4H, false)) {
                                                    switch (unit.animIndex) {
                                                        case 0:
                                                        case 1:
                                                            if (this.fastMode) {
                                                                loadUnitStats(unit, 17, inputX, inputY);
                                                                FrameWork.getSoundId(soundNames[5]);
                                                                break;
                                                            }
                                                            if (unit.intBuf[1] >= 10) {
                                                                unit.intBuf[1] -= 10;
                                                                loadUnitStats(unit, 17, inputX, inputY);
                                                                FrameWork.getSoundId(soundNames[5]);
                                                            }
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    System.out.println("技能");

                                                    this.buttonFlags = 1024;
                                                }

                                                // Uses one potion to restore a third of frameCountY
                                                // to player.intBuf[0], capped at frameCountY.
                                                // Nothing happens at full value or with no potions.
                                                // With a cap of 130 and 100 current, 100 + 43 = 143
                                                // is cut back to 130. The new count goes to save
                                                // slot 11 immediately.
                                                if (GameView.hasHeld(134217728) && GameView.isTapInRect(this.itemKeyX, this.itemKeyY, this.itemKeyW, this.itemKeyH, false)) {
                                                    System.out.println("血");
                                                    if (this.player.intBuf[0] < frameCountY && potionCount > 0) {
                                                        this.buttonFlags = 128;
                                                        --potionCount;
                                                        this.player.intBuf[0] += frameCountY / 3;
                                                        if (this.player.intBuf[0] > frameCountY) {
                                                            this.player.intBuf[0] = frameCountY;
                                                        }

                                                        if (potionCount < 0) {
                                                            potionCount = 0;
                                                        }

                                                        GameView.setSaveInt(11, potionCount);
                                                        GameView.saveSaveData();
                                                    }
                                                }

                                                // Same pattern for player.intBuf[1] against
                                                // frameCountZ, spending bombCount and saving it to
                                                // slot 12. With a cap of 120, one use adds 40.
                                                if (GameView.hasHeld(134217728) && GameView.isTapInRect(this.itemKey2X, this.itemKey2Y, this.itemKey2W, this.itemKey2H, false)) {
                                                    System.out.println("蓝");
                                                    System.out.println("player.extraInt[WorldDefine.EXTRA_INT_MP_BY_PLAYER]   " + this.player.intBuf[1]);
                                                    System.out.println("player_魔法上限   " + frameCountZ);
                                                    if (this.player.intBuf[1] < frameCountZ && bombCount > 0) {
                                                        this.buttonFlags = 256;
                                                        --bombCount;
                                                        if (bombCount < 0) {
                                                            bombCount = 0;
                                                        }

                                                        GameView.setSaveInt(12, bombCount);
                                                        GameView.saveSaveData();
                                                        this.player.intBuf[1] += frameCountZ / 3;
                                                        if (this.player.intBuf[1] > frameCountZ) {
                                                            this.player.intBuf[1] = frameCountZ;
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
                                        triggerFrameRule(unit, this.countB, this.countC);
                                        int moveX = this.countB;
                                        int moveY = this.countC;
                                        int currentAnimFlag = 1 << unit.animIndex;  //以2的animIndex次方表示当前动画
                                        if (DrawUtils.hasFlag(currentAnimFlag, 1)) {
                                            unit.stepX = 0;
                                            unit.stepY = 0;
                                            if (moveX != 0 || moveY != 0) {
                                                loadUnitStats(unit, 1, moveX, moveY);
                                            }
                                        }

                                        // Level-up. At difficulty 2 it fires once bonusLevel
                                        // reaches 300. difficulty becomes 3, both player caps and
                                        // current values become 130, heroDefense becomes 8,
                                        // bonusLevel restarts at 0, animation 15 plays and a type
                                        // 40 sprite is created at the unit. Slots 9 and 10 are
                                        // saved before the player values change.
                                        if (bonusLevel >= difficulty * 150) {
                                            loadUnitStats(unit, 15, moveX, moveY);
                                            FrameWork.getSoundId(soundNames[13]);
                                            bonusLevel = 0;
                                            difficulty++;
                                            GameView.setSaveInt(9, difficulty);
                                            GameView.setSaveInt(10, bonusLevel);
                                            GameView.saveSaveData();
                                            this.player.intBuf[0] = difficulty * 10 + 100;
                                            frameCountY = this.player.intBuf[0];
                                            this.player.intBuf[1] = difficulty * 10 + 100;
                                            frameCountZ = this.player.intBuf[1];
                                            heroDefense = difficulty * 2 + 2;
                                            createSprite(40, unit.posX, unit.posY, 0, (byte) 0);
                                        } else if (DrawUtils.hasFlag(currentAnimFlag, 2)) {
                                            unit.stepX = moveX * 6;
                                            unit.stepY = moveY * 4;
                                            if (moveX == 0 && moveY == 0) {
                                                loadUnitStats(unit, 0, moveX, moveY);
                                            }
                                        } else if (DrawUtils.hasFlag(currentAnimFlag, 4)) {
                                            unit.stepX = unit.mirrorFlag == 0 ? 8 : -8;
                                            unit.stepY = moveY * 6;

                                            if (unit.mirrorFlag == 0 && moveX == -1 || unit.mirrorFlag == 1 && moveX == 1) {
                                                loadUnitStats(unit, 0, moveX, moveY);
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
                                                // at the player, offset by player.randomInt(2)
                                                // toward the facing side.
                                                if (unit.seqPos == 4) {
                                                    spawnEffect(this.player.mirrorFlag == 0 ? this.player.posX + this.player.randomInt(2) : this.player.posX - this.player.randomInt(2), this.player.posY, this.player.mirrorFlag);
                                                }
                                            } else if (DrawUtils.hasFlag(currentAnimFlag, 64)) {
                                                unit.stepX = unit.mirrorFlag == 0 ? -5 : 5;
                                                if (unit.seqPos == unit.sequenceLength() - 2 && unit.intBuf[0] <= 0) {
                                                    loadUnitStats(unit, 10, moveX, moveY);
                                                    FrameWork.getSoundId(soundNames[7]);
                                                }
                                            } else if (DrawUtils.hasFlag(currentAnimFlag, 1024)) {
                                                unit.visible = this.tickCounter % 2 == 0;
                                                if (unit.seqPos == unit.sequenceLength() - 1) {
                                                    this.valueDo = unit.posX;
                                                    this.valueDp = unit.posY;
                                                    this.connection.removeAt(3, unitIndex);
                                                    GameView.setPendingScreen(3);
                                                }
                                            } else if (DrawUtils.hasFlag(currentAnimFlag, 4096)) {
                                                resolveAttacks(unit, 5, (byte) 3, difficulty * 4 + 10);
                                            } else if (DrawUtils.hasFlag(currentAnimFlag, 8192)) {
                                                if (unit.seqPos != 1 && unit.seqPos != 2) {
                                                    unit.stepX = 0;
                                                } else {
                                                    unit.stepX = unit.mirrorFlag == 0 ? 2 : -2;
                                                }

                                                resolveAttacks(unit, 5, (byte) 4, difficulty * 4 + 10);
                                            } else if (DrawUtils.hasFlag(currentAnimFlag, 16384)) {
                                                if (unit.seqPos < unit.sequenceLength() - 3) {
                                                    unit.stepX = unit.mirrorFlag == 0 ? 4 : -4;
                                                }

                                                resolveAttacks(unit, 5, (byte) 5, difficulty * 4 + 10);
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
                            Sprite effect = SpriteLayers.layers[5][k];
                            updateOffscreenFlag(effect, 60);
                            if (--effect.rawBytes[1] <= 0) {
                                effect.rawBytes[1] = 0;
                                triggerFrameRule(effect, 0, 0);
                                int animFlags = 1 << effect.animIndex;

                                // animIndex 0 and 1 get identical handling: updateSprite, then
                                // runEnemyAi.
                                if (DrawUtils.hasFlag(animFlags, 1)) {
                                    this.updateSprite(effect);
                                    runEnemyAi(effect);
                                }

                                if (DrawUtils.hasFlag(animFlags, 2)) {
                                    this.updateSprite(effect);
                                    runEnemyAi(effect);
                                }

                                // The same ±1 shake as the player's. Once intBuf[0] is 0 or less,
                                // the entity moves to animation 3.
                                if (DrawUtils.hasFlag(animFlags, 4)) {
                                    effect.setPosition(this.tickCounter % 2 == 0 ? effect.posX + 1 : effect.posX - 1, effect.posY);
                                    effect.stepX = effect.mirrorFlag == 0 ? -1 : 1;
                                    effect.stepY = 0;
                                    if (effect.intBuf[0] <= 0) {
                                        loadUnitStats(effect, 3, 0, 0);
                                    }
                                }

                                // animIndex 3 and 4 slide backward at 3, where mirrorFlag 0 moves
                                // toward -x.
                                if (DrawUtils.hasFlag(animFlags, 8)) {
                                    effect.stepX = effect.mirrorFlag == 0 ? -3 : 3;
                                }

                                if (DrawUtils.hasFlag(animFlags, 16)) {
                                    effect.stepX = effect.mirrorFlag == 0 ? -3 : 3;
                                }

                                // animIndex 5 loses 2 of stepX toward zero each frame. 5 becomes 3
                                // and -5 becomes -3, while 1 would become -1 and is set to 0
                                // instead. A stationary 0 would become 2 and is also set to 0.
                                if (DrawUtils.hasFlag(animFlags, 32)) {
                                    int speed = effect.stepX;
                                    int slowed = (speed > 0 ? -1 : 1) * 2 + speed;
                                    // 减速后方向反转或原本静止时归零
                                    if ((speed <= 0 || slowed < 0) && (speed >= 0 || slowed > 0)) {
                                        slowed = 0;
                                    }
                                    effect.stepX = slowed;

                                    // With intBuf[0] at 0 or less, the entity goes to animation 7.
                                    // Otherwise, on tick 0 of its second-to-last frame, it enters
                                    // animation 8 when DrawUtils.randomInRange(0, 1) returns 0.
                                    if (effect.intBuf[0] <= 0) {
                                        loadUnitStats(effect, 7, 0, 0);
                                    }

                                    if (effect.seqPos == effect.sequenceLength() - 2 && effect.tickCount == 0
                                            && DrawUtils.randomInRange(0, 1) == 0) {
                                        loadUnitStats(effect, 8, 0, 0);
                                    }
                                }

                                // animIndex 7 blinks on DrawUtils.frameCounter rather than
                                // tickCounter. On its final frame it drops a spriteType 34 pickup,
                                // passing 0, 2 or 4 for random results 0, 1 and 2; these are the
                                // same values the layer 1 pickup uses for its 10, 5 and 1 tiers.
                                // It then adds intBuf[3] to bonusLevel, saves slot 10 and removes
                                // itself.
                                if (DrawUtils.hasFlag(animFlags, 128)) {
                                    effect.visible = DrawUtils.frameCounter % 2 != 0;
                                    if (effect.seqPos == effect.sequenceLength() - 1) {
                                        int dropType = DrawUtils.randomInRange(0, 2);
                                        if (dropType == 0) {
                                            spawnMapDecor(34, effect.posX, effect.posY, (byte) 0, (byte) 2, dropType, 0);
                                        } else if (dropType == 1) {
                                            spawnMapDecor(34, effect.posX, effect.posY, (byte) 0, (byte) 2, 2, 0);
                                        } else if (dropType == 2) {
                                            spawnMapDecor(34, effect.posX, effect.posY, (byte) 0, (byte) 2, 4, 0);
                                        }

                                        bonusLevel += effect.intBuf[3];
                                        GameView.setSaveInt(10, bonusLevel);
                                        GameView.saveSaveData();
                                        this.connection.removeAt(5, k);
                                    }
                                }

                                DrawUtils.hasFlag(animFlags, 1);

                                // animIndex 8 acts through stepEntity on tick 0. It passes column
                                // 6 of a gridCf row chosen by spriteType, and a value of intBuf[2]
                                // × 4 + 6, or + 12 for type 7; intBuf[2] of 3 gives 18, or 24 for
                                // type 7. Types 5 and 6 also move forward at 8.
                                if (DrawUtils.hasFlag(animFlags, 256)) {
                                    switch (effect.spriteType) {
                                        case 2:
                                            if (effect.tickCount == 0) {
                                                stepEntity(effect, (byte) this.gridCf[0][6], effect.intBuf[2] * 4 + 6);
                                            }
                                            break;
                                        case 3:
                                            if (effect.tickCount == 0) {
                                                stepEntity(effect, (byte) this.gridCf[1][6], effect.intBuf[2] * 4 + 6);
                                            }
                                            break;
                                        case 4:
                                            if (effect.tickCount == 0 && effect.tickCount == 0) {
                                                stepEntity(effect, (byte) this.gridCf[1][6], effect.intBuf[2] * 4 + 6);
                                            }
                                            break;
                                        case 5:
                                            if (effect.tickCount == 0 && effect.tickCount == 0) {
                                                stepEntity(effect, (byte) this.gridCf[3][6], effect.intBuf[2] * 4 + 6);
                                            }
                                            break;
                                        case 6:
                                            if (effect.tickCount == 0 && effect.tickCount == 0) {
                                                stepEntity(effect, (byte) this.gridCf[3][6], effect.intBuf[2] * 4 + 6);
                                            }
                                            break;
                                        case 7:
                                            if (effect.tickCount == 0 && effect.tickCount == 0) {
                                                stepEntity(effect, (byte) this.gridCf[5][6], effect.intBuf[2] * 4 + 12);
                                            }
                                            break;
                                        default:
                                            break;
                                    }

                                    if (effect.spriteType == 5 || effect.spriteType == 6) {
                                        effect.stepX = effect.mirrorFlag == 0 ? 8 : -8;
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
                                            && (target.posX < effect.posX && effect.mirrorFlag == 0
                                                    || target.posX > effect.posX && effect.mirrorFlag == 1)) {
                                        effect.toggleMirror();
                                    }
                                }

                                // The walk-to-idle test and the screen 1 bounds run after
                                // camera.moveSprite. The bounds compare posX + stepX and posY +
                                // stepY against the map, keeping x at least tileHeight + 1 from
                                // each side and y between 15 and mapPixelHeight.
                                this.camera.moveSprite(effect);
                                if (effect.stepX == 0 && effect.stepY == 0 && (animFlags & 2) != 0) {
                                    loadUnitStats(effect, 0, 0, 0);
                                }

                                if (GameView.currentScreenIndex == 1) {
                                    if (effect.posX + effect.stepX <= this.camera.tileHeight + 1) {
                                        effect.setPosition(this.camera.tileHeight + 1, effect.posY);
                                    }

                                    if (effect.posX + effect.stepX >= this.camera.mapPixelWidth - (this.camera.tileHeight + 1)) {
                                        effect.setPosition(this.camera.mapPixelWidth - (this.camera.tileHeight + 1), effect.posY);
                                    }

                                    if (effect.posY + effect.stepY <= 15) {
                                        effect.setPosition(effect.posX, 15);
                                    }

                                    if (effect.posY + effect.stepY >= this.camera.mapPixelHeight) {
                                        effect.setPosition(effect.posX, this.camera.mapPixelHeight);
                                    }
                                }

                                // On screen 8, every entity is forced back to animation 0 each
                                // frame.
                                if (GameView.currentScreenIndex == 8 && effect.animIndex != 0) {
                                    loadUnitStats(effect, 0, 0, 0);
                                }
                            }
                        }
                    }

                    // Layer 0: only spriteType 0 acts. While it passes the 533 × 533 bounds test
                    // and is in animIndex 0, it advances. It ends the stage when the player
                    // touches it in animIndex 0, 1 or 2 and layer 5 is empty.
                    Sprite unit = SpriteLayers.layers[0][j];
                    switch (unit.spriteType) {
                        case 0:
                            if (!isOutOfBounds(unit, 533, 533) && unit.animIndex == 0) {
                                unit.advance();
                                if (this.player != null && SpriteLayers.collides(unit, this.player) && (this.player.animIndex == 0 || this.player.animIndex == 1 || this.player.animIndex == 2) && SpriteLayers.layers[5].length <= 0) {
                                    // rowOffsets[frameCount] gives the level reached, capped at
                                    // 12. Save slot 1 is raised only when that level exceeds the
                                    // stored value, so it never goes down here. Level 12 leads to
                                    // index 10 and any other level to index 6. The continue
                                    // resumes the layer 0 countdown with the next sprite.
                                    int level = this.rowOffsets[this.frameCount];
                                    GameView.loadSaveData();
                                    this.idB = GameView.getSaveInt(1);
                                    if (level > 12) {
                                        level = 12;
                                    }

                                    if (level > this.idB) {
                                        this.idB = level;
                                        GameView.setSaveInt(1, this.idB);
                                        GameView.saveSaveData();
                                    }
                                    if (level == 12) {
                                        GameView.setPendingIndex(10);
                                    } else GameView.setPendingIndex(6);
                                    continue;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

            // Level select. A plate is usable when idB ≥ level. A first tap selects it into
            // frameCount; a second tap on the selected plate starts it. Levels 0 and 4 go through
            // index 15 with chapterPageIdx 0 or 2. Level 1 calls requestPayment while save slot 15
            // reads 0. Any other start requests index 0. A tap on a locked plate only shows a
            // message.
            case 6:
                this.tickMessage();

                for (int level = 0; level < 12; ++level) {
                    if (this.idB >= level) {
                        if (GameView.isTapInRect(this.buffer[level][0], this.buffer[level][1], this.plateWidth, this.plateHeight, false)) {
                            if (this.frameCount == level) {
                                if (this.frameCount != 0 && this.frameCount != 4) {
                                    if (this.frameCount == 1) {
                                        GameView.loadSaveData();
                                        if (GameView.getSaveInt(15) == 0) {
                                            requestPayment();
                                        } else {
                                            GameView.setPendingIndex(0);
                                        }
                                    } else {
                                        GameView.setPendingIndex(0);
                                    }
                                } else {
                                    if (this.frameCount == 0) {
                                        chapterPageIdx = 0;
                                    } else if (this.frameCount == 4) {
                                        chapterPageIdx = 2;
                                    }
                                    GameView.setPendingIndex(15);
                                }
                            } else {
                                this.frameCount = level;
                            }
                            FrameWork.getSoundId(soundNames[14]);
                        }
                    } else if (GameView.isTapInRect(this.buffer[level][0], this.buffer[level][1], this.plateWidth, this.plateHeight, false)) {
                        this.showMessage("关卡未开启");
                        FrameWork.getSoundId(soundNames[14]);
                    }
                }

                // The 60 × 60 area at (473, 260) is the back button here and in the shop.
                if (GameView.isTapInRect(473, 260, 60, 60, false)) {
                    GameView.setNextScreen(2);
                    FrameWork.getSoundId(soundNames[14]);
                }

                // flagO is cleared so the shop's back button returns to level select.
                if (GameView.isTapInRect(this.shopInfoX, this.shopInfoY, this.shopIconWidth, this.shopIconHeight, false)) {
                    System.out.println("商店");
                    this.flagO = false;
                    GameView.setPendingIndex(14);
                    FrameWork.getSoundId(soundNames[14]);
                }
                break;
            // Waits until boardN is ready or mask 262176 is pressed. Any exception, including one
            // from boardN still being null, is caught and ignored, and the check repeats on the
            // next frame.
            case 7:
                try {
                    if (boardN.isReady() || GameView.hasPressed(262176)) {
                        GameView.showMainMenu();
                        GameView.setPendingIndex(10);
                    }
                } catch (Exception exception) {
                }
                break;
            // A press of mask 262176, or a hold anywhere in the 533 × 320 rectangle from the
            // origin, moves on to screen 2.
            case 10:
                if (GameView.hasPressed(262176) || GameView.hasHeld(134217728) && GameView.isTapInRect(0, 0, 533, 320, false)) {
                    GameView.setNextScreen(2);
                    FrameWork.getSoundId(soundNames[14]);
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
            // Rows 1 and 4 show a message when save slot 18 or 20 is non-zero. The smsX button
            // sets text size 12 and requests screen 1.
            case 13:
                this.tickMessage();
                if (GameView.isTapInRect(this.menuStartX, this.menuRowY1, this.listWidth, this.listItemHeight, false)) {
                    GameView.loadSaveData();
                    if (GameView.getSaveInt(18) != 0) {
                        this.showMessage("已经开启");
                    }
                }

                GameView.isTapInRect(this.menuStartX, this.menuRowY2, this.listWidth, this.listItemHeight, false);
                GameView.isTapInRect(this.menuStartX, this.menuRowY3, this.listWidth, this.listItemHeight, false);

                if (GameView.isTapInRect(this.menuStartX, this.menuRowY4, this.listWidth, this.listItemHeight, false)) {
                    GameView.loadSaveData();
                    if (GameView.getSaveInt(20) != 0) {
                        this.showMessage("已经开启");
                    }
                }

                if (GameView.isTapInRect(this.smsX, this.smsY, this.menuOffsetX, this.menuOffsetY, false)) {
                    DrawUtils.setTextSize(12);
                    GameView.setPendingScreen(1);
                    FrameWork.getSoundId(soundNames[14]);
                }
                break;
            // Shop. In mode 0, the first tap on an item selects it into limitM and a second tap
            // opens quantity mode with minScore at 1. In mode 1, minus and plus keep minScore
            // within 1..99. Confirm charges minScore × 100 from maxScore: 3 items cost 300 and
            // leave 700 of 1000. The items go to potionCount or bombCount, then everything is
            // saved. With too little money, a message is shown and mode 1 stays open.
            case 14:
                this.tickMessage();
                switch (this.countN2) {
                    case 0:
                        if (GameView.isTapInRect(this.buttonX2, this.buttonY2, this.buttonWidth2, this.itemHeight, false)) {
                            if (limitM == 0) {
                                this.countN2 = 1;
                                minScore = 1;
                            } else {
                                limitM = 0;
                            }
                            FrameWork.getSoundId(soundNames[14]);
                        }

                        if (GameView.isTapInRect(this.buttonX2 + this.buttonWidth2 + this.buttonSpacing, this.buttonY2, this.buttonWidth2, this.itemHeight, false)) {
                            if (limitM == 1) {
                                this.countN2 = 1;
                                minScore = 1;
                            } else {
                                limitM = 1;
                            }
                            FrameWork.getSoundId(soundNames[14]);
                        }

                        // Back leads to the menu (index 17) when the shop was opened from there,
                        // otherwise to level select (index 6).
                        if (GameView.isTapInRect(473, 260, 60, 60, false)) {
                            if (this.flagO) {
                                GameView.setPendingIndex(17);
                            } else {
                                GameView.setPendingIndex(6);
                            }
                            FrameWork.getSoundId(soundNames[14]);
                        }
                        break;
                    case 1:
                        if (GameView.isTapInRect(this.hpIconX, this.hpIconY, this.buttonWidth, this.buttonHeight, false)) {
                            --minScore;
                            if (minScore <= 0) {
                                minScore = 1;
                            }

                            FrameWork.getSoundId(soundNames[14]);
                        }

                        if (GameView.isTapInRect(this.buttonX, this.buttonY, this.buttonWidth, this.buttonHeight, false)) {
                            ++minScore;
                            if (minScore > 99) {
                                minScore = 99;
                            }

                            FrameWork.getSoundId(soundNames[14]);
                        }

                        if (GameView.isTapInRect(this.leftColumnX, this.bottomRowY, this.confirmWidth, this.confirmHeight, false)) {
                            // The purchase goes through only when maxScore covers the whole
                            // quantity, so maxScore never goes below 0 here.
                            if (maxScore >= minScore * 100) {
                                maxScore -= minScore * 100;
                                GameView.setSaveInt(13, maxScore);
                                if (limitM == 0) {
                                    potionCount += minScore;
                                    GameView.setSaveInt(11, potionCount);
                                } else if (limitM == 1) {
                                    bombCount += minScore;
                                    GameView.setSaveInt(12, bombCount);
                                }

                                GameView.saveSaveData();
                                this.countN2 = 0;
                            } else {
                                this.showMessage("金钱不足");
                            }

                            FrameWork.getSoundId(soundNames[14]);
                        }

                        if (GameView.isTapInRect(this.cancelX, this.bottomRowY, this.confirmWidth, this.confirmHeight, false)) {
                            this.countN2 = 0;
                            FrameWork.getSoundId(soundNames[14]);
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
                    updateEffectUnit(chapterSprite);
                }
                break;
            // The first button counts taps in choiceIndex and requests index 0 once the count
            // exceeds 2, for example on the third tap starting from 0. The second button requests
            // index 0 at once.
            case 16:
                if (GameView.isTapInRect(this.optionX + this.optionOffset, this.continueY, this.continueWidth, this.continueHeight, false)) {
                    ++choiceIndex;
                    if (choiceIndex > 2) {
                        GameView.setPendingIndex(0);
                    }

                    FrameWork.getSoundId(soundNames[14]);
                }

                if (GameView.isTapInRect(this.optionX + this.optionOffset + this.optionOffset + this.continueWidth, this.continueY, this.continueWidth, this.continueHeight, false)) {
                    GameView.setPendingIndex(0);
                    FrameWork.getSoundId(soundNames[14]);
                }
                break;
            // Four rows with highlight-then-confirm taps. Row 0 opens index 18, row 1 index 19,
            // row 2 the shop with flagO set, and row 3 requests screen 11. The smsX button
            // requests screen 1, as on screen 13.
            case 17:
                if (GameView.isTapInRect(this.menuButtonX, this.menuButtonY1, this.menuButtonWidth, this.menuButtonHeight, false)) {
                    if (indexDC == 0) {
                        GameView.setPendingIndex(18);
                    } else {
                        indexDC = 0;
                    }

                    FrameWork.getSoundId(soundNames[14]);
                }

                if (GameView.isTapInRect(this.menuButtonX, this.menuButtonY2, this.menuButtonWidth, this.menuButtonHeight, false)) {
                    if (indexDC == 1) {
                        GameView.setPendingIndex(19);
                    } else {
                        indexDC = 1;
                    }

                    FrameWork.getSoundId(soundNames[14]);
                }

                if (GameView.isTapInRect(this.menuButtonX, this.menuButtonY3, this.menuButtonWidth, this.menuButtonHeight, false)) {
                    if (indexDC == 2) {
                        this.flagO = true;
                        GameView.setPendingIndex(14);
                    } else {
                        indexDC = 2;
                    }

                    FrameWork.getSoundId(soundNames[14]);
                }

                if (GameView.isTapInRect(this.menuButtonX, this.menuButtonY4, this.menuButtonWidth, this.menuButtonHeight, false)) {
                    if (indexDC == 3) {
                        GameView.setPendingScreen(11);
                    } else {
                        indexDC = 3;
                    }

                    FrameWork.getSoundId(soundNames[14]);
                }

                if (GameView.isTapInRect(this.smsX, this.smsY, this.menuOffsetX, this.menuOffsetY, false)) {
                    DrawUtils.setTextSize(12);
                    GameView.setPendingScreen(1);
                    FrameWork.getSoundId(soundNames[14]);
                }
                break;
            // Volume screen. Pressing the left 100 × 70 area lowers FrameWork.currentVolume and
            // the right one raises it, clamped to 0..5. Music and effects both get currentVolume ×
            // 0.1, so the loudest setting is 0.5. The back button at (400, 270) returns to index
            // 17.
            case 18:
                if (GameView.hasPressed(134217728) && GameView.isTapInRect(400, 270, 133, 50, false)) {
                    GameView.setPendingIndex(17);
                    FrameWork.getSoundId(soundNames[14]);
                }

                if (GameView.hasPressed(134217728)) {
                    if (GameView.isTapInRect(0, 160, 100, 70, false)) {
                        --FrameWork.currentVolume;
                        if (FrameWork.currentVolume <= 0) {
                            FrameWork.currentVolume = 0;
                        }

                        this.byteDn = 1;
                        FrameWork.setMusicVolume((float) FrameWork.currentVolume * 0.1F);
                        FrameWork.setEffectVolume((float) FrameWork.currentVolume * 0.1F);
                    } else if (GameView.isTapInRect(433, 160, 100, 70, false)) {
                        ++FrameWork.currentVolume;
                        if (FrameWork.currentVolume >= 5) {
                            FrameWork.currentVolume = 5;
                        }

                        this.byteDn = 2;
                        FrameWork.setMusicVolume((float) FrameWork.currentVolume * 0.1F);
                        FrameWork.setEffectVolume((float) FrameWork.currentVolume * 0.1F);
                    }
                } else {
                    this.byteDn = 0;
                }
                break;
            // Only a back button, returning to the menu at index 17.
            case 19:
                if (GameView.hasPressed(134217728) && GameView.isTapInRect(400, 270, 133, 50, false)) {
                    GameView.setPendingIndex(17);
                    FrameWork.getSoundId(soundNames[14]);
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
        itemImage2 = null;
        blinkIconAlt = null;
        itemIconB = null;
        killKeyAlt1Image = null;
        killKey3Image = null;
        spriteD = null;
        bombIcon = null;
        countFont = null;
        buttonImages = null;
        mainBackDisplay = null;
        goldIcon = null;
        frontNumberDisplay = null;
        System.out.println("清空RunGame");
        clearMidHelpImages();
        clearListImages();
        clearHudImages();
        clearMidmenuImages();
        clearBattleImages();
        System.out.println("清理游戏里所有");
    }

}
