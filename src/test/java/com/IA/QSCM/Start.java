package com.IA.QSCM;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The game's start here: FrameWork under Robolectric, its host. Not part of the plain test run;
 * run it as README says, e.g. {@code mvn -q test -Dtest=Start -Dtaps="266,160 266,118"}.
 * <p>
 * Taps are "x,y" in the 533x320 screen, or "x,y,ms" to hold the finger that long; "ok" and
 * "cancel" answer a dialog. Between taps it waits -Dpause milliseconds (1500). It writes the
 * screen to target/frames/start-N.png after each tap and start-end.png at the end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Surface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void run() throws Exception {
        Host host = Host.startAtMainMenu();
        long pause = Long.getLong("pause", 1500);
        host.pause(pause);
        host.save("start-0");
        String taps = System.getProperty("taps", "").trim();
        int n = 0;
        for (String tap : taps.isEmpty() ? new String[0] : taps.split("\\s+")) {
            if (tap.equals("ok") || tap.equals("cancel")) {
                AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    dialog.getButton(tap.equals("ok") ? DialogInterface.BUTTON_POSITIVE
                            : DialogInterface.BUTTON_NEGATIVE).performClick();
                    shadowOf(android.os.Looper.getMainLooper()).idle();
                }
            } else {
                String[] at = tap.split(",");
                int x = Integer.parseInt(at[0]);
                int y = Integer.parseInt(at[1]);
                if (at.length > 2) {
                    host.touch(MotionEvent.ACTION_DOWN, x, y);
                    host.pause(Long.parseLong(at[2]));
                    host.touch(MotionEvent.ACTION_UP, x, y);
                } else {
                    host.tap(x, y);
                }
            }
            host.pause(pause);
            System.out.println("tap " + tap + " -> " + host.save("start-" + ++n));
            if (host.exited()) {
                System.out.println("the game exited");
                return;
            }
        }
        System.out.println("end -> " + host.save("start-end"));
    }
}
