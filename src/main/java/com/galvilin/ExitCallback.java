package com.galvilin;

import cn.cmgame.billing.api.GameInterface;

/**
 * Handles the result of the exit dialog: confirming switches to screen 0, while cancelling does
 * nothing.
 */
final class ExitCallback implements GameInterface.GameExitCallback {
    final MainMenuScreen menu;

    ExitCallback(MainMenuScreen menu) {
        this.menu = menu;
    }

    @Override
    public final void onCancelExit() {
    }

    @Override
    public final void onConfirmExit() {
        GameView.setNextScreen(0);
    }
}
