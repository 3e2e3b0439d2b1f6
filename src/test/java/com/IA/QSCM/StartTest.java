/*
 * Checks in one Robolectric run, on the bitmap-backed surface, that start shows the logo, then the
 * loading bar, then the main menu. It then checks that once a frame throws and the frames stop, a
 * freshly set up FrameWork activity gets the frames running again. The tests run in name order and
 * share one static Host, so the second test relies on the game the first one started.
 */
package com.IA.QSCM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;

import com.galvilin.GameView;
import com.galvilin.MainMenuScreen;
import com.lannonia.Animatable;
import com.lannonia.DrawUtils;

import java.util.Arrays;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Surface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
    private static Host host;

    @Test
    public void startShowsLogoThenLoadingBarThenMainMenu() {
        host = Host.start();
        assertTrue("main menu", host.waitFor(
                () -> GameView.currentScreen instanceof MainMenuScreen && !GameView.loading, 20000));
        host.pause(200);
        // shownScreens records a name only when it differs from the last one, so this list holds
        // the distinct phases in order, not one entry per frame.
        assertEquals(Arrays.asList("LogoScreen", "loading", "MainMenuScreen"), host.shownScreens());
    }

    @Test
    public void thenALoopEndedByAFailingFrameStartsAgainWithTheNextActivity() {
        Animatable menu = GameView.currentScreen;
        // The replacement screen puts the menu back before it throws, so the loop started later
        // draws and advances the real menu.
        GameView.currentScreen = new Animatable() {
            @Override
            public void nextFrame() {
                GameView.currentScreen = menu;
                throw new IllegalStateException("a failing frame");
            }

            @Override
            public void draw(Canvas canvas) {
                menu.draw(canvas);
            }

            @Override
            public void load() {
            }

            @Override
            public void reset() {
            }
        };
        int frame;
        // The loop ends once 300 ms pass with no frame counted, which means the loop has stopped
        // after the exception.
        do {
            frame = DrawUtils.frameCounter;
            host.pause(300);
        } while (DrawUtils.frameCounter != frame);

        Robolectric.buildActivity(FrameWork.class).setup();
        int stopped = frame;
        // More than two frames past the stopped count show that the new activity's loop is
        // running.
        assertTrue("frames again", host.waitFor(() -> DrawUtils.frameCounter > stopped + 2, 3000));
    }
}
