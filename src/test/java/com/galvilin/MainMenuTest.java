/*
 * Checks the main menu through the host's pixels. shows compares one screen pixel with one pixel
 * of a decoded drawable, and menuShows applies that to every button to tell whether each one shows
 * its normal or selected image. The tests share one Host and run in name order, each starting
 * where the last left the menu. a reads the save file and b ends on help. c returns with Start
 * selected, d selects More by a held touch, and e's single tap then acts on it. f ends the
 * process, so it must run last.
 */
package com.galvilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.MotionEvent;

import com.IA.QSCM.Host;
import com.IA.QSCM.R;

import java.io.DataInputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The main menu's jobs from one start, in order: the first-run save, the cover and the six
 * buttons, help and about, more games, exit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Surface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest {
	/** The buttons' tops, Start to Exit, and their normal and selected images. */
	static final int[] TOPS = { 60, 102, 144, 186, 228, 270 };
	static final int[][] BUTTONS = { { R.drawable.kaishi1, R.drawable.kaishi2 },
			{ R.drawable.shezhi1, R.drawable.shezhi2 }, { R.drawable.bangzhu1, R.drawable.bangzhu2 },
			{ R.drawable.guangyu1, R.drawable.guangyu2 }, { R.drawable.gengduo1, R.drawable.gengduo2 },
			{ R.drawable.tuichu1, R.drawable.tuichu2 } };
	/**
	 * These are indices into TOPS and BUTTONS.
	 */
	static final int HELP = 2, ABOUT = 3, MORE = 4, EXIT = 5;

	private static Host host;

	@Before
	public void start() {
		if (host == null) {
			host = Host.startAtMainMenu();
		}
	}

	/**
	 * Drawables are cached by id, so each is decoded once however often it is checked.
	 */
	private static final Map<Integer, Bitmap> images = new HashMap<>();

	/** True when the screen's pixel at (x, y) is the drawable's at (dx, dy). */
	static boolean shows(Host host, int drawable, int x, int y, int dx, int dy) {
		Bitmap image = images.computeIfAbsent(drawable, id -> BitmapFactory.decodeResource(host.activity.getResources(), id));
		return host.pixel(x, y) == image.getPixel(dx, dy);
	}

	/** True when the menu shows its six buttons, only the given one selected. */
	static boolean menuShows(Host host, int selected) {
		for (int i = 0; i < 6; i++) {
			// Screen pixel (212, top + 16) against image pixel (6, 16) means each button image is
			// expected at x 206, with its top at TOPS[i].
			if (!shows(host, BUTTONS[i][i == selected ? 1 : 0], 212, TOPS[i] + 16, 6, 16)) {
				return false;
			}
		}
		return true;
	}

	private void tapButton(int button) {
		// The tap lands in the button's middle row, 16 px below its top. A first tap on a button
		// selects it and a second one acts.
		host.tap(266, TOPS[button] + 16);
		host.pause(150);
	}

	private void backToMenu() {
		// (510, 305) is the back button. The menu comes back on its cover, and a tap at (266, 30)
		// brings the buttons back with Start selected.
		host.tap(510, 305);
		assertTrue("back to the menu", host.waitFor(() -> GameView.currentScreen instanceof MainMenuScreen, 2000));
		host.tap(266, 30);
		assertTrue("buttons", host.waitFor(() -> menuShows(host, 0), 2000));
	}

	@Test
	public void a_firstMainMenuWritesFirstRunValues() throws Exception {
		// The file must hold 21 ints, read big-endian as DataOutputStream writes them, all 0
		// except the five first-run values. -1 after them shows nothing follows.
		int[] expected = new int[21];
		expected[8] = 1;
		expected[9] = 1;
		expected[11] = 2;
		expected[12] = 2;
		expected[13] = 200;
		try (DataInputStream in = new DataInputStream(host.activity.openFileInput("QSCM"))) {
			for (int i = 0; i < 21; i++) {
				assertEquals("int " + i, expected[i], in.readInt());
			}
			assertEquals("nothing after the ints", -1, in.read());
		}
	}

	@Test
	public void b_coverTapShowsSixButtonsFirstTapSelectsSecondActs() throws Exception {
		assertFalse("the cover first", menuShows(host, 0));
		host.tap(266, 30);
		assertTrue("six buttons, Start selected", host.waitFor(() -> menuShows(host, 0), 2000));
		host.save("menu-buttons");

		tapButton(HELP);
		assertTrue("Help selected", host.waitFor(() -> menuShows(host, HELP), 2000));
		assertTrue(GameView.currentScreen instanceof MainMenuScreen);

		tapButton(HELP);
		assertTrue("Help acts", host.waitFor(() -> GameView.currentScreen instanceof AboutScreen, 2000));
	}

	@Test
	public void c_helpAndAboutShowAndBackReturnsToMenu() throws Exception {
		assertTrue("help picture", host.waitFor(() -> shows(host, R.drawable.cover_about, 266, 80, 200, 40), 2000));
		assertTrue("back button", shows(host, R.drawable.ui_main_back, 510, 305, 57, 15));
		host.save("menu-help");
		backToMenu();

		// On a surface twice the size, a tap near a button's far corner selects it.
		GameView.instance.surfaceChanged(null, 0, 2 * Host.WIDTH, 2 * Host.HEIGHT);
		// On the 1066x640 surface, (660, 428) maps back to (330, 214), that is 28 px below More's
		// top of 186, near its far corner.
		host.tap(2 * 330, 2 * (TOPS[MORE] + 28));
		GameView.instance.surfaceChanged(null, 0, Host.WIDTH, Host.HEIGHT);
		assertTrue("More selected", host.waitFor(() -> menuShows(host, MORE), 2000));

		tapButton(ABOUT);
		tapButton(ABOUT);
		assertTrue("about", host.waitFor(() -> GameView.currentScreen instanceof CopyrightScreen, 2000));
		host.pause(200);
		// About shows the plain info background, whose own pixel (266, 80) must match, rather than
		// the help picture.
		assertTrue("no help picture", shows(host, R.drawable.ui_back_info, 266, 80, 266, 80));
		assertTrue("back button", shows(host, R.drawable.ui_main_back, 510, 305, 57, 15));
		host.save("menu-about");
		backToMenu();
	}

	@Test
	public void d_tapIsConsumedUntilTheFingerLifts() {
		// A finger held 400 ms over More selects it. Lifting it must not count as a second tap, so
		// no viewMoreGames log may appear.
		host.touch(MotionEvent.ACTION_DOWN, 266, TOPS[MORE] + 16);
		host.pause(400);
		assertTrue("selected once", menuShows(host, MORE));
		host.touch(MotionEvent.ACTION_UP, 266, TOPS[MORE] + 16);
		host.pause(150);
		assertFalse("no second act while held", moreGamesAsked());
	}

	private static boolean moreGamesAsked() {
		// The hand-off is seen only as a log line under the tag GameInterface that starts with
		// viewMoreGames.
		return ShadowLog.getLogsForTag("GameInterface").stream().anyMatch(log -> log.msg.startsWith("viewMoreGames"));
	}

	@Test
	public void e_moreGamesSecondTapHandsOff() {
		tapButton(MORE);
		assertTrue(host.waitFor(MainMenuTest::moreGamesAsked, 2000));
		assertTrue(menuShows(host, MORE));
	}

	@Test
	public void f_exitCancelLeavesMenuConfirmEndsGame() {
		// Cancel must leave the menu with Exit selected and no exit. A third tap, on the already
		// selected Exit, asks again, and OK ends the game. exited is set by Host's security
		// manager when code under com.galvilin calls exit, and the activity must also be
		// finishing.
		tapButton(EXIT);
		tapButton(EXIT);
		host.pause(100);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue("exit asks", dialog != null && dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		host.pause(300);
		assertTrue("menu as it was", menuShows(host, EXIT));
		assertFalse(host.exited());

		tapButton(EXIT);
		host.pause(100);
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("exited", host.waitFor(host::exited, 2000));
		assertTrue("finished", host.activity.isFinishing());
	}
}
