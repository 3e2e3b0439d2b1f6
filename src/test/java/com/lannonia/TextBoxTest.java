package com.lannonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galvilin.GameView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** At text size 16 a character measures 16 pixels and a line takes 18. */
@RunWith(RobolectricTestRunner.class)
public class TextBoxTest {

	@Before
	public void setUp() {
		DrawUtils.setTextSize(16);
		GameView.pressedBits = 0;
	}

	@Test
	public void textWrapsAtTheWidthAndAtBars() {
		TextBox box = new TextBox(TextBox.MODE_ROLL, 50, 100,
				TextBox.DRAW_BORDER | TextBox.NO_SCROLL);
		box.setText("abcdefg|h");

		assertEquals(48, box.textWidth);
		assertEquals(4 * 18 - 2, box.textHeight);
	}

	@Test
	public void rollPagesOnPressAndEndsAfterTheLastPage() {
		TextBox box = new TextBox(TextBox.MODE_ROLL, 48, 34, 0);
		box.setText("abcdefghijkl");

		assertFalse(box.scrollStep());
		GameView.pressedBits = 0x8000000;
		assertFalse(box.scrollStep());
		assertTrue(box.scrollStep());
	}
}
