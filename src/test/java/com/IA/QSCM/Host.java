package com.IA.QSCM;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.galvilin.GameView;
import com.galvilin.MainMenuScreen;
import com.lannonia.DrawUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's part under Robolectric, as a device gives it: a 533x320 drawing surface for the
 * game's SurfaceView, the surface callbacks, a touch screen, the main thread's queue, and the
 * process's exit. Used by the start and by the tests, with {@code @Config(shadows = Host.Surface.class)}
 * and native graphics.
 */
public final class Host {
    public static final int WIDTH = 533;
    public static final int HEIGHT = 320;

    /** The frame last posted by the game. */
    static final Bitmap shown = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
    static volatile boolean exited;
    /** What the posted frames showed, in order: a screen's class name, or "loading". */
    static final java.util.List<String> shownScreens = new java.util.concurrent.CopyOnWriteArrayList<>();

    public final FrameWork activity;

    /** A SurfaceView whose holder draws into a bitmap. */
    @Implements(SurfaceView.class)
    public static class Surface extends ShadowSurfaceView {
        static final Holder holder = new Holder();

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    static class Holder extends ShadowSurfaceView.FakeSurfaceHolder {
        final Bitmap back = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);

        @Override
        public Canvas lockCanvas() {
            return new Canvas(back);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            synchronized (shown) {
                new Canvas(shown).drawBitmap(back, 0, 0, null);
            }
            Object screen = GameView.currentScreen;
            String name = GameView.loading ? "loading" : screen == null ? "none" : screen.getClass().getSimpleName();
            if (shownScreens.isEmpty() || !shownScreens.get(shownScreens.size() - 1).equals(name)) {
                shownScreens.add(name);
            }
        }
    }

    private Host(FrameWork activity) {
        this.activity = activity;
    }

    /** Starts FrameWork as a device does: created, resumed, then its surface created and sized. */
    @SuppressWarnings("removal")
    public static Host start() {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // Only the game's own exit is caught; the test runner's passes.
                for (StackTraceElement caller : new Throwable().getStackTrace()) {
                    if (caller.getClassName().startsWith("com.galvilin")) {
                        exited = true;
                        throw new SecurityException("exit " + status);
                    }
                }
            }
        });
        FrameWork activity = Robolectric.buildActivity(FrameWork.class).setup().get();
        for (SurfaceHolder.Callback callback : Surface.holder.getCallbacks()) {
            callback.surfaceCreated(Surface.holder);
            callback.surfaceChanged(Surface.holder, PixelFormat.RGBA_8888, WIDTH, HEIGHT);
        }
        return new Host(activity);
    }

    /** Starts FrameWork and waits until the main menu's cover shows, past the logo and the loading bar. */
    public static Host startAtMainMenu() {
        Host host = start();
        if (!host.waitFor(() -> GameView.currentScreen instanceof MainMenuScreen && !GameView.loading, 20000)) {
            throw new AssertionError("the main menu did not show");
        }
        host.pause(300);
        return host;
    }

    /** Lets time pass, running what the game posts to the main thread. */
    public void pause(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    /** Waits until the condition holds; false when it did not within the time. */
    public boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            pause(20);
        }
        return true;
    }

    /** A finger down at (x, y), held for three of the game's frames (150 ms at 20 fps), then lifted. */
    public void tap(int x, int y) {
        int frame = DrawUtils.frameCounter;
        touch(MotionEvent.ACTION_DOWN, x, y);
        pause(150);
        waitFor(() -> DrawUtils.frameCounter - frame >= 3, 3000);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    public void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        GameView.instance.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** The last frame posted, as a copy. */
    public Bitmap frame() {
        synchronized (shown) {
            return shown.copy(Bitmap.Config.ARGB_8888, false);
        }
    }

    public int pixel(int x, int y) {
        synchronized (shown) {
            return shown.getPixel(x, y);
        }
    }

    public java.util.List<String> shownScreens() {
        return shownScreens;
    }

    public boolean exited() {
        return exited;
    }

    public File save(String name) throws Exception {
        File file = new File("target/frames", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            frame().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
