/*
 * Checks TextBox layout at text size 16 with GameView.pressedBits cleared before each test. It
 * covers wrapping at the width and at bars, and roll paging on a press. Color markers must not
 * shift the baseline, lines scrolled outside the box are cut, and step text is rewrapped for a
 * scroll bar.
 */
package com.lannonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.galvilin.GameView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** At text size 16 a character measures 16 pixels and a line takes 18. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextBoxTest {

	@Before
	public void setUp() {
		DrawUtils.setTextSize(16);
		GameView.pressedBits = 0;
	}

	@Test
	public void textWrapsAtTheWidthAndAtBars() {
		// Width 50 fits three 16-pixel characters (48), so abcdefg wraps as abc, def and g, and
		// the bar breaks before h: four lines of 18, less 2.
		TextBox box = new TextBox(TextBox.MODE_ROLL, 50, 100,
				TextBox.FIT_WIDTH | TextBox.NO_SCROLL);
		box.setText("abcdefg|h");

		assertEquals(48, box.textWidth);
		assertEquals(4 * 18 - 2, box.textHeight);
	}

	@Test
	public void rollPagesOnPressAndEndsAfterTheLastPage() {
		TextBox box = new TextBox(TextBox.MODE_ROLL, 48, 34, 0);
		// Height 34 fits two lines (2 × 18 − 2), so the four lines abc to jkl make two pages;
		// without a press nothing turns, then with that bit pressed the first step turns to page
		// two and the next one ends the roll.
		box.setText("abcdefghijkl");

		assertFalse(box.scrollStep());
		GameView.pressedBits = 0x8000000;
		assertFalse(box.scrollStep());
		assertTrue(box.scrollStep());
	}

	/** The first row in [top, bottom) with a drawn pixel between columns left and right, or -1. */
	private static int firstRowDrawn(Bitmap bitmap, int left, int right, int top, int bottom) {
		for (int y = top; y < bottom; y++) {
			for (int x = left; x < right; x++) {
				// A pixel counts as drawn when its alpha is above 128.
				if (bitmap.getPixel(x, y) >>> 24 > 128) {
					return y;
				}
			}
		}
		return -1;
	}

	@Test
	public void textBeforeAMarkerSharesTheLinesBaseline() {
		Bitmap bitmap = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
		TextBox box = new TextBox(TextBox.MODE_ROLL, 100, 40, 0);
		// The two HH before the marker and the two after it each take 32 pixels, so columns 0 to
		// 32 and 32 to 64 must start on the same row.
		box.setText("HH`c00ff00HH");
		box.draw(new Canvas(bitmap), 0, 10);

		int top = firstRowDrawn(bitmap, 0, 32, 0, 60);
		// Drawn at y 10, nothing may appear above row 10.
		assertTrue(top >= 10);
		assertEquals(top, firstRowDrawn(bitmap, 32, 64, 0, 60));
	}

	@Test
	public void linesScrolledPartlyOutOfTheBoxAreCut() {
		Bitmap bitmap = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
		TextBox box = new TextBox(TextBox.MODE_SCROLL, 100, 30, 0);
		box.setText("HH");
		// After a scroll step nothing may be drawn at or below row 30, the box's bottom.
		box.scrollStep();
		box.draw(new Canvas(bitmap), 0, 0);

		assertEquals(-1, firstRowDrawn(bitmap, 0, 100, 30, 80));
	}

	@Test
	public void stepTextWithMarkupWrappedAgainForTheScrollBarDraws() {
		TextBox box = new TextBox(TextBox.MODE_STEP, 48, 34, 0);
		box.setText("abc`c00ff00defghij");
		box.draw(new Canvas(Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888)), 0, 0);

		// 43 is 5 less than the box width of 48, taken for the scroll bar; the draw must first
		// succeed with the marked-up text rewrapped to it.
		assertEquals(43, box.wrapWidth);
	}
}
