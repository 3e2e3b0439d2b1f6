/*
 * Runs a side-scrolling battle screen and its menus on a 533 by 320 drawing area. Sprites live in
 * the shared SpriteLayers.layers arrays. Layer 4 holds charging projectiles, layer 5 holds the
 * targets they sweep, and layer 9 holds short effects that remove themselves when their animation
 * ends. resolveAttacks turns overlaps into damage and spawns digit sprites, and loadUnitStats
 * reads per-animation movement parameters from the cells table. The drawing methods read the
 * static bitmaps and tile sets, which the clear helpers set to null, so those must be assigned
 * again before the screens that use them are drawn. Stage progress (idB) and screen changes go out
 * through gameView.
 */
package com.galvilin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.IA.QSCM.FrameWork;
import com.lannonia.Animatable;
import com.lannonia.DrawUtils;
import com.lannonia.Sprite;
import com.lannonia.SpriteLayers;
import com.lannonia.TextBox;
import com.lannonia.TileMap;
import com.lannonia.TileSet;

/**
 * Mixes per-instance battle state (sprites, dialog, overlay rectangle) with static assets shared
 * by every instance. Most drawing code dereferences the static bitmaps without null checks; only
 * the HUD guards overlayPanel, optionIcon and optionStrip.
 */
public final class GameScreen
        implements GameView.SoundPaths, GameView.GameResources, Animatable {
    static Bitmap shopBase;
    static Bitmap blinkIcon;
    static Bitmap blinkIconAlt;
    static TileSet titleFont = null;
    static Bitmap choiceOptionA;
    static Bitmap choiceOptionB;
    static Bitmap choiceOptionC;
    static Bitmap continueButton;
    static Bitmap cursorRight;
    static Bitmap battleSpriteA;
    static Bitmap battleSpriteB;
    static Bitmap battleSpriteC;
    static Bitmap battleSpriteD;
    public static TileSet font;
    static TextBox boardN = null;
    public static TileSet numberFont2;
    public static TileSet bigFont;
    public static TileSet hintFont;
    static Bitmap battleSpriteE;
    static Bitmap battleSpriteF;
    static Bitmap battleSpriteG;
    /**
     * The banner text is drawn by drawMessage only while messageTimer is positive, and tickMessage
     * lowers the timer by one per call.
     */
    public static String messageText;
    public static int messageTimer;
    /**
     * Positioned and switched between animations by updateEffectUnit for type 46 units.
     */
    private static Sprite chapterSprite;
    /**
     * Highest unlocked stage index: stage cells with an index above it are drawn locked.
     * advanceStageProgress advances it and writes it to save slot 1.
     */
    public int idB;
    /**
     * Scales the charging projectile's power as (difficulty * 4 + 10) * 2, so difficulty 1 gives
     * 28 and difficulty 2 gives 36.
     */
    public static int difficulty = 1;
    /**
     * Gate for advanceStageProgress, which clears it once the stage advance has been handled.
     */
    private boolean flagX;
    /**
     * Subtracted from incoming power whenever the player is hit in resolveAttacks.
     */
    public static int heroDefense;
    /**
     * Set when the player's attack lands on an enemy.
     */
    private boolean attackedFlag;
    public static TileSet overlayPanel;
    public static TileSet optionStrip;
    public static TileSet optionIcon;
    /**
     * Together with overlayY, overlayWidth and overlayHeight, this is the rectangle that
     * handleConfirmTap tests taps against.
     */
    public int overlayX;
    public int overlayY;
    public int overlayWidth;
    public int overlayHeight;
    private int pendingTicks;
    static Bitmap panelBack;
    /**
     * Reused as the selected cell (0 to 11) in drawStageSelect, and as a step counter that
     * advanceDialog checks against 0, 5 and 10.
     */
    public int frameCount;
    private TextBox dialogBox;
    private int dialogIndex;
    private static int dialogGroup;
    private static int dialogOffset;
    /**
     * Indexed as [group][line][field]; field 1 is the text handed to the dialog box.
     */
    private String[][][] dialogScript;
    /**
     * Bits 1 and 2 choose the highlighted frames of the left and right option icons in drawHud.
     */
    private byte byteDn;
    /**
     * Multiplies attack power before enemy defense is subtracted.
     */
    private int damageFactor;
    static Bitmap chapterBack;
    static Bitmap backdrop;
    static Bitmap barHorizontal1;
    static Bitmap barHorizontal2;
    static Bitmap barHorizontal3;
    static Bitmap midmenuFrame;
    static Bitmap midHelpFrame;
    static Bitmap chapterFrame;
    static Bitmap lockIcon;
    static Bitmap bossIcon;
    static Bitmap spriteY2;
    TileMap camera;
    SpriteLayers connection;
    Sprite player;
    Sprite enemy;
    TextBox boardL;
    String message;
    /**
     * Indexed as [spriteType][animIndex]. Element 0 is a flag word, and the following elements are
     * optional parameters that loadUnitStats consumes in flag order.
     */
    int[][][] cells;
    /**
     * Returns true if hitSprite overlaps any sprite in the layer, even when no damage results. A
     * player target in a protected state (animIndex 10 or intBuf[2] above 0) returns false at once
     * and skips the remaining targets. midX is changed in place, so each later target starts from
     * the previous target's final value.
     */
    private final boolean resolveAttacks(Sprite hitSprite, int layerIndex, byte collisionState, int midX) {
        Sprite[] targetLayer = SpriteLayers.layers[layerIndex];
        byte[] collidedTargetIndices = new byte[0];

        for (byte targetIndex = (byte) (targetLayer.length - 1); targetIndex >= 0; targetIndex = (byte) (targetIndex - 1)) {
            Sprite targetSprite = targetLayer[targetIndex];

            if (SpriteLayers.overlaps(hitSprite, targetSprite)) {
                // The scan runs from the end and each match is inserted at the front, so the list
                // ends up ascending: overlaps at 4 and then 1 give [4], then [1, 4].
                collidedTargetIndices = DrawUtils.insertByte(collidedTargetIndices, 0);
                collidedTargetIndices[0] = targetIndex;
            }
        }

        boolean atk = false;
        if (collidedTargetIndices.length > 0) {
            atk = true;

            for (int k = collidedTargetIndices.length - 1; k >= 0; k--) {
                Sprite collidedSprite = SpriteLayers.layers[layerIndex][collidedTargetIndices[k]];
                // The current animations become one-bit masks, so each constant test below asks
                // whether the animation belongs to a fixed set.
                int nHitState = 1 << hitSprite.animIndex;
                int targetState = 1 << collidedSprite.animIndex;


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
                                    if ((nHitState & 256) != 0) {
                                        if ((targetState & 66656) == 0) {
                                            // When both sprites face the same way, the player is
                                            // turned to face the attacker before damage is
                                            // applied.
                                            if (hitSprite.mirrorFlag == collidedSprite.mirrorFlag) {
                                                collidedSprite.toggleMirror();
                                                System.out.println("power " + midX);
                                                System.out.println("主角防御 " + heroDefense);

                                                // Damage is power minus defense, floored at 1. For
                                                // example, power 28 against defense 30 gives -2,
                                                // which becomes 1.
                                                midX -= heroDefense;
                                                if (midX <= 0) {
                                                    midX = 1;
                                                }
                                                attackSprite(hitSprite, nHitState, collidedSprite, collisionState, midX);
                                            } else if (player.animIndex != 9) {
                                                System.out.println("power " + midX);
                                                System.out.println("主角防御 " + heroDefense);
                                                midX -= heroDefense;
                                                if (midX <= 0) {
                                                    midX = 1;
                                                }
                                                attackSprite(hitSprite, nHitState, collidedSprite, collisionState, midX);
                                            } else {
                                                this.playCollisionEffect(43, hitSprite, collidedSprite, hitSprite.mirrorFlag);
                                                FrameWork.playSound(soundIds[12]);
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
                                if ((nHitState & 28672) != 0) {
                                    if ((targetState & 160) == 0) {


                                        attackedFlag = true;
                                        if (hitSprite.mirrorFlag == collidedSprite.mirrorFlag) {
                                            collidedSprite.toggleMirror();
                                        }
                                        playCollisionEffect(36, hitSprite, collidedSprite, hitSprite.mirrorFlag);
                                        playCollisionEffect(37, hitSprite, collidedSprite, hitSprite.mirrorFlag);


                                        System.out.println("power " + midX);
                                        System.out.println("敌人防御 " + collidedSprite.intBuf[1]);

                                        //伤害加成倍数
                                        midX = this.damageFactor * midX - collidedSprite.intBuf[1];
                                        if (midX <= 0) {
                                            midX = 1;
                                        }
                                        //随机暴击
                                        int randomDamage = DrawUtils.randomInRange(0, 10);
                                        if (randomDamage < 3) {
                                            midX = DrawUtils.randomInRange(midX, midX * 2);
                                            System.out.println("暴击数   " + midX);
                                            this.createSprite(39, collidedSprite.posX, collidedSprite.posY, 0, (byte) 0);


                                        } else {
                                            midX = DrawUtils.randomInRange(midX / 2, midX);
                                            System.out.println("攻击数   " + midX);
                                        }

                                        // Capped at 999 so the number always fits the three-digit
                                        // layout below.
                                        if (midX > 999) {
                                            midX = 999;
                                        }
                                        // Each digit is a type 38 sprite placed frameHeight(1)
                                        // above the target. For example, 47 puts 4 at posX - 11
                                        // and 7 at posX + 11, and 347 puts 3 at posX - 24, 4 at
                                        // posX and 7 at posX + 24.
                                        if (midX >= 0 && midX < 10) {
                                            this.createSprite(38, collidedSprite.posX, collidedSprite.posY - collidedSprite.frameHeight(1), midX, (byte) 0);
                                        } else if (midX >= 10 && midX < 100) {
                                            this.createSprite(38, collidedSprite.posX - 11, collidedSprite.posY - collidedSprite.frameHeight(1), midX / 10, (byte) 0);
                                            this.createSprite(38, collidedSprite.posX + 11, collidedSprite.posY - collidedSprite.frameHeight(1), midX % 10, (byte) 0);
                                        } else if (midX >= 100 && midX <= 999) {
                                            this.createSprite(38, collidedSprite.posX - 10 - 14, collidedSprite.posY - collidedSprite.frameHeight(1), midX / 100, (byte) 0);
                                            this.createSprite(38, collidedSprite.posX, collidedSprite.posY - collidedSprite.frameHeight(1), (midX % 100) / 10, (byte) 0);
                                            this.createSprite(38, collidedSprite.posX + 24, collidedSprite.posY - collidedSprite.frameHeight(1), (midX % 100) % 10, (byte) 0);

                                        }
                                        attackTarget(hitSprite, nHitState, collidedSprite, targetState, collisionState, midX);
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
                                        midX = this.damageFactor * midX - collidedSprite.intBuf[1];
                                        if (midX <= 0) {
                                            midX = 1;
                                        }


                                        midX = DrawUtils.randomInRange(midX / 2, midX);
                                        System.out.println("攻击数   " + midX);


                                        if (midX > 999) {
                                            midX = 999;
                                        }
                                        if (midX >= 0 && midX < 10) {
                                            this.createSprite(38, collidedSprite.posX, collidedSprite.posY - collidedSprite.frameHeight(1), midX, (byte) 0);
                                        } else if (midX >= 10 && midX < 100) {
                                            this.createSprite(38, collidedSprite.posX - 11, collidedSprite.posY - collidedSprite.frameHeight(1), midX / 10, (byte) 0);
                                            this.createSprite(38, collidedSprite.posX + 11, collidedSprite.posY - collidedSprite.frameHeight(1), midX % 10, (byte) 0);
                                        } else if (midX >= 100 && midX <= 999) {
                                            this.createSprite(38, collidedSprite.posX - 10 - 14, collidedSprite.posY - collidedSprite.frameHeight(1), midX / 100, (byte) 0);
                                            this.createSprite(38, collidedSprite.posX, collidedSprite.posY - collidedSprite.frameHeight(1), (midX % 100) / 10, (byte) 0);
                                            this.createSprite(38, collidedSprite.posX + 24, collidedSprite.posY - collidedSprite.frameHeight(1), (midX % 100) % 10, (byte) 0);

                                        }
                                        attackTarget(hitSprite, nHitState, collidedSprite, targetState, collisionState, midX);
                                    }
                                }
                                break;
                        }
                        break;
                }
            }
        }
        return atk;
    }

    /**
     * Restarts the sequence, switches animation, and then reads the parameters listed after the
     * flag word in cells. Flag 2 (stepX signed by facing) and flag 4 (stepX times leftRight) are
     * exclusive. Flags 16 and 32 set absolute steps that overwrite earlier ones, and flag 64 sets
     * loops. For example, flags 66 with data {66, 5, 3} give stepX 5 (or -5 when mirrored) and
     * loops 3. Flag 1 turns the player, not the unit. The method always returns true.
     */
    private final boolean loadUnitStats(Sprite unit, int animIndex, int leftRight, int upDown) {
        unit.seqPos = 0;
        unit.setAnimation(animIndex);


        int[] animData = this.cells[unit.spriteType][animIndex];
        int behaviorFlags = animData[0];
        int variableIndex = 1;
        // 按标志位依次读取后续动作参数
        if (DrawUtils.hasFlag(behaviorFlags, 1)) {
            blockedByEdge(leftRight);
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
     * Sets target's step, not self's, aiming target at self.posX + offsetX horizontally and
     * self.posY - 2 vertically. For example, with self at 100, offsetX 0 and stepX 4, a target at
     * 90 gets a step of 4. At 97 the difference is 3, so it steps exactly 3 and the method returns
     * true. Only the horizontal axis decides the return value.
     */
    private static boolean stepToward(Sprite self, Sprite target, int offsetX, int stepX, int stepY) {
        boolean reached = false;

        /****--X--***/
        int diffX = self.posX - target.posX + offsetX;

        if (Math.abs(diffX) < stepX) {
            target.stepX = diffX;
            reached = true;
        } else {
            target.stepX = diffX <= 0 ? -stepX : stepX;
        }

        /****--Y--***/
        int diffY = self.posY - target.posY - 2;

        if (Math.abs(diffY) < stepY) {
            target.stepY = diffY;
        } else {
            target.stepY = diffY <= 0 ? -stepY : stepY;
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
            boolean setup = false;
            if (TileMap.sprGroups[i].name.equals("stage")) {
                int x = TileMap.sprGroups[i].posX;
                int y = TileMap.sprGroups[i].posY;
                int type = TileMap.sprGroups[i].kind;
                Sprite bg = Sprite.create(0, (short) x, (short) y, (byte) 0);
                bg.speed = (byte) type;
                bg.setAnimation(0);
                this.connection.addSprite(0, bg);
            } else if (TileMap.sprGroups[i].name.equals("player00")) {
                setup = true;
                this.spawnPlayer(TileMap.sprGroups[i].posX, TileMap.sprGroups[i].posY,
                        (byte) (TileMap.sprGroups[i].direction == 8 ? 0 : 1));
            } else if (TileMap.sprGroups[i].name.equals("player")) {
                setup = true;
                this.spawnPlayer(TileMap.sprGroups[i].posX, TileMap.sprGroups[i].posY,
                        (byte) (TileMap.sprGroups[i].direction == 8 ? 0 : 1));
            }
            // 已生成玩家的组从地图组列表中移除
            if (setup) {
                TileMap.sprGroups = this.camera.removeGroup(TileMap.sprGroups, i);
            }
        }
    }


    /**
     * Draws a 4 by 3 grid of 12 stage cells, where cell i sits in column i % 4 and row i / 4.
     * spaceX splits the leftover width into five gaps: with a frame width of 100 it is 33, giving
     * columns at 33, 166, 299 and 432. The cell at frameCount uses the selected frame. Cells above
     * idB use the locked frame, dim digits and a lock icon, and unlocked cells in the last column
     * show a boss icon.
     */
    private void drawStageSelect(Canvas canvas) {

        DrawUtils.drawBitmap(canvas, backdrop, (int) ((533 - backdrop.getWidth()) / 2), (int) ((320 - backdrop.getHeight()) / 2));

        DrawUtils.drawBitmap(canvas, spriteY2, (int)((533 - spriteY2.getWidth()) / 2), (int) ((320 - spriteY2.getHeight()) / 2));

        int spaceX = (533 - midmenuFrame.getWidth() * 4) / 5;
        int spaceY = (spriteY2.getHeight() - midmenuFrame.getHeight() * 3) / 4;

        for (int i = 0; i < 12; i++) {
            if (frameCount == i) {
                DrawUtils.drawBitmap(canvas, midmenuFrame, spaceX + (midmenuFrame.getWidth() + spaceX) * (frameCount % 4),
                        (320 - spriteY2.getHeight()) / 2 + spaceY + (midmenuFrame.getHeight() + spaceY) * (frameCount / 4));
            } else {
                DrawUtils.drawBitmap(canvas, idB < i ? midHelpFrame : chapterFrame, spaceX + (midmenuFrame.getWidth() + spaceX) * (i % 4),
                        (320 - spriteY2.getHeight()) / 2 + spaceY + (midmenuFrame.getHeight() + spaceY) * (i / 4));
            }
        }

        int spaceW = (midmenuFrame.getWidth() - font.frameWidth(0) * 2 - barHorizontal1.getWidth()) / 4;
        int hY = (midmenuFrame.getHeight() - font.frameHeight(0)) / 2;
        int lineY = (midmenuFrame.getHeight() - barHorizontal1.getHeight()) / 2;

        for (int i = 0; i < 12; i++) {
            // The label reads row then column, so cell 6 shows "2", a bar, and "3".
            DrawUtils.drawDigits(canvas, idB < i ? bigFont : numberFont2, "" + (i / 4 + 1), spaceX + (midmenuFrame.getWidth() + spaceX) * (i % 4) + spaceW,
                    (320 - spriteY2.getHeight()) / 2 + spaceY + (midmenuFrame.getHeight() + spaceY) * (i / 4) + hY);
            DrawUtils.drawBitmap(canvas, idB < i ? barHorizontal3 : barHorizontal2, spaceX + (midmenuFrame.getWidth() + spaceX) * (i % 4) + spaceW + (font.frameWidth(0) + spaceW),
                    (320 - spriteY2.getHeight()) / 2 + spaceY + (midmenuFrame.getHeight() + spaceY) * (i / 4) + lineY);
            DrawUtils.drawDigits(canvas, idB < i ? bigFont : numberFont2, "" + (i % 4 + 1), spaceX + (midmenuFrame.getWidth() + spaceX) * (i % 4) + spaceW + (font.frameWidth(0) + spaceW) + (barHorizontal1.getWidth() + spaceW),
                    (320 - spriteY2.getHeight()) / 2 + spaceY + (midmenuFrame.getHeight() + spaceY) * (i / 4) + hY);
        }

        for (int i = 0; i < 12; i++) {
            if (idB < i) {
                DrawUtils.drawBitmap(canvas, lockIcon, spaceX + (midmenuFrame.getWidth() + spaceX) * (i % 4) + (midmenuFrame.getWidth() - lockIcon.getWidth()),
                        (320 - spriteY2.getHeight()) / 2 + spaceY + (midmenuFrame.getHeight() + spaceY) * (i / 4) + (midmenuFrame.getHeight() - lockIcon.getHeight()));
            } else if (i % 4 == 3) {
                DrawUtils.drawBitmap(canvas, bossIcon, spaceX + (midmenuFrame.getWidth() + spaceX) * (i % 4) + spaceW + (font.frameWidth(0) * 2 + spaceW) + (barHorizontal1.getWidth() + spaceW),
                        (320 - spriteY2.getHeight()) / 2 + spaceY + (midmenuFrame.getHeight() + spaceY) * (i / 4) + (midmenuFrame.getHeight() - bossIcon.getHeight()));
            }
        }

        // Centres the blinking icon in a 60-pixel strip at the bottom left. It shows the alternate
        // bitmap on one frame in every ten of DrawUtils.frameCounter.
        int pW2 = (60 - blinkIcon.getWidth()) / 2;

        DrawUtils.drawBitmapAligned(canvas, shopBase, -(shopBase.getWidth() - 60), 320 - shopBase.getHeight() - 2,
                2);

        DrawUtils.drawBitmap(canvas, (DrawUtils.frameCounter % 10 == 0) ? blinkIconAlt : blinkIcon, pW2, 320 - blinkIcon.getHeight() - 2);

        //底部文字
        hintFont.drawFrame(canvas, 1, 533 - hintFont.frameWidth(0), 320 - hintFont.frameHeight(0));
    }

    /**
     * Does nothing while currentScreenIndex is 8. Each unit counts down rawBytes[4]; when the
     * count passes zero it is reloaded to 20 and the unit acts. When stepEntity returns true,
     * types 2 to 4 pick attack animation 8 for rolls up to 65, types 5 and 6 up to 70, and type 7
     * up to 80; otherwise they pick animation 1.
     */
    private final void runEnemyAi(Sprite unit) {
        if (gameView.currentScreenIndex == 8) {
            return;
        }


        if (unit.rawBytes[4]-- <= 0) {
            unit.rawBytes[4] = (byte) (this.pendingTicks == 0 ? 20 + this.pendingTicks : 20);

            switch (unit.spriteType) {

                case 2:
                case 3:
                case 4:
                    if (this.stepEntity(unit, (byte) 0, 0)) {
                        if (DrawUtils.randomInRange(0, 100) <= 65) {
                            this.loadUnitStats(unit, 8, 0, 0);
                        } else {
                            this.loadUnitStats(unit, 1, 0, 0);
                        }
                    }
                    break;

                case 5:
                case 6:
                    if (this.stepEntity(unit, (byte) 0, 0)) {
                        if (DrawUtils.randomInRange(0, 100) <= 70) {
                            this.loadUnitStats(unit, 8, 0, 0);
                        } else {
                            this.loadUnitStats(unit, 1, 0, 0);
                        }
                    }
                    break;
                case 7:
                    if (this.stepEntity(unit, (byte) 0, 0)) {
                        if (DrawUtils.randomInRange(0, 100) <= 80) {
                            this.loadUnitStats(unit, 8, 0, 0);
                        } else {
                            this.loadUnitStats(unit, 1, 0, 0);
                        }
                    }
                    break;


            }
        }
    }

    /**
     * A unit is hidden once it is cX2 pixels beyond the view horizontally or 60 beyond it
     * vertically.
     */
    private static void updateOffscreenFlag(Sprite unit, int cX2) {
        unit.visible = !isOutOfBounds(unit, cX2, 60);
    }

    /**
     * Turns the player to face the sign of leftRight and reports whether a turn happened;
     * leftRight 0 never turns the player.
     */
    private final boolean blockedByEdge(int leftRight) {
        boolean flg = false;
        if (((player != null && player.mirrorFlag == 0 && leftRight < 0)) || (player.mirrorFlag == 1 && leftRight > 0)) {
            player.toggleMirror();
            flg = true;
        }
        return flg;
    }

    /**
     * The comparisons include equality, so a sprite exactly on a margin line counts as out of
     * bounds.
     */
    private static boolean isOutOfBounds(Sprite unit, int p1, int p2) {
        return unit.posX >= TileMap.cameraX + TileMap.viewWidth + p1 || unit.posX <= TileMap.cameraX - p1 || unit.posY <= TileMap.cameraY - p2 || unit.posY >= TileMap.cameraY + TileMap.viewHeight + p2;
    }

    /**
     * Draws the volume settings screen on black. The panel frame depends on
     * FrameWork.currentVolume: 0 gives frame 0, 1 to 2 give frame 1, 3 to 4 give frame 2 and 5
     * gives frame 3; any other value draws no panel.
     */
    private void drawHud(Canvas canvas) {

        DrawUtils.fillScreen(canvas, Color.BLACK);
        DrawUtils.setTextSize(15);

        DrawUtils.drawBitmap(canvas, panelBack, (int) ((533 - panelBack.getWidth()) / 2), (int) ((320 - panelBack.getHeight()) / 2));

        hintFont.drawFrame(canvas, 1, 533 - hintFont.frameWidth(0), 320 - hintFont.frameHeight(0));

        if (overlayPanel != null) {
            if (FrameWork.currentVolume == 0) {
                overlayPanel.drawFrameIn(canvas, 0, 0, 0 + overlayPanel.frameHeight(0), 533, 320, 17);
            } else if (FrameWork.currentVolume > 0 && FrameWork.currentVolume <= 2) {
                overlayPanel.drawFrameIn(canvas, 1, 0, 0 + overlayPanel.frameHeight(0), 533, 320, 17);
            } else if (FrameWork.currentVolume >= 3 && FrameWork.currentVolume <= 4) {
                overlayPanel.drawFrameIn(canvas, 2, 0, 0 + overlayPanel.frameHeight(0), 533, 320, 17);
            } else if (FrameWork.currentVolume == 5) {
                overlayPanel.drawFrameIn(canvas, 3, 0, 0 + overlayPanel.frameHeight(0), 533, 320, 17);
            }
        }
        if (optionIcon == null) {
            return;
        } else {
            int w = optionIcon.frameWidth(0), h = optionIcon.frameHeight(0);
            optionIcon.drawFrameIn(canvas, DrawUtils.hasFlag(byteDn, 1) ? 2 : 0, 20, 160, w, h, 3);
            optionIcon.drawFrameIn(canvas, DrawUtils.hasFlag(byteDn, 2) ? 3 : 1, 533 - 20 - w, 160, w, h, 3);
            if (optionStrip != null) {
                // Draws one strip segment per volume level from the top down, 40 pixels apart from
                // x 166; volume 3 draws segments 2, 1 and 0 at 246, 206 and 166.
                for (int i = FrameWork.currentVolume; --i >= 0; ) {
                    optionStrip.drawFrameIn(canvas, i, i * 40 + 166, 160 + (h >> 1) - (20 >> 1), 200, optionStrip.frameHeight(0), 20);
                }
            }
        }
    }


    /**
     * Only type 46 units are handled. When animation 0 ends, chapterSprite switches to animation
     * 1, and when animation 2 ends it switches to 3. When animation 1 or 3 reaches its last frame,
     * pending index 16 is set. The unit advances one frame per call.
     */
    private static void updateEffectUnit(Sprite unit) {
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
                        gameView.setPendingIndex(16);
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
     * Runs only once layer 5 is empty and flagX is set. idB is compared before it is incremented,
     * so a value of 17 becomes 18, is reset to 0 and sets pending index 7; lower values set
     * pending index 4. The result is saved either way.
     */
    private final void advanceStageProgress() {
        if (SpriteLayers.layers[5].length <= 0 && flagX) {
            if (idB++ >= 17) {
                gameView.setPendingIndex(7);
                idB = 0;
                flagX = false;
            } else {
                gameView.setPendingIndex(4);
                flagX = false;
            }
            gameView.setSaveInt(1, idB);
            flagX = false;
        }
    }

    private static void scanGroupSix() {
        int length = SpriteLayers.layers[6].length;
        while (--length >= 0) {
            int type = SpriteLayers.layers[6][length].spriteType;
        }
    }

    /**
     * Iterates backwards so removeAt(9, i) cannot skip an entry. Each listed effect plays until
     * nextFrame returns true and is then removed.
     */
    private final void updateBullets() {
        for (int i = SpriteLayers.layers[9].length - 1; i >= 0; i--) {
            Sprite bullet = SpriteLayers.layers[9][i];

            updateOffscreenFlag(bullet, 60);

            switch (bullet.spriteType) {
                case 36:
                case 37:
                case 38:
                case 39:
                case 40:
                case 42:
                case 43:

                    // Effect 43 moves the player one unit against its facing on every frame the
                    // effect lives.
                    if (bullet.spriteType == 43) {
                        player.stepX = player.mirrorFlag == 0 ? -1 : 1;
                        bullet.stepY = 0;
                        moveSprite(player, player.stepX);
                    }

                    if (bullet.nextFrame()) {
                        this.connection.removeAt(9, i);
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

                    this.resolveAttacks(unit, 5, (byte) 5, (difficulty * 4 + 10) * 2);

                    unit.advance();
                    if (unit.seqPos == unit.sequenceLength() - 1) {
                        //摧毁
                        this.connection.removeSprite(4, unit);
                    }
                }
                break;
            }

            unit.moveByStep();
        }
    }

    private static void scanGroupEight() {
        for (int i = SpriteLayers.layers[8].length - 1; i >= 0; i--) {
            Sprite[][] layers = SpriteLayers.layers;
        }
    }

    private final void handleConfirmTap() {
        // A matching key press, or a held touch inside the overlay rectangle, sets pending index 6
        // and plays sound 14.
        if (gameView.hasPressed(262176) || (gameView.hasHeld(134217728) && gameView.isTapInRect(this.overlayX, this.overlayY, this.overlayWidth, this.overlayHeight, false))) {
            gameView.setPendingIndex(6);
            FrameWork.playSound(soundIds[14]);
        }
    }

    /**
     * Acts only once the current line has finished. After the last line of the group, frameCount
     * values of 0, 5 or 10 are bumped and set pending index 4, and any other value sets pending
     * screen 1. Otherwise the next line's text is loaded and dialogOffset is reset.
     */
    private final void advanceDialog() {
        if (this.dialogBox != null) {
            if (this.dialogBox.isFinished()) {
                if (this.dialogIndex >= this.dialogScript[dialogGroup].length - 1) {
                    if (this.frameCount == 0 || this.frameCount == 5 || this.frameCount == 10) {
                        this.frameCount += 1;
                        gameView.setPendingIndex(4);
                    } else {
                        gameView.setPendingScreen(1);
                    }

                } else {
                    this.dialogBox.setText(this.dialogScript[dialogGroup][++this.dialogIndex][1]);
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
        battleSpriteA = null;
        battleSpriteB = null;
        battleSpriteC = null;
        battleSpriteD = null;
        battleSpriteE = null;
        battleSpriteF = null;
        battleSpriteG = null;
    }

    private static void tickMessage() {
        if (messageTimer > 0) {
            messageTimer--;
        }
    }

    /**
     * Releases the HUD assets. drawHud then skips the null panel and icons but still dereferences
     * panelBack and hintFont.
     */
    private static void clearHudImages() {
        panelBack = null;
        overlayPanel = null;
        hintFont = null;
        optionIcon = null;
        optionStrip = null;
        System.out.println("清空帮助2");
    }

    /**
     * Releases the story images; drawStageSelect still reads backdrop, so it must be reloaded
     * before that screen is drawn.
     */
    private static void clearStoryImages() {
        backdrop = null;
        choiceOptionA = null;
        choiceOptionB = null;
        choiceOptionC = null;

        continueButton = null;
        cursorRight = null;
        System.out.println("清空Story");
    }
}
