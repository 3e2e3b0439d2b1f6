/*
 * Writes a distinct value into each of the 21 save slots, saves them, zeroes the slots in memory
 * and loads them again. It then checks that every value came back from the file and not from
 * memory. DrawUtils.activity is set first. Values i * 1000 - 7 make slot 0 negative (-7), so sign
 * and slot order are both checked.
 */
package com.galvilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lannonia.DrawUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SaveFileTest {

	@Test
	public void savedIntsReadBack() {
		DrawUtils.activity = Robolectric.buildActivity(Activity.class).get();
		for (int i = 0; i < 21; i++) {
			GameView.setSaveInt(i, i * 1000 - 7);
		}
		GameView.saveSaveData();
		for (int i = 0; i < 21; i++) {
			GameView.setSaveInt(i, 0);
		}

		assertTrue(GameView.loadSaveData());
		for (int i = 0; i < 21; i++) {
			assertEquals(i * 1000 - 7, GameView.getSaveInt(i));
		}
	}
}
