/*
 * Sets up and runs one battle stage. loadResources loads the HUD bitmaps and digit fonts, lays out
 * the on-screen buttons on a 533x320 layout, builds the image table and tile map for the level
 * chosen by frameCount, reads saved settings, and spawns the stage's sprites into the SpriteLayers
 * held in connection. The spawn helpers give each sprite kind its own int, short and byte buffers,
 * which later code reads by fixed index. updateSprite moves enemies using the gridCd and gridCf
 * tables, and triggerFrameRule applies the cellsFixed animation rules. The attack methods subtract
 * hit points from intBuf[0] and pass state numbers to loadUnitStats.
 */
package com.galvilin;

import android.graphics.Bitmap;

import com.IA.QSCM.FrameWork;
import com.IA.QSCM.R;
import com.lannonia.Animatable;
import com.lannonia.DrawUtils;
import com.lannonia.Sprite;
import com.lannonia.SpriteLayers;
import com.lannonia.TileMap;
import com.lannonia.TileSet;

import app.resources.GameCore;
import app.resources.GameResources;
import app.resources.SoundPaths;

import java.io.DataInputStream;

public final class GameScreen implements SoundPaths, GameResources, Animatable {
    static Bitmap goldIcon;
    static Bitmap killKey4Image;
    static Bitmap itemIconB;
    static Bitmap itemImage2;
    static Bitmap bombIcon;
    static Bitmap killKeyAlt1Image;
    static Bitmap killKeyAlt2Image;
    static Bitmap killKeyAlt3Image;
    static Bitmap killKeyAlt4Image;
    static Bitmap comboIcon;
    static Bitmap levelIcon;
    static Bitmap backgroundImage;
    static TileSet comboFont;
    static TileSet levelFont;
    /**
     * Reset to an empty array each time loadResources runs.
     */
    public static Sprite[] sprites;
    public static boolean clampToCamera;
    public static int bonusLevel;
    public static TileSet frontNumberDisplay;
    public static TileSet countFont;
    static Bitmap killKey1Image;
    static Bitmap killKey2Image;
    static Bitmap killKey3Image;
    public static TileSet buttonImages;
    public static int heroDefense;
    public static TileSet frameImages;
    public static TileSet deadNumberDisplay;
    static TileSet extraTileSet = null;
    static TileSet mainBackDisplay = null;
    /**
     * The defaults for these four fields are overwritten from save slots 9, 11, 12 and 13 in
     * loadResources.
     */
    public static int difficulty = 1;
    public static int maxScore = 10000;
    public static int potionCount = 2;
    public static int bombCount = 2;
    /**
     * Set to 3 when save slot 18 holds 1, otherwise 1.
     */
    private int damageFactor;
    private boolean fastMode;
    TileMap camera;
    SpriteLayers connection;
    Sprite player;
    Sprite enemy;
    public int frameCount;
    public int idC;
    /**
     * Set to 1 by loadResources; updateSprite uses it as the row index into gridCd and adds 1 to
     * enemy step sizes whenever it is positive.
     */
    private int pendingTicks = 0;
    private boolean flagX;
    public static boolean flagF = false;
    /**
     * Indexed by [spriteType][animIndex]; element 0 of each rule is a bit-flag word and element 1
     * is the state passed to loadUnitStats.
     */
    final int[][][] cellsFixed;
    private int spawnIndex;
    /**
     * Each row holds a spriteType, the stepX and stepY for that type, and two distances copied
     * into shortBuf[2] and shortBuf[3] for the chase modes.
     */
    private final int[][] gridCf;
    /**
     * updateSprite runs its random idle-state check only when this is a multiple of 6.
     */
    private int tickCounter;
    public static int messageTimer;
    public static String messageText;
    /**
     * Set by attackTarget when the player lands a hit, with hitTimer set to 18 at the same time.
     */
    private static Sprite currentEnemy = null;
    private static int hitTimer;
    /**
     * Both take the spawn position of the decor sprite with id 35.
     */
    public static int cameraX = 0;
    public static int limitF = 0;
    /**
     * One row per pendingTicks value: elements 0 and 1 bound the re-roll countdown, and elements 2
     * to 7 are bounds on a 0..99 roll that pick an enemy mode.
     */
    private int[][] gridCd;
    /**
     * Copies of the player's intBuf[0] and intBuf[1] taken at spawn.
     */
    public static int frameCountY;
    public static int frameCountZ;

    // on-screen skill and item button rectangles
    private int killKey1X;
    private int killKey1Y;
    private int killKey1W;
    private int killKey1H;
    private int killKey2X;
    private int killKey2Y;
    private int killKey2W;
    private int killKey2H;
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
     * Writes the flag into slot 1 of both sprites only when the attacker's slot 1 is zero or
     * negative, so a positive value already set is kept for both.
     */
    private static void setSharedState(Sprite attacker, Sprite target, byte flag) {
        if (attacker.rawBytes[1] <= 0) {
            attacker.rawBytes[1] = flag;
            target.rawBytes[1] = flag;
        }
    }

    /**
     * Intersects a's frame box 2 with b's frame box 1 and spawns the effect at a random point
     * inside it. For example, left 10 and right 20 give x between 10 and 19. If the boxes do not
     * overlap, right-1 falls below left, and the min/max pair keeps the range ordered, so a point
     * is still chosen between the two edges.
     */
    private void playCollisionEffect(int value, Sprite a, Sprite b, byte parity) {
        int left = Math.max(a.posX + a.frameLeft(2), b.posX + b.frameLeft(1));
        int right = Math.min(a.posX + a.frameLeft(2) + a.frameWidth(2), b.posX + b.frameLeft(1) + b.frameWidth(1));
        int top = Math.max(a.posY + a.frameTop(2), b.posY + b.frameTop(1));
        int bottom = Math.min(a.posY + a.frameTop(2) + a.frameHeight(2), b.posY + b.frameTop(1) + b.frameHeight(1));
        createSprite(value, DrawUtils.randomInRange(Math.min(left, right - 1), Math.max(left, right - 1)), DrawUtils.randomInRange(Math.min(top, bottom - 1), Math.max(top, bottom - 1)), 0, parity);
    }

    /**
     * The effect sprite is created with type 3, has its step zeroed so it does not drift, and goes
     * into layer 9.
     */
    private Sprite createSprite(int value, int x, int y, int anim, byte parity) {
        Sprite sprite = Sprite.create(value, x, y, (byte) 0x3);
        if (parity == 1) {
            sprite.toggleMirror();
        }
        sprite.setAnimation(anim);
        sprite.stepX = 0;
        sprite.stepY = 0;
        connection.add(9, sprite);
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
     * Must run before any spawn helper, because it creates connection and camera; the spawn
     * helpers add sprites to connection.
     */
    private final void loadResources() {
        flagX = false;
        // Save slot 0 is read here, before loadSaveData is called further down.
        idC = GameView.getSaveInt(0);
        sprites = new Sprite[0];
        spawnIndex = 0;
        pendingTicks = 1;
        GameView.onLoadFinished();
        try {
            // frameImages, deadNumberDisplay, buttonImages and mainBackDisplay are static and
            // null-guarded, so they load once; the other bitmaps and fonts are reloaded on every
            // call.
            if (frameImages == null) {
                frameImages = new TileSet();
                for (int i = 0; i < IconIds.iconIds.length; i++) {
                    frameImages.addTile2(DrawUtils.loadBitmap(IconIds.iconIds[i]));
                }
            }
            if (deadNumberDisplay == null) {
                deadNumberDisplay = new TileSet();
                Bitmap b2 = DrawUtils.loadBitmap(R.drawable.dead_ui_numbers);
                // Cuts the bitmap into 19x30 tiles, then appends one more separate image after
                // those tiles.
                deadNumberDisplay.sliceTiles(b2, b2.getWidth(), b2.getHeight(), 19, 30);
                deadNumberDisplay.addTile2(DrawUtils.loadBitmap(R.drawable.dead_ui_gono));
            }
            killKey1Image = DrawUtils.loadBitmap(R.drawable.ui_key_kill1);
            killKey2Image = DrawUtils.loadBitmap(R.drawable.ui_key_kill2);
            killKey3Image = DrawUtils.loadBitmap(R.drawable.ui_key_kill3);
            killKey4Image = DrawUtils.loadBitmap(R.drawable.ui_key_kill4);
            killKeyAlt1Image = DrawUtils.loadBitmap(R.drawable.ui_key_kill11);
            killKeyAlt2Image = DrawUtils.loadBitmap(R.drawable.ui_key_kill22);
            killKeyAlt3Image = DrawUtils.loadBitmap(R.drawable.ui_key_kill33);
            killKeyAlt4Image = DrawUtils.loadBitmap(R.drawable.ui_key_kill44);
            itemIconB = DrawUtils.loadBitmap(R.drawable.daoju1);
            itemImage2 = DrawUtils.loadBitmap(R.drawable.daoju2);
            bombIcon = DrawUtils.loadBitmap(R.drawable.daojudi);
            comboIcon = DrawUtils.loadBitmap(R.drawable.lianji);
            levelIcon = DrawUtils.loadBitmap(R.drawable.dengji);
            // The background is picked by level range: 0-2, 3-7, 8-11, and 12 or higher; for
            // example, frameCount 5 selects map_back4.
            if ((frameCount) < 3) {
                backgroundImage = DrawUtils.loadBitmap(R.drawable.map_back3);
            } else if ((frameCount) >= 3 && (frameCount) < 8) {
                backgroundImage = DrawUtils.loadBitmap(R.drawable.map_back4);
            } else if ((frameCount) >= 8 && (frameCount) < 12) {
                backgroundImage = DrawUtils.loadBitmap(R.drawable.map_back1);
            } else {
                backgroundImage = DrawUtils.loadBitmap(R.drawable.map_back2);
            }
            Bitmap b3 = DrawUtils.loadBitmap(R.drawable.daojunum);
            countFont = new TileSet();
            // Slices the strip into ten equal-width tiles, one per digit; a 200-pixel-wide strip
            // gives 20-pixel tiles. The other digit fonts below use the same slicing.
            countFont.sliceTiles(b3, b3.getWidth(), b3.getHeight(), ((b3.getWidth()) / 10), (b3.getHeight()));
            Bitmap b4 = DrawUtils.loadBitmap(R.drawable.num10);
            levelFont = new TileSet();
            levelFont.sliceTiles(b4, b4.getWidth(), b4.getHeight(), ((b4.getWidth()) / 10), (b4.getHeight()));
            Bitmap b4b = DrawUtils.loadBitmap(R.drawable.lianjinum);
            comboFont = new TileSet();
            comboFont.sliceTiles(b4b, b4b.getWidth(), b4b.getHeight(), ((b4b.getWidth()) / 10), (b4b.getHeight()));
            if (buttonImages == null) {
                buttonImages = new TileSet();
                buttonImages.addTile2(DrawUtils.loadBitmap(R.drawable.button_01));
                buttonImages.addTile2(DrawUtils.loadBitmap(R.drawable.button_02));
            }
            if (mainBackDisplay == null) {
                Bitmap b5 = DrawUtils.loadBitmap(R.drawable.ui_main_back);
                mainBackDisplay = new TileSet();
                // Splits the bitmap into two halves side by side.
                mainBackDisplay.sliceTiles(b5, b5.getWidth(), b5.getHeight(), ((b5.getWidth()) / 2), (b5.getHeight()));
            }
            goldIcon = DrawUtils.loadBitmap(R.drawable.shopback3);
            Bitmap b6 = DrawUtils.loadBitmap(R.drawable.qiannum);
            frontNumberDisplay = new TileSet();
            frontNumberDisplay.sliceTiles(b6, b6.getWidth(), b6.getHeight(), ((b6.getWidth()) / 10), (b6.getHeight()));

            // Runs once per GameScreen, since enemy stays set afterwards. A failed load or close
            // is ignored, and the sprite is still created at 443,45 in absolute coordinates.
            if (enemy == null) {
                GameView.loadStream = new DataInputStream(DrawUtils.activity.getResources().openRawResource(R.raw.shangcheng));
                try {
                    Sprite.loadSprite(GameView.loadStream, 61);
                    GameView.loadStream.close();
                } catch (Exception E) {
                }

                enemy = Sprite.create(61, 443, 45, (byte) 0x2);
                enemy.absolute = true;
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

            // Both item keys use bombIcon's size. itemKey2's bottom sits 20 pixels above the top
            // of the skill row, and itemKey sits one bomb height plus 10 pixels above itemKey2.
            itemKeyX = 533 - bombIcon.getWidth() - 5;
            itemKeyY = 320 - killKey1Image.getHeight() - 5 - 20 - bombIcon.getHeight() - 10 - bombIcon.getHeight();
            itemKeyW = bombIcon.getWidth();
            itemKeyH = bombIcon.getHeight();
            itemKey2X = 533 - bombIcon.getWidth() - 5;
            itemKey2Y = 320 - killKey1Image.getHeight() - 5 - 20 - bombIcon.getHeight();
            itemKey2W = bombIcon.getWidth();
            itemKey2H = bombIcon.getHeight();
        } catch (Exception e) {
            e.printStackTrace();

            System.err.println("creat gameImage faild!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        }
        // Only the ids listed in levelTable for this level get a one-bitmap entry; the other slots
        // of the 62 stay null.
        GameView.imageTable = (Bitmap[][])null;
        GameView.imageTable = new Bitmap[62][];
        for (int i = 0; i < GameResources.levelTable[frameCount].length; i++) {
            GameView.imageTable[GameResources.levelTable[frameCount][i]] = new Bitmap[1];
            GameView.imageTable[GameResources.levelTable[frameCount][i]][0] = DrawUtils.loadBitmap(GameResources.drawableResIds[GameResources.levelTable[frameCount][i]]);
        }
        camera = new TileMap(frameCount, GameResources.rawResIds, GameCore.mapWidth, GameCore.mapHeight);

        connection = new SpriteLayers();
        // Save data is loaded before slots 9 to 20 are read below.
        GameView.loadSaveData();
        difficulty = GameView.getSaveInt(9);
        bonusLevel = GameView.getSaveInt(10);
        potionCount = GameView.getSaveInt(11);
        bombCount = GameView.getSaveInt(12);
        maxScore = GameView.getSaveInt(13);
        if (GameView.getSaveInt(18) == 1)
            damageFactor = 3;
        else {
            damageFactor = 1;
        }
        if (GameView.getSaveInt(20) == 1)
            fastMode = true;
        else {
            fastMode = false;
        }

        clampToCamera = false;
        flagF = false;
        // spawnStageEntities must set player through spawnPlayer, because the camera update right
        // after it dereferences player.
        player = null;
        spawnStageEntities();
        camera.updateCamera(player.posX, player.posY, 100, 100);
        DrawUtils.clearKeyBuffer();
        TileMap.resetCameraSpeed();

        GameView.setPendingIndex(1);
    }

    /**
     * Player HP and its second stat both start at 100 + 10 * difficulty, and defense is 2 *
     * difficulty + 2; difficulty 3 gives 130, 130 and 8. The player goes into layer 3.
     */
    private final void spawnPlayer(int x, int y, byte type) {
        Sprite p = Sprite.create(1, x, y, (byte) 2);
        player = p;

        if (type == 1) p.toggleMirror();

        p.rawBytes = new byte[2];

        p.intBuf = new int[3];

        // intBuf[2] is left at zero here.
        p.intBuf[0] = 100 + 10 * difficulty;

        frameCountY = p.intBuf[0];

        p.intBuf[1] = 100 + 10 * difficulty;

        frameCountZ = p.intBuf[1];

        heroDefense = 2 * difficulty + 2;

        connection.add(3, p);
    }

    /**
     * Any failure is printed and swallowed, so the effect is simply missing. Effects go into layer
     * 4 with a single int of state.
     */
    private final void spawnEffect(int x, int y, int type) {
        try {
            Sprite f = Sprite.create(41, x, y, (byte) 3);
            if (type == 1) f.toggleMirror();

            f.intBuf = new int[1];

            f.setAnimation(0);

            connection.add(4, f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A variant of zero or less is treated as 1. Variant 3 gives HP 90, intBuf[1] 6, intBuf[2] 3
     * and intBuf[3] 14. updateSprite later uses rawBytes[2] and [3] and shortBuf[2] to [5].
     * Enemies go into layer 5.
     */
    private final void spawnEnemy(int id, int x, int y, byte type, byte variant) {
        Sprite s = Sprite.create(id, x, y, (byte) 2);

        if (1 == type) s.toggleMirror();

        s.rawBytes = new byte[6];

        s.shortBuf = new short[6];

        s.intBuf = new int[4];

        if (variant <= 0)
            variant = 1;

        s.intBuf[0] = 60 + variant * 10;
        s.intBuf[1] = variant * 2;
        s.intBuf[3] = 8 + variant * 2;
        s.intBuf[2] = variant;

        connection.add(5, s);
    }

    /**
     * Only id 35 gets a buffer: the start animation in intBuf[5], a speed of at least 1 in
     * intBuf[4] and 80 in intBuf[3]. All decor goes into layer 1, and failures are logged with the
     * id.
     */
    private final void spawnMapDecor(int id, int x, int y, byte action, byte type, int sx, int speed) {
        try {
            Sprite m = Sprite.create(id, x, y, type);
            if (action == 1) m.toggleMirror();

            m.setAnimation(sx);

            if (id == 35) {
                cameraX = x;
                limitF = y;

                m.intBuf = new int[6];

                m.intBuf[5] = sx;
                m.intBuf[4] = (speed > 0 ? speed : 1);
                m.intBuf[3] = 80;
            }

            connection.add(1, m);
        } catch (Exception e) {
            e.printStackTrace();

            System.out.println("地图装饰精灵出错" + id);
        }
    }

    /**
     * On screen index 8, or with no player, each sprite is sent to state 0 unless it is already in
     * animation 0. Otherwise a dead sprite (HP at or below 0) is skipped.
     */
    private final void updateSprite(Sprite s) {
        if (GameView.currentScreenIndex == 8 || player == null) {
            if (s.animIndex != 0) loadUnitStats(s, 0, 0, 0);
        } else { if (s.intBuf[0] <= 0)
                return;
            if (tickCounter % 6 == 0 && DrawUtils.randomInRange(0, 2) == 0) loadUnitStats(s, 1, 0, 0);

            // The countdown is compared before it is decremented, so a re-roll happens once it
            // drops below zero. The new value is drawn between gridCd[row][0] and [1].
            if (s.rawBytes[3]-- < 0) {
                s.rawBytes[3] = (byte) DrawUtils.randomInRange(gridCd[pendingTicks][0], gridCd[pendingTicks][1]);

                // Picks the mode from a 0..99 roll. With bounds 0,30 | 30,60 | 60,80: r=45 gives
                // mode 1 (wander), r=70 gives mode 3, and r=90 falls through to mode 2.
                int r = DrawUtils.randomInRange(0, 99);
                if (r >= gridCd[pendingTicks][2]
                    && r <= gridCd[pendingTicks][3]) {
                    s.rawBytes[2] = 0;
                } else if (r > gridCd[pendingTicks][4] && r <= gridCd[pendingTicks][5]) {
                    s.rawBytes[2] = 1;
                    // The wander target is within 100 pixels of the current position horizontally
                    // and 50 vertically, cast to short.
                    s.shortBuf[4] = (short)(s.posX + DrawUtils.randomInRange(-100, 100));
                    s.shortBuf[5] = (short)(s.posY + DrawUtils.randomInRange(-50, 50));
                } else if (r > gridCd[pendingTicks][6] && r <= gridCd[pendingTicks][7]) {
                    s.rawBytes[2] = 3;
                } else {
                    s.rawBytes[2] = 2;
                }
            }
            // When pendingTicks is positive, 1 is added to both step sizes in the chase modes.
            int spd = pendingTicks > 0 ? 1 : 0;
            if (s.animIndex != 0) {
                switch (s.spriteType) {
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    // Step sizes and chase distances are reloaded from the matching gridCf row
                    // every tick; if several rows match, the last one wins. Types outside 2 to 7
                    // get no movement here.
                    for (int mm = 0; mm < gridCf.length; mm++) {
                        if (gridCf[mm][0] == s.spriteType) {
                            s.stepX = gridCf[mm][1];
                            s.stepY = gridCf[mm][2];

                            s.shortBuf[2] = (short) gridCf[mm][3];
                            s.shortBuf[3] = (short) gridCf[mm][4];
                        }
                    }
                    // Modes 3 and 2 both step toward the player, using shortBuf[2] and shortBuf[3]
                    // respectively; when stepToward returns true, the sprite is sent to state 0.
                    if (s.rawBytes[2] == 3) {
                        if (stepToward(player, s, s.shortBuf[2], s.stepX + spd, spd + s.stepY)) loadUnitStats(s, 0, 0, 0);

                    } else if (s.rawBytes[2] == 2) {
                        if (stepToward(player, s, s.shortBuf[3], s.stepX + spd, spd + s.stepY)) loadUnitStats(s, 0, 0, 0);

                    } else if (s.rawBytes[2] == 1) {
                        int tx = s.shortBuf[4];
                        int ty = s.shortBuf[5];
                        int stepX = s.stepX;
                        int stepY = s.stepY;

                        // Clamps the step so the sprite never passes its target. With stepX 4: a
                        // gap of 7 steps 4, a gap of 3 steps 3, and a gap of -7 steps -4.
                        s.stepX = (Math.abs(tx - s.posX) >= stepX ? ((tx - s.posX) > 0 ? stepX : -stepX) : (tx - s.posX));

                        s.stepY = (Math.abs(ty - s.posY) >= stepY ? ((ty - s.posY) > 0 ? stepY : -stepY) : (ty - s.posY));

                        // The sprite switches to animation 0 once both steps are zero and it is
                        // within 10 pixels horizontally.
                        if (s.stepX == 0 && s.stepY == 0 && Math.abs(tx - s.posX) <= 10) s.setAnimation(0);

                    } else {
                        loadUnitStats(s, 0, 0, 0);
                    }
                    break;
                }
                if (pendingTicks == 1 && tickCounter % 6 == 0 && DrawUtils.randomInRange(0, 2) == 0) loadUnitStats(s, 1, 0, 0);
            }
        }
    }

    /**
     * Flag 1 moves to state rule[1] on the last frame of the sequence; otherwise flag 16 does so
     * on the first frame. Flags 2 and 4 step the animation independently of those two. ox and oy
     * are passed to loadUnitStats unchanged.
     */
    private final void triggerFrameRule(Sprite sp, int ox, int oy) {
        int[] rule = cellsFixed[sp.spriteType][sp.animIndex];
        int flags = rule[0];
        if (DrawUtils.hasFlag(flags, 1)) {
            if (sp.seqPos == sp.sequenceLength() - 1) loadUnitStats(sp, rule[1], ox, oy);

        } else if (DrawUtils.hasFlag(flags, 16)) { if (sp.seqPos == 0) loadUnitStats(sp, rule[1], ox, oy);

        }
        if (DrawUtils.hasFlag(flags, 2)) sp.nextFrame();

        if (DrawUtils.hasFlag(flags, 4)) sp.advance();
    }

    /**
     * HP is not clamped, so it can go negative. A player attacker (type 1) shares the direction
     * flag and records the target for 18 ticks. Bits 0x3000 or 0x4000 of frames, checked against
     * bits 8 and 16 of defDir, pick the state for the target. An attacker of type 41 also shakes
     * the camera.
     */
    private final void attackTarget(Sprite attacker, int frames, Sprite target, int defDir, byte dir, int value) {
        target.intBuf[0] -= value;
        if (target.intBuf[0] <= 0) {
            loadUnitStats(target, 3, 0, 0);

            FrameWork.getSoundId(soundPaths[11]);
        }

        if (attacker.spriteType == 1) {
            setSharedState(attacker, target, dir);
            currentEnemy = target;
            hitTimer = 18;
            if (target.intBuf[0] <= 0) {
                loadUnitStats(target, 3, 0, 0);
                FrameWork.getSoundId(soundPaths[11]);
            }
            if ((frames & 0x3000) != 0) {
                if ((defDir & 24) == 0) {
                    loadUnitStats(target, 2, 0, 0);
                    FrameWork.getSoundId(soundPaths[11]);
                } else {
                    loadUnitStats(target, 3, 0, 0);
                    FrameWork.getSoundId(soundPaths[11]);
                }
            } else if ((frames & 0x4000) != 0) {
                if ((defDir & 24) == 0) {
                    loadUnitStats(target, 3, 0, 0);
                    FrameWork.getSoundId(soundPaths[11]);
                } else {
                    loadUnitStats(target, 3, 0, 0);
                    FrameWork.getSoundId(soundPaths[11]);
                }
            }
        } else if (attacker.spriteType == 41) {
            loadUnitStats(target, 3, 0, 0);
            FrameWork.getSoundId(soundPaths[11]);

            camera.startShake();
        }
    }

    /**
     * A killing blow sends the target to state 5 with no effect and no shared flag. Otherwise,
     * when bit 0x100 is set, effect 42 spawns where the two hit boxes overlap, mirrored like the
     * attacker, and the target goes to state 4.
     */
    private final void attackSprite(Sprite attacker, int frames, Sprite target, byte dir, int value) {
        target.intBuf[0] -= value;
        if (target.intBuf[0] <= 0) {
            loadUnitStats(target, 5, 0, 0);
        } else {
            setSharedState(attacker, target, dir);
            if ((frames & 0x100) != 0) {
                playCollisionEffect(42, attacker, target, attacker.mirrorFlag);
                loadUnitStats(target, 4, 0, 0);

                FrameWork.getSoundId(soundPaths[6]);
            }
        }
    }
}
