/*
 * Receives billing results for its GameScreen owner. Every outcome unpauses GameView: failure and
 * user cancel switch to screen 2, while success stores a flag before queuing screen 0.
 */
package com.galvilin;

import cn.cmgame.billing.api.GameInterface;

final class BillingCallback implements GameInterface.BillingCallback {
    final GameScreen owner;

    BillingCallback(GameScreen owner) {
        this.owner = owner;
    }

    @Override
    public final void onBillingFail(String orderID) {
        GameView.paused = false;
        GameView.setNextScreen(2);
    }

    @Override
    public final void onBillingSuccess(String orderID) {
        GameView.paused = false;
        // On success, save slot 15 is set to 1 and saved at once, before setPendingScreen(0).
        GameView.setSaveInt(15, 1);
        GameView.saveSaveData();
        GameView.setPendingScreen(0);
    }

    @Override
    public final void onUserOperCancel(String orderID) {
        GameView.paused = false;
        GameView.setNextScreen(2);
    }
}
