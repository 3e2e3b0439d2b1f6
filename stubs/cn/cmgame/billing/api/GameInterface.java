package cn.cmgame.billing.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

/**
 * Stand-in for the phone carrier's game billing SDK, which no registry serves. It holds only the
 * members the game calls. Billing always answers unpaid; there is no page of more games to show.
 */
public class GameInterface {
    private static final String TAG = "GameInterface";

    public interface BillingCallback {
        void onBillingSuccess(String orderID);

        void onBillingFail(String orderID);

        void onUserOperCancel(String orderID);
    }

    public interface GameExitCallback {
        void onConfirmExit();

        void onCancelExit();
    }

    public static void initializeApp(Activity activity) {
        Log.i(TAG, "initializeApp");
    }

    /** Sound is on. */
    public static boolean isMusicEnabled() {
        return true;
    }

    public static void viewMoreGames(Activity activity) {
        Log.i(TAG, "viewMoreGames asked: no page to show here");
    }

    /** Asks the user to confirm, as the SDK does. */
    public static void exit(final Activity activity, final GameExitCallback callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setMessage("Exit the game?")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.onConfirmExit();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.onCancelExit();
                            }
                        })
                        .show();
            }
        });
    }

    /** Unpaid, always. */
    public static void doBilling(Activity activity, boolean useSms, boolean repeated, String billingIndex,
            BillingCallback callback) {
        Log.i(TAG, "doBilling " + billingIndex + ": unpaid");
        callback.onBillingFail(billingIndex);
    }
}
