/*
 * Sets up the Activity as a fullscreen landscape window, calls GameInterface.initializeApp, and on
 * the first launch sets the music volume and creates the shared music and effect players. It then
 * shows a GameView and runs that view's nextFrame loop on a new thread through run. The static
 * started flag is true while that thread runs, so an Activity created in the meantime only gets a
 * fresh view. The static wrappers send music calls to the SoundManager and effect calls to the
 * SoundPlayer. They depend on onCreate having built both players first.
 */
package com.IA.QSCM;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import cn.cmgame.billing.api.GameInterface;

import com.galvilin.GameView;
import com.lannonia.DrawUtils;
import com.lannonia.SoundManager;
import com.lannonia.SoundPlayer;

public class FrameWork
  extends Activity implements Runnable {
    public GameView gameView;
    /**
     * Static players are shared by every instance of this Activity; the wrappers below use them
     * without null checks, so they need the first onCreate to have finished.
     */
    private static SoundManager musicPlayer;
    private static SoundPlayer effectPlayer;
    public static int currentVolume;
    private static AudioManager audioManager;
    private static boolean started = false;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        GameView.stopPending = false;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        this.setContentView(R.layout.main);
        // Must come before any GameView is built, because the GameView constructor reads the
        // display metrics through DrawUtils.activity.
        DrawUtils.activity = this;
        GameInterface.initializeApp(this);
        // started is set while the loop thread runs, so audio setup, player creation and the loop
        // thread happen once per loop. Later instances only get a fresh view.
        if (!FrameWork.started) {
            audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
            currentVolume = 5;
            // Sets the music stream to 15 (5 * 3).
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    currentVolume * 3, AudioManager.FLAG_PLAY_SOUND);
            effectPlayer = new SoundPlayer(this);
            musicPlayer = new SoundManager(this);
            this.gameView = new GameView(this);
        }
        // When a loop is already running, this new instance reaches here with a null view, so it
        // builds one; the GameView constructor then replaces GameView.instance and its static
        // surfaceHolder.
        if (this.gameView==null) {
            this.gameView = new GameView(this);
        }
        this.setContentView(this.gameView);
        if (!FrameWork.started) {
            // The thread calls run below, which blocks in gameView.nextFrame for as long as the
            // game loop lasts.
            new Thread(this).start();
        }

    }

    public static void resumeMusic() {
        musicPlayer.resume();
    }

    public static void stopMusic() {
        musicPlayer.stop();
    }

    public static void pauseMusic() {
        musicPlayer.pause();
    }

    public static void setMusicVolume(float volume) {
        musicPlayer.setVolume(volume);
    }

    public static boolean isMusicEnabled() {
        return GameInterface.isMusicEnabled();
    }

    public static void playMusic(String soundPath) {
        musicPlayer.play(soundPath);
    }

    public static void loadEffect(String soundPath) {
        // Only asks the player for the clip's id and drops it, which preloads the clip.
        effectPlayer.getSoundId(soundPath);
    }

    public static void setEffectVolume(float volume) {
        effectPlayer.setVolume(volume);
    }

    public static int playEffect(String soundPath) {
        return effectPlayer.play(soundPath, false);
    }

    // Plays a button's tap clip once and returns its sound id.
    public static int getSoundId(String soundPath) {
        return playEffect(soundPath);
    }

    public static void pauseEffects() {
        effectPlayer.pauseAll();
    }

    public static void resumeEffects() {
        effectPlayer.resumeAll();
    }

    public static void stopAllEffects() {
        effectPlayer.stopAll();
    }

    /**
     * GameView.nextFrame calls this once its loop exits; any music or effect call after it would
     * use released players.
     */
    public static void releaseSound() {
        musicPlayer.release();
        effectPlayer.release();
    }

    @Override
    protected void onStop() {
        super.onStop();
        System.out.println("onStop()");
        if (this.gameView != null) {
            // onCreate clears stopPending, so a stop pauses here only when something has set the
            // flag since then.
            if (GameView.stopPending) {
                GameView.setPaused(true);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println("onDestroy()");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Always pauses the game and its audio; onResume does not unpause, because the game stays
        // paused until a key or touch press in GameView.nextFrame.
        GameView.setPaused(true);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void run() {
        try {
            // Set on the loop thread itself, so it is true only while that thread is alive.
            FrameWork.started = true;
            this.gameView.nextFrame();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // nextFrame returns only when the loop has ended, so a recreated Activity starts a new one.
        FrameWork.started = false;
    }

}
