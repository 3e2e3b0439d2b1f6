/*
 * Streams map object groups into play as the camera approaches them, and keeps moving sprites
 * inside the playfield. spawnObject reads the shared static TileMap.sprGroups array. It matches a
 * group's name to a sprite type, creates that sprite, and then removes the group, so each group
 * spawns at most once. The dialog case also queues screen 8 through GameCore and registers the new
 * sprite with the connection layer. keepOnScreen runs the edge-block hook and the map move, and
 * then clamps the result on screen 1. The static fields cameraX and clampToCamera choose the left
 * clamp bound.
 */
package com.galvilin;

import app.resources.GameResources;
import app.resources.SoundPaths;
import com.lannonia.Animatable;
import com.lannonia.Sprite;
import com.lannonia.SpriteLayers;
import com.lannonia.TileMap;
import com.lannonia.TileSet;

/**
 * The static fields are shared by every instance, so all GameScreen objects see the same dialog
 * group, left-clamp mode and clamp centre.
 */
public final class GameScreen implements SoundPaths, GameResources, Animatable {

    /**
     * Not read in this code.
     */
    Sprite player;
    /**
     * Layer holder that receives the dialog sprite, keyed by that sprite's mode, when a dialog
     * group spawns.
     */
    SpriteLayers connection;
    /**
     * Map whose sprGroups reference is reassigned after a spawn; it also supplies mapPixelHeight
     * for the bottom clamp and moveSprite for movement.
     */
    TileMap camera;
    /**
     * Starts as null and is not assigned in this code.
     */
    static TileSet titleFont = null;
    /**
     * While true, groups in range are neither spawned nor removed, yet spawnObject still returns
     * true for them.
     */
    private boolean flagT;
    /**
     * Selects the left clamp bound in keepOnScreen: when true, half a view width left of
     * GameScreen.cameraX; when false, map x = 0.
     */
    public static boolean clampToCamera;
    /**
     * Reset to 0 each time a dialog group spawns, so the dialog starts from its first entry.
     */
    private int dialogIndex;
    /**
     * Holds the value field of the most recently spawned dialog group.
     */
    private static int dialogGroup;
    /**
     * Separate from TileMap.cameraX; only the left clamp bound uses it, as a centre point.
     */
    public static int cameraX;

    // Spawns the map object group once it comes within 60 pixels of the view, then removes it from the map.
    private boolean spawnObject(int i) {
        // The visible rectangle is widened by 60 on every side, and all four bounds are inclusive.
        // Example: with TileMap.cameraX = 100 and viewWidth = 240, a group qualifies horizontally
        // for x from 40 to 400.
        if (TileMap.sprGroups[i].x >= TileMap.cameraX - 60
                && TileMap.sprGroups[i].x <= TileMap.cameraX + TileMap.viewWidth + 60
                && TileMap.sprGroups[i].y >= TileMap.cameraY - 60
                && TileMap.sprGroups[i].y <= TileMap.cameraY + TileMap.viewHeight + 60) {
            if (!this.flagT) {
                // This is a plain if, not part of the else-if chain below, so a group with this
                // name is still tested against every name there. Matching none of them, it only
                // gets removed afterwards.
                if (TileMap.sprGroups[i].name.equals("dailog")) {
                    dialogGroup = TileMap.sprGroups[i].value;
                    this.dialogIndex = 0;
                    Sprite dialogSprite = Sprite.create(44, 0, 0, (byte) 2);
                    // Gives the dialog sprite a fresh six-byte buffer, which the language fills
                    // with zeros.
                    dialogSprite.rawBytes = new byte[6];
                    SpriteLayers.addSprite(5, dialogSprite);
                    // Queues screen 8 rather than switching at once; the dialog sprite is added to
                    // layer 5 and to the connection first.
                    GameCore.setPendingScreen(8);
                    this.connection.setSprite(dialogSprite.mode, dialogSprite);
                }

                // Each enemy name maps to a fixed sprite type from 2 to 7. The fourth argument is
                // 0 when the group's flag equals 8 and 1 for any other flag, and the group's param
                // is passed through.
                if (TileMap.sprGroups[i].name.equals("enemy_1")) {
                    this.spawnEnemy(2, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].flag == 8 ? (byte) 0 : 1), TileMap.sprGroups[i].param);
                } else if (TileMap.sprGroups[i].name.equals("enemy_2")) {
                    this.spawnEnemy(3, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].flag == 8 ? (byte) 0 : 1), TileMap.sprGroups[i].param);
                } else if (TileMap.sprGroups[i].name.equals("enemy_3")) {
                    this.spawnEnemy(4, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].flag == 8 ? (byte) 0 : 1), TileMap.sprGroups[i].param);
                } else if (TileMap.sprGroups[i].name.equals("enemy_4")) {
                    this.spawnEnemy(5, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].flag == 8 ? (byte) 0 : 1), TileMap.sprGroups[i].param);
                } else if (TileMap.sprGroups[i].name.equals("enemy_5")) {
                    this.spawnEnemy(6, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].flag == 8 ? (byte) 0 : 1), TileMap.sprGroups[i].param);
                } else if (TileMap.sprGroups[i].name.equals("boss_1")) {
                    this.spawnEnemy(7, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].flag == 8 ? (byte) 0 : 1), TileMap.sprGroups[i].param);
                } else if (TileMap.sprGroups[i].name.equals("detec_grass1")) {
                    this.spawnMapDecor(8, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].flag == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("detec_grass2")) {
                    this.spawnMapDecor(9, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].flag == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("detec_pit")) {
                    this.spawnMapDecor(10, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].flag == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("detec_stone")) {
                    this.spawnMapDecor(11, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].flag == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("obs_stone")) {
                    this.spawnMapDecor(12, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].flag == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("obs_tree1")) {
                    this.spawnMapDecor(13, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].flag == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("obs_tree2")) {
                    this.spawnMapDecor(14, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].flag == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("orn_caodui")) {
                    this.spawnMapDecor(15, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].flag == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("orn_fangzi1")) {
                    this.spawnMapDecor(16, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].flag == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("orn_fangzi2")) {
                    this.spawnMapDecor(17, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].flag == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("orn_fangzi3")) {
                    this.spawnMapDecor(18, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].flag == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("orn_fangzi4")) {
                    this.spawnMapDecor(19, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].flag == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("orn_hudie")) {
                    this.spawnMapDecor(20, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].flag == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("orn_ludeng")) {
                    this.spawnMapDecor(21, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].flag == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("orn_maidui")) {
                    this.spawnMapDecor(22, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].flag == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("orn_midui")) {
                    this.spawnMapDecor(23, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].flag == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("orn_shitou")) {
                    // This name, orn_shitou2 and orn_xiaocao are the only decor entries that pass
                    // byte 1 instead of 2 as the fifth argument.
                    this.spawnMapDecor(24, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].flag == 8 ? (byte) 0 : 1), (byte) 1, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("orn_shitou2")) {
                    this.spawnMapDecor(25, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].flag == 8 ? (byte) 0 : 1), (byte) 1, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("orn_shu1")) {
                    this.spawnMapDecor(26, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].flag == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("orn_shu2")) {
                    this.spawnMapDecor(27, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].flag == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("orn_weilan")) {
                    this.spawnMapDecor(28, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].flag == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("orn_xiaocao")) {
                    this.spawnMapDecor(29, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].flag == 8 ? (byte) 0 : 1), (byte) 1, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("orn_tree1")) {
                    this.spawnMapDecor(30, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].flag == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("orn_tree2")) {
                    this.spawnMapDecor(31, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].flag == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("orn_tupo")) {
                    this.spawnMapDecor(32, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].flag == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("orn_tupo2")) {
                    this.spawnMapDecor(33, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].flag == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("orn_chengmen")) {
                    this.spawnMapDecor(47, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].flag == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("orn_chengmen2")) {
                    this.spawnMapDecor(48, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].flag == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("orn_chengmen3")) {
                    this.spawnMapDecor(49, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].flag == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("orn_cj3zs")) {
                    this.spawnMapDecor(50, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].flag == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("orn_fangzi5")) {
                    this.spawnMapDecor(51, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].flag == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("orn_fangzi6")) {
                    this.spawnMapDecor(52, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].flag == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("orn_mutong")) {
                    this.spawnMapDecor(53, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].flag == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("orn_qiaolizhu")) {
                    this.spawnMapDecor(54, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].flag == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("orn_qiaotai1")) {
                    this.spawnMapDecor(55, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].flag == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("orn_qiaotai2")) {
                    this.spawnMapDecor(56, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].flag == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("orn_shu3")) {
                    this.spawnMapDecor(57, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].flag == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("orn_shu4")) {
                    this.spawnMapDecor(58, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].flag == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("orn_zhuzi")) {
                    this.spawnMapDecor(59, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].flag == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, 0);
                } else if (TileMap.sprGroups[i].name.equals("base")) {
                    // "base" is the only decor entry that forwards the group's param instead of 0.
                    this.spawnMapDecor(35, TileMap.sprGroups[i].x, TileMap.sprGroups[i].y, (TileMap.sprGroups[i].flag == 8 ? (byte) 0 : 1), (byte) 2, TileMap.sprGroups[i].value, TileMap.sprGroups[i].param);
                }

                // Runs for every in-range group, even one whose name matched nothing, so unknown
                // names are dropped silently. sprGroups is static, because it is read as
                // TileMap.sprGroups, so this write replaces the shared array. Entries after i may
                // shift, and a caller looping over indices must allow for that.
                this.camera.sprGroups = TileMap.removeGroup(this.camera.sprGroups, i);
            }

            // True means the group was in range, whether or not anything spawned. False means it
            // was out of range and is still in the array.
            return true;
        } else {
            return false;
        }
    }

    /**
     * Delegates to resolveAttacks with a fixed second argument of 3; type and possMask pass
     * through unchanged.
     */
    private boolean resolveAttack(Sprite sprite, byte type, int possMask) {
        return this.resolveAttacks(sprite, 3, type, possMask);
    }

    // Moves the sprite and, on screen 1, clamps it to the visible area.
    private final boolean keepOnScreen(Sprite sprite, int animState) {

        // Shift binds tighter than &, so this tests (1 << animIndex) & 3. That is nonzero only
        // when animIndex modulo 32 is 0 or 1, because Java masks an int shift distance to five
        // bits. For those states the edge-block hook runs before the sprite moves.
        if ((1 << sprite.animIndex & 3) != 0) {
            this.blockedByEdge(animState);
        }

        // The map move happens before any clamp, so the checks below correct wherever moveSprite
        // left the sprite; other screens get no clamping at all.
        this.camera.moveSprite(sprite);
        if (GameCore.currentScreenIndex == 1) {
            if (clampToCamera) {
                // Each check tests the next position (pos + step), but on a hit it snaps the
                // current position straight to the bound. Example: GameScreen.cameraX = 200 and
                // viewWidth = 240 give a left bound of 80, so posX = 85 with stepX = -10 predicts
                // 75 and the sprite is set to x = 80.
                if (sprite.posX + sprite.stepX <= cameraX - TileMap.viewWidth / 2) {
                    sprite.setPosition(cameraX - TileMap.viewWidth / 2, sprite.posY);
                }

                // The right bound is ten pixels short of the view's right edge and uses
                // TileMap.cameraX, not GameScreen.cameraX. With TileMap.cameraX = 100 and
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

            if (sprite.posY + sprite.stepY >= this.camera.mapPixelHeight) {
                sprite.setPosition(sprite.posX, this.camera.mapPixelHeight);
            }
        }

        // Always true; callers get no signal that a clamp happened.
        return true;
    }
}
