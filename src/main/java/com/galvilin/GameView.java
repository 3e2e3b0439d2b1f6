/*
 * GameView is a SurfaceView that owns the game's main loop, input, screen switching, screen
 * transitions, the loading bar and the save file. Nearly all of this is static state that the
 * screens read and write directly. FrameWork's thread calls nextFrame, which runs every 50 ms. On
 * each pass it copies the input bits gathered by the key and touch callbacks, builds or loads the
 * Animatable screen, steps that screen unless the game is paused, and draws through drawFrame
 * while holding the surfaceHolder lock. A second thread, run, animates the loading bar while
 * loading is true, and it also draws through drawFrame. All drawing and touch coordinates use a
 * logical 533x320 space that is scaled to the real surface.
 */
package com.galvilin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.resources.SoundPaths;

import com.IA.QSCM.FrameWork;
import com.IA.QSCM.R;
import com.lannonia.Animatable;
import com.lannonia.DrawUtils;
import com.lannonia.SpriteOverlay;
import com.lannonia.TileSet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class GameView extends SurfaceView implements SoundPaths, SurfaceHolder.Callback,
        Animatable, Runnable {
    private static int lastScreen;
    /**
     * Index to pass to the current screen's load on the next frame; -1 means nothing is queued.
     */
    private static int pendingScreen;
    /**
     * Frames advanced in the current transition, from 0 up to transitionMax; a byte suffices
     * because the longest duration is 16.
     */
    private static byte transitionProgress;
    public static boolean stopPending;
    /**
     * Holds the frame start time, then is reused for how long the frame took, which sets the
     * sleep.
     */
    static long frameStartMillis;
    public static DataOutputStream writeStream;
    public static DataInputStream loadStream;
    public static Bitmap[][] imageTable;
    public static SurfaceHolder surfaceHolder = null;
    public static boolean running = false;
    public static boolean paused = false;
    public static int touchX;
    public static int touchY;
    public static boolean touchHandled;
    public static GameView instance;
    boolean surfaceAlive = false;
    public static Context appContext;
    /**
     * Element counts for each slot. Index 1 is the set that saveSaveData writes and loadSaveData
     * reads, so the save file holds 21 ints (84 bytes) and nothing else; slot 0 only sizes
     * in-memory data.
     */
    public static final byte[] intCount = { 13, 21 };

    public static final byte[] shortCount = { 0, 0 };
    public static final byte[] byteCount = { 4, 0 };

    public static final byte[] stringCount = { 12, 0 };
    /**
     * Slot 1 holds the values reached through getSaveInt and setSaveInt and written to the file;
     * slot 0 is never saved.
     */
    private static int[][] intData = { new int[13], new int[21] };

    public static short[][] shortData = { new short[0], new short[0] };
    private static byte[][] byteData = { { 0, 0, 0, 0 }, new byte[0] };
    public static String[][] stringData = { { null, null, null, null, null, null, null, null, null, null, null, null },
            new String[0] };

    /**
     * The key and touch callbacks fill keyDownBits, keyUpBits and pendingDownBits. Once per frame,
     * nextFrame copies them into heldBits, pressedBits and releasedBits, so a screen sees one
     * steady snapshot for the whole frame.
     */
    private static int keyDownBits = 0;
    private static int pendingDownBits = 0;
    private static int keyUpBits = 0;
    private static int heldBits = 0;
    public static int pressedBits = 0;
    private static int releasedBits = 0;

    private static boolean touchDown = false;

    static TileSet numberDrawer;

    static Bitmap loadingBack;
    static Bitmap loadingBar;
    static Bitmap loadingIcon;
    private DisplayMetrics metrics;


    static int currentScreenIndex;
    static int previousScreenIndex;
    public static float scaleX = 1.0F;
    public static float scaleY = 1.0F;
    Paint paint = new Paint();

    public static Animatable currentScreen = null;
    /**
     * Starts at 1, so the first frame builds the logo screen; -1 means no switch is pending.
     */
    private static int nextScreenRequest = 1;

    public static boolean needsAssetLoad = true;

    /**
     * Frame counts for transition styles 0 to 6, indexed by transitionStyle. The values for styles
     * 5 and 6 must stay above 10 and 11, because drawFrame divides by transitionMax - 10 and
     * transitionMax - 11.
     */
    private static final byte[] transitionDurations = { 8, 10, 10, 8, 8, 16, 16 };

    /**
     * 0 means no transition, 2 covers the screen and holds back screen logic, and 1 uncovers it.
     */
    public static int transitionType = 0;
    /**
     * Selects the drawing used in drawFrame; -1 turns transitions off.
     */
    public static int transitionStyle = 3;
    private static boolean randomTransition = false;
    private static byte transitionMax;
    /**
     * Progress added each frame; with the default style 3 (8 frames), a cover takes about 8
     * frames, roughly 400 ms at the 50 ms pace.
     */
    public static byte transitionStep = 1;
    /**
     * Opaque black, 0xFF000000 in ARGB.
     */
    public static int transitionColor = -16777216;
    public static boolean loading = false;
    /**
     * Percent shown on the bar; run eases it toward DrawUtils.loadingTarget and drawFrame caps it
     * at 100.
     */
    private static int loadingProgress = 0;

    private static int[][] tileIds = new int[0][];
    public static SpriteOverlay[] layers = new SpriteOverlay[0];


    public static boolean layersVisible = true;

    /**
     * DrawUtils.activity must be set before this runs, because the metrics are read through it.
     * Each new view also takes over the static instance and surfaceHolder.
     */
    public GameView(Context context) {
        super(context);
        appContext = context;
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        metrics = new DisplayMetrics();
        DrawUtils.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        DrawUtils.paint.setAntiAlias(true);
        DrawUtils.enableAntiAlias();

        DrawUtils.textSize = 12;
        surfaceAlive = true;

        instance = this;
        setKeepScreenOn(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * The index must be below intCount[1] (21), or the array access throws.
     */
    public static int getSaveInt(int index) {
        return intData[1][index];
    }

    public static void setSaveInt(int index, int value) {
        intData[1][index] = value;
    }

    public static final void setPaused(boolean pause) {
        // Acts only on a change, so repeated calls never pause or resume the audio twice.
        if (paused != pause) {
            if (pause) {
                FrameWork.pauseEffects();
                FrameWork.pauseMusic();
            } else {
                FrameWork.resumeEffects();
                FrameWork.resumeMusic();
            }
            paused = pause;
        }
    }

    /**
     * Reads the private file QSCM in the same order saveSaveData writes it: the ints, shorts,
     * bytes and strings of slot 1. It returns false when the file is absent or any read fails, for
     * example when a shorter file hits end of stream. Values copied before such a failure stay in
     * slot 1.
     */
    public static boolean loadSaveData() {
        DrawUtils.printLine("reading save data!!!1");
        try {
            // This first open only detects a missing file, through the FileNotFoundException from
            // openFileInput, and is closed at once.
            InputStream probe = DrawUtils.activity.openFileInput("QSCM");
            if (probe != null) {
                probe.close();
                DrawUtils.printLine("get save data sucess:  QSCM");
            }
        } catch (Exception e) {
            DrawUtils.printLine("not found save data!!! in loadSave()");
            return false;
        }
        try {
            loadStream = new DataInputStream(DrawUtils.activity.openFileInput("QSCM"));
            int i;
            DrawUtils.printLine("copy int part");
            for (i = 0; i < intCount[1]; i = i + 1) {
                intData[1][i] = loadStream.readInt();
            }
            DrawUtils.printLine("sucess");
            DrawUtils.printLine("copy short part");
            for (i = 0; i < shortCount[1]; i = i + 1) {
                shortData[1][i] = loadStream.readShort();
            }
            DrawUtils.printLine("sucess");
            DrawUtils.printLine("copy byte part");
            for (i = 0; i < byteCount[1]; i = i + 1) {
                byteData[1][i] = loadStream.readByte();
            }
            DrawUtils.printLine("sucess");
            DrawUtils.printLine("copy string part");
            for (i = 0; i < stringCount[1]; i = i + 1) {
                stringData[1][i] = loadStream.readUTF();
            }
            DrawUtils.printLine("sucess");
            DrawUtils.printLine("copy save information sucess");
            loadStream.close();
        } catch (Exception e) {
            System.err.println("read data faild in loadSave()");
            return false;
        } finally {
            if (loadStream != null) {
                try {
                    loadStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        DrawUtils.printLine("read data sucess");
        return true;
    }

    /**
     * Tests the current touch point against a rectangle, both in the 533x320 logical units.
     * Unless {@code allowRepeat} is set, a touch is reported only once until it is released.
     */
    public static final boolean isTapInRect(int x, int y, int width, int height, boolean allowRepeat) {
        // touchX/touchY are already in the 533x320 logical units, like the rectangle.
        boolean result = false;

        if (allowRepeat) {
            result = DrawUtils.inRect(touchX, touchY, x, y, width, height);
        } else if (!touchHandled) {
            result = DrawUtils.inRect(touchX, touchY, x, y, width, height);
            if (result) {
                touchHandled = true;
            }
        }

        return result;
    }

    /**
     * Replaces QSCM with the slot 1 values in the order loadSaveData expects; with the current
     * counts, only the 21 ints are written. Errors are printed and not rethrown.
     */
    public static void saveSaveData() {
        DrawUtils.printLine("start save data ");
        try {
            writeStream = new DataOutputStream(
                    DrawUtils.activity.openFileOutput("QSCM", Context.MODE_PRIVATE));
            DrawUtils.printLine("write int part");

            int i = 0;
            while (i < intCount[1]) {
                writeStream.writeInt(intData[1][i]);
                i++;
            }

            int j = 0;
            while (j < shortCount[1]) {
                writeStream.writeShort(shortData[1][j]);
                j++;
            }

            i = 0;
            while (i < byteCount[1]) {
                writeStream.writeByte(byteData[1][i]);
                i++;
            }

            i = 0;
            while (i < stringCount[1]) {
                writeStream.writeUTF(stringData[1][i]);
                i++;
            }


            writeStream.close();
        } catch (Exception e) {
            System.err.println("error : save data faild in saveSave()");
            e.printStackTrace();
        } finally {
            if (writeStream != null) {
                try {
                    writeStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static final void drawLayers(Canvas canvas) {
        // Draws from the last index down, so layers[0] ends up on top.
        for (int i = layers.length - 1; i >= 0; i--) {
            layers[i].draw(canvas);
        }
    }

    /**
     * True when any bit in mask went down since the previous frame; a mask of -1 matches every key
     * and the touch bit 27 (134217728).
     */
    public static final boolean hasPressed(int mask) {
        return (pressedBits & mask) != 0;
    }

    /**
     * True while any key or touch in mask is still down, as of this frame's snapshot.
     */
    public static final boolean hasHeld(int mask) {
        return (heldBits & mask) != 0;
    }

    public static final boolean hasPressedOrHeld(int mask) {
        return ((pressedBits | heldBits) & mask) != 0;
    }

    public static final void startCoverTransition() {
        // A cover (type 2) blocks screen logic in nextFrame until drawFrame switches it to the
        // type 1 reveal.
        startTransition(2);
    }

    /**
     * Also queues pendingScreen 0, so the new screen is loaded on the same frame it is
     * created.
     */
    public static final void setNextScreen(int screen) {
        // Picked up by nextFrame on the next frame that is neither covering nor loading.
        nextScreenRequest = screen;
        pendingScreen = 0;
    }

    /**
     * loadLoadingImages resets DrawUtils.loadingTarget to 0 and starts the loading thread, so the
     * target ends at 10.
     */
    public static void onLoadFinished() {
        loadLoadingImages();
        DrawUtils.loadingTarget += 10;
    }

    /**
     * Makes nextFrame call load again on the existing screen with this index, without building a
     * new screen; a negative value queues nothing.
     */
    public static final void setPendingScreen(int screen) {
        pendingScreen = screen;
    }

    /**
     * Loads the loading screen images, sets the progress and target to 0, sets loading, and starts
     * run on a new thread. loading then stays set until drawFrame has shown 100.
     */
    private static void loadLoadingImages() {
        loadingBack = DrawUtils.loadBitmap(R.drawable.imaloading1);
        loadingBar = DrawUtils.loadBitmap(R.drawable.imaloading2);
        loadingIcon = DrawUtils.loadBitmap(R.drawable.imaloading3);


        Bitmap digitsImage = DrawUtils.loadBitmap(R.drawable.loadingnum);
        numberDrawer = new TileSet();
        // Cuts the strip into 10 equal tiles, one per digit; for example, a 200 px wide strip
        // gives 20 px tiles.
        numberDrawer.sliceTiles(digitsImage, digitsImage.getWidth(), digitsImage.getHeight(),
                digitsImage.getWidth() / 10, digitsImage.getHeight());

        DrawUtils.loadingTarget = 0;
        loadingProgress = 0;
        loading = true;

        new Thread(instance).start();

    }

    /**
     * True only on the frame a touch begins, because it tests the pressed bit rather than the held
     * bit.
     */
    public static final boolean isIconTapped(int x) {
        // The 80x80 box at y 240 is in logical units, as touchX/touchY are.
        return (hasPressed(134217728))
                && (DrawUtils.inRect(touchX, touchY, x, 240, 80, 80));
    }

    /** Maps an Android key code to the game's input bit. */
    private static int keyToFlag(int keyCode) {
        int i;
        switch (keyCode) {
            // KEYCODE_0 to KEYCODE_9 map to bits 0 to 9.
            case KeyEvent.KEYCODE_0:
                i = 1;
                break;
            case KeyEvent.KEYCODE_1:
                i = 2;
                break;
            case KeyEvent.KEYCODE_2:
                i = 4;
                break;
            case KeyEvent.KEYCODE_3:
                i = 8;
                break;
            case KeyEvent.KEYCODE_4:
                i = 16;
                break;
            case KeyEvent.KEYCODE_5:
                i = 32;
                break;
            case KeyEvent.KEYCODE_6:
                i = 64;
                break;
            case KeyEvent.KEYCODE_7:
                i = 128;
                break;
            case KeyEvent.KEYCODE_8:
                i = 256;
                break;
            case KeyEvent.KEYCODE_9:
                i = 512;
                break;
            // STAR and POUND take bits 11 and 10; A and B below take bits 16 and 17.
            case KeyEvent.KEYCODE_STAR:
                i = 2048;
                break;
            case KeyEvent.KEYCODE_POUND:
                i = 1024;
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                // KEYCODE_DPAD_UP, DOWN, LEFT and RIGHT map to bits 12 to 15; DPAD_CENTER maps
                // to bit 18.
                i = 4096;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                i = 8192;
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                i = 16384;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                i = 32768;
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                i = 262144;
                break;
            case KeyEvent.KEYCODE_A:
                i = 65536;
                break;
            case KeyEvent.KEYCODE_B:
                i = 131072;
                break;
            default:
                // Any other key gets bit 31, so it still counts for hasPressed(-1), such as in the
                // resume check while paused.
                i = Integer.MIN_VALUE;
        }
        return i;
    }

    /**
     * Draws either the loading screen alone, or the current screen, the layers, the transition
     * overlay and the pause overlay, in that order. It also advances the transition, so callers
     * hold the surfaceHolder lock, as both nextFrame and run do.
     */
    private static void drawFrame() {
        try {
            Canvas canvas = surfaceHolder.lockCanvas();
            if ((surfaceHolder == null) || (canvas == null)) {
                return;
            }

            // The factors come from surfaceChanged, so all drawing below can use 533x320
            // coordinates.
            canvas.scale(scaleX, scaleY);

            canvas.save();
            DrawUtils.fillScreen(canvas, -16777216);

            if (loading) {
                if (loadingProgress > 100) {
                    loadingProgress = 100;
                }
                canvas.save();
                int digitsX = 0;
                int digitsWidth = 0;
                // Shows a percentage of the bar by clipping; a 300 px bar at 40 shows 120 px.
                int barWidth = loadingBar.getWidth() * loadingProgress / 100;
                DrawUtils.drawBitmap(canvas, loadingBack, (533 - loadingBack.getWidth()) / 2,
                        (320 - loadingBack.getHeight()) / 2);
                int clipX = (533 - loadingBar.getWidth()) / 2;

                int clipY = (320 - loadingBar.getHeight()) / 2;
                DrawUtils.clipRegion(canvas, clipX, clipY, barWidth, loadingBar.getHeight());
                int posX = (533 - loadingBar.getWidth()) / 2;
                int posY = (320 - loadingBar.getHeight()) / 2;
                DrawUtils.drawBitmap(canvas, loadingBar, posX, posY);
                canvas.restore();
                // Reserves two digit tiles below 100 and three at 100, then centres the digits and
                // the icon together; the width of tile 0 stands for every digit.
                if (loadingProgress < 100) {
                    digitsX=(533 - loadingIcon.getWidth() - numberDrawer.tileWidth(0) * 2) / 2;
                    digitsWidth=numberDrawer.tileWidth(0) * 2;
                } else {
                    if (loadingProgress > 99) {
                        digitsX=(533 - loadingIcon.getWidth() - numberDrawer.tileWidth(0) * 3) / 2;
                        digitsWidth = numberDrawer.tileWidth(0) * 3;
                    }
                }

                // Digits and icon sit 10 px below the bottom edge of the centred background image.
                DrawUtils.drawDigits(canvas, numberDrawer, loadingProgress + "", digitsX,
                        (320 - loadingBack.getHeight()) / 2 + 10 + loadingBack.getHeight());

                DrawUtils.drawBitmap(canvas, loadingIcon, digitsWidth + digitsX,
                        (320 - loadingBack.getHeight()) / 2 + 10 + loadingBack.getHeight());

                // Clearing loading ends run's loop and lets nextFrame resume screen logic on its
                // next pass.
                if (loadingProgress >= 100) {
                    loading = false;
                }

                // Posts and returns early, so nothing else is drawn while loading.
                surfaceHolder.unlockCanvasAndPost(canvas);
                return;
            }

            if (currentScreen != null) {
                currentScreen.draw(canvas);
            }
            if (layersVisible) {
                drawLayers(canvas);
            }

            int temp;
            // Styles 0 to 3 use progress as coverage for a cover, and transitionMax - progress for
            // a reveal, so a reveal plays the cover backwards.
            if (transitionType != 0) {
                switch (transitionStyle) {
                    case 0:
                        if (transitionType == 2) {
                            temp = transitionProgress;
                        } else {
                            temp = transitionMax - transitionProgress;
                        }
                        // Squares grow inside each 16x16 cell of a 34x21 grid (544x336, reaching
                        // past 533x320); at progress 4 of 8, they are 8 px squares inset by 4 px.
                        temp = temp * 16 / transitionMax;
                        for (int l = 20; l >= 0; l--) {
                            for (int m = 33; m >= 0; m--) {
                                DrawUtils.fillRect(canvas, 0 + 16 * m + (16 - temp) / 2, 0
                                        + 16 * l + (16 - temp) / 2, temp, temp, transitionColor);
                            }
                        }
                        break;

                    case 1:
                        int j;
                        if (transitionType == 2) {
                            j = transitionProgress;
                        } else {
                            j = transitionMax - transitionProgress;
                        }
                        // Bars close from the top and bottom; at full progress each is 321 / 2 =
                        // 160 px, which covers the 320 px height together.
                        j = j * 321 / (transitionMax << 1);
                        DrawUtils.fillRect(canvas, 0, 0, 533, j, transitionColor);
                        DrawUtils.fillRect(canvas, 0, 320 - j, 533, j, transitionColor);
                        break;

                    case 2:
                        int k;
                        if (transitionType == 2) {
                            k = transitionProgress;
                        } else {
                            k = transitionMax - transitionProgress;
                        }
                        // The same from left and right; each side reaches 534 / 2 = 267 px, which
                        // covers the 533 px width.
                        k = k * 534 / (transitionMax << 1);
                        DrawUtils.fillRect(canvas, 0, 0, k, 320, transitionColor);
                        DrawUtils.fillRect(canvas, 533 - k, 0, k, 320, transitionColor);
                        break;

                    case 3:
                        int n;
                        if (transitionType == 2) {
                            n = transitionProgress;
                        } else {
                            n = transitionMax - transitionProgress;
                        }
                        // Alpha is 255 * value / max in the top byte over transitionColor's RGB;
                        // at 4 of 8, alpha is 127. The shift applies after the division, and &
                        // binds before |.
                        n = 255 * n / transitionMax << 24 | transitionColor & 0xFFFFFF;
                        DrawUtils.fillScreen(canvas, n);
                        break;

                    case 4:
                        // This style draws nothing.
                        break;

                    case 5:
                        temp = 32;
                        for (int row = 0; row <= 10; row++) {
                            // Eleven 32 px rows (352 px) start one frame apart, since row r gets
                            // (progress - r) * 32 / (max - 10). With max 16, row 10 reaches the
                            // full 32 exactly at progress 16. A cover grows each bar from its
                            // row's top; a reveal draws the part below it.
                            int barHeight = (transitionProgress - row) * temp / (transitionMax - 10);
                            if (transitionType == 1) {
                                DrawUtils.fillRect(canvas, 0, 0 + row * temp + barHeight, 533, temp
                                        - barHeight, transitionColor);
                            } else {
                                DrawUtils.fillRect(canvas, 0, 0 + row * temp, 533, barHeight,
                                        transitionColor);
                            }
                        }

                        break;

                    case 6:
                        temp = 53;
                        for (int column = 0; column <= 11; column++) {
                            // Twelve 53 px columns (636 px), staggered the same way with divisor
                            // max - 11; with max 16, column 11 fills at progress 16.
                            int barWidth = (transitionProgress - column) * temp / (transitionMax - 11);
                            if (transitionType == 1) {
                                DrawUtils.fillRect(canvas, 0 + column * temp + barWidth, 0, temp - barWidth,
                                        320, transitionColor);
                            } else {
                                DrawUtils.fillRect(canvas, 0 + column * temp, 0, barWidth, 320,
                                        transitionColor);
                            }
                        }

                        break;

                    default:
                        // A style outside 0 to 6 cancels the transition.
                        transitionType = 0;
                }

                // At full progress, a cover hands over to a reveal, which resets progress and may
                // pick a random style. A reveal simply ends. The step is clamped so the last frame
                // shows full coverage.
                if (transitionProgress >= transitionMax) {
                    if (transitionType == 2) {
                        startTransition(1);
                    } else {
                        transitionType = 0;
                    }
                } else {
                    transitionProgress = (byte) (transitionProgress + transitionStep);
                    if (transitionProgress > transitionMax) {
                        transitionProgress = transitionMax;
                    }
                }
            }

            if (paused) {
                // Translucent black (0xA0000000) darkens the frame behind the centred band and the
                // prompt text.
                DrawUtils.fillScreen(canvas, -1610612736);

                int i = DrawUtils.frameColor();
                DrawUtils.fillRect(canvas, 0, 160 - (DrawUtils.textSize >> 1), 533,
                        DrawUtils.textSize << 1, i);
                DrawUtils.setTextSize(16);
                DrawUtils.drawAlignedOutlinedText(canvas, "点 击 屏 幕 继 续", -2697514,
                        -9893791, 0, 0 + (DrawUtils.textSize >> 1) + DrawUtils.textSize, 533, 320,
                        170, 3);
            }

            canvas.restore();
            surfaceHolder.unlockCanvasAndPost(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up transitionMax for the style, picking a random style first when randomTransition is
     * set.
     */
    private static void startTransition(int type) {
        if (transitionStyle == -1) {
            transitionType = 0;
        } else {
            transitionType = type;
            transitionProgress = 0;
            if (randomTransition) {
                transitionStyle = DrawUtils.randomInRange(0, 6);
            }
            transitionMax = transitionDurations[transitionStyle];
        }
    }

    @Override
    public final void draw(Canvas canvas) {

    }

    @Override
    public final void load() {

    }

    /**
     * Runs on FrameWork's thread until running becomes true, and releases the sound when it ends.
     * Each pass handles input, screen switches and queued loads, steps the screen, draws, and
     * sleeps to a 50 ms pace, about 20 frames a second.
     */
    @Override
    public final void nextFrame() {
        try {
            while (!running) {
                frameStartMillis = System.currentTimeMillis();
                // Input is thrown away during any transition or while loading, so taps made then
                // never reach the next screen.
                if ((transitionType != 0) || (loading)) {
                    pendingDownBits = keyDownBits = keyUpBits = 0;
                    pressedBits = heldBits = releasedBits = 0;
                    touchDown = false;
                } else {
                    // pressedBits gets the presses gathered since the last frame, and the
                    // one-frame sets are cleared; keyDownBits is kept, since it tracks what is
                    // still down.
                    pressedBits = pendingDownBits;
                    heldBits = keyDownBits;
                    releasedBits = keyUpBits;

                    pendingDownBits = 0;
                    keyUpBits = 0;
                }

                // Only a cover blocks screen logic; during a reveal the new screen already runs,
                // though input is still cleared above.
                boolean inTransition = transitionType == 2;

                if ((!inTransition) && (!loading)) {

                    if (nextScreenRequest >= 0) {
                        lastScreen = nextScreenRequest;
                        if (currentScreen != null) {
                            currentScreen.reset();
                        }

                        currentScreen = null;

                        // Any screen other than the logo unpauses the game. The first such switch
                        // also loads shared assets: loadLoadingImages starts the loading thread
                        // with a target of 0, the steps here raise it to 29, and effect clips 1
                        // and 3 to 14 are preloaded.
                        if (nextScreenRequest != 1) {
                            if (needsAssetLoad) {
                                loadLoadingImages();
                                DrawUtils.loadingTarget += 2;
                                layers = new SpriteOverlay[0];
                                DrawUtils.loadingTarget += 2;
                                DrawUtils.loadingTarget += 5;
                                FrameWork.loadEffect(soundPaths[1]);
                                FrameWork.loadEffect(soundPaths[3]);
                                FrameWork.loadEffect(soundPaths[4]);
                                FrameWork.loadEffect(soundPaths[5]);
                                FrameWork.loadEffect(soundPaths[6]);
                                FrameWork.loadEffect(soundPaths[7]);
                                FrameWork.loadEffect(soundPaths[8]);
                                FrameWork.loadEffect(soundPaths[9]);
                                FrameWork.loadEffect(soundPaths[10]);
                                FrameWork.loadEffect(soundPaths[11]);
                                FrameWork.loadEffect(soundPaths[12]);
                                FrameWork.loadEffect(soundPaths[13]);
                                FrameWork.loadEffect(soundPaths[14]);
                                DrawUtils.loadingTarget += 20;
                            }
                            setPaused(false);
                        }

                        // Reset so that the load below records -1 as previousScreenIndex for a
                        // newly built screen.
                        currentScreenIndex = -1;
                        switch (nextScreenRequest) {
                            case 1:
                                currentScreen = new LogoScreen();
                                break;

                            case 2:
                                currentScreen = new MainMenuScreen();
                                break;

                            case 3:
                                currentScreen = new AboutScreen();
                                break;
                            case 8:
                                currentScreen = new SettingsScreen();
                                break;

                            case 5:
                                currentScreen = new CopyrightScreen();
                                break;

                            case 6:
                                currentScreen = new GameScreen();
                                break;

                            // Any unlisted id, such as 0, 4 or 7, quits: it stops the loop,
                            // finishes the Activity and exits the process.
                            default:
                                running = true;
                                startTransition(2);
                                if (DrawUtils.activity != null) {
                                    DrawUtils.activity.finish();
                                }

                                System.exit(0);
                                return;
                        }

                        // The logo screen leaves needsAssetLoad set, so the asset load happens on
                        // the first switch after it.
                        if (nextScreenRequest != 1) {
                            needsAssetLoad = false;
                        }

                        nextScreenRequest = -1;
                    }

                    // pendingScreen starts at 0, so the first screen is also loaded.
                    if (pendingScreen >= 0) {
                        previousScreenIndex = currentScreenIndex;
                        currentScreenIndex = pendingScreen;
                        pendingScreen = -1;
                        currentScreen.load();
                    }

                    if (paused) {
                        // While paused, the screen is not stepped; any fresh key or touch press
                        // resumes it.
                        if ((hasPressed(-1))
                                || (
                                (hasPressed(134217728))
                                        && (isTapInRect(0, 0, 533, 320, false))
                        )
                        ) {
                            setPaused(false);
                        }
                    } else {
                        currentScreen.nextFrame();
                    }
                }

                // The lock keeps this thread and the loading thread from drawing at the same time.
                synchronized (surfaceHolder) {
                    drawFrame();
                }

                DrawUtils.frameCounter += 1;
                frameStartMillis = System.currentTimeMillis() - frameStartMillis;
                // For example, a 12 ms frame sleeps 38 ms; a frame of 50 ms or more sleeps 1 ms
                // and yields.
                if (frameStartMillis < 50L) {
                    Thread.sleep(50L - frameStartMillis);
                } else {
                    Thread.sleep(1L);
                    Thread.yield();
                }
            }

            FrameWork.releaseSound();
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void reset() {

    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event has equal down and event times; auto-repeat events come later,
        // so a held key sets its bit once. Returning true consumes every key.
        if (event.getDownTime() == event.getEventTime()) {
            int i = keyToFlag(keyCode);

            pendingDownBits = (i | pendingDownBits);
            keyDownBits |= i;
        }

        return true;
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        int i = keyToFlag(keyCode);

        // Marks the release for the next frame and clears the held bit.
        keyUpBits |= i;
        keyDownBits = (~i & keyDownBits);
        return true;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Touch points are kept in the 533x320 logical units that the screens draw and test in.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchX = (int) (event.getX() / scaleX);
            touchY = (int) (event.getY() / scaleY);

            // Bit 27 (134217728) is the touch bit, treated like a key press.
            pendingDownBits |= 134217728;
            keyDownBits |= 134217728;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Moving the point to -1,-1 and clearing touchHandled let isTapInRect report the next
            // touch again.
            touchX = -1;
            touchY = -1;
            touchHandled = false;

            keyUpBits |= 134217728;
            // -134217729 is ~134217728, so only the touch bit is cleared.
            keyDownBits &= -134217729;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Drags update the point without setting any press bit.
            touchX = (int) (event.getX() / scaleX);
            touchY = (int) (event.getY() / scaleY);
        }

        return true;
    }

    /**
     * Loading thread: eases loadingProgress toward DrawUtils.loadingTarget and redraws every 50 ms until
     * drawFrame clears loading.
     */
    @Override
    public final void run() {
        long lastFrameTime = System.currentTimeMillis();

        while (loading) {
            // Moves a quarter of the remaining gap, at least 1. From 0 with target 29, progress
            // becomes 7; the target then rises to 34, so the next tick gives 13.
            loadingProgress += Math.max(1, DrawUtils.loadingTarget - loadingProgress >> 2);

            if (loadingProgress > DrawUtils.loadingTarget) {
                loadingProgress = DrawUtils.loadingTarget;
            }
            // The target also rises by 5 each tick, so the bar reaches 100 even when nothing else
            // raises it.
            DrawUtils.loadingTarget += 5;
            synchronized (surfaceHolder) {
                drawFrame();
            }

            try {
                // Sleeps the rest of a 50 ms tick, at least 1 ms; lastFrameTime is taken after the
                // sleep, so the next measurement includes the drawing time.
                Thread.sleep(Math.max(1L, 50L - (System.currentTimeMillis() - lastFrameTime)));
            } catch (InterruptedException e) {
            }

            lastFrameTime = System.currentTimeMillis();
        }
    }

    @Override
    public final synchronized void surfaceChanged(SurfaceHolder holder, int format, int width,
                                                  int height) {
        // A 1066x640 surface gives 2.0 on both axes; onTouchEvent divides by the same factors.
        scaleX = (width * 1.0F / 533.0F);
        scaleY = (height * 1.0F / 320.0F);
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        // Runs the loading loop on a new thread, which returns at once unless loading is set.
        new Thread(this).start();
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        surfaceAlive = false;
    }

}
