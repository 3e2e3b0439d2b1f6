package com.IA.QSCM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galvilin.GameView;
import com.galvilin.MainMenuScreen;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Surface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void startShowsLogoThenLoadingBarThenMainMenu() {
        Host host = Host.start();
        assertTrue("main menu", host.waitFor(
                () -> GameView.currentScreen instanceof MainMenuScreen && !GameView.loading, 20000));
        host.pause(200);
        assertEquals(Arrays.asList("LogoScreen", "loading", "MainMenuScreen"), host.shownScreens());
    }
}
