/*
 * Runs the whole app under Robolectric with the game thread going in real time, and checks the
 * pause overlay and what leaving, coming back, the menu and exit do to the game, its music and the
 * saved progress. Each test reaches the menu through Host, presses a mode button and waits for
 * play; Host.waitFor sleeps and idles the main looper in turn, so the thread's messages reach the
 * widgets while it runs.
 */
package com.calvidor.babymusic;

import static com.calvidor.babymusic.Host.launchToMenu;
import static com.calvidor.babymusic.Host.shown;
import static com.calvidor.babymusic.Host.startToMenu;
import static com.calvidor.babymusic.Host.tap;
import static com.calvidor.babymusic.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameOverlayTest {
	private ActivityController<MainActivity> app;
	private MainActivity activity;

	@After
	public void stopGame() {
		Host.stopGame(activity);
	}

	/**
	 * Story mode shows its level intro first, so the wait allows ten seconds.
	 */
	private GameView play(int button) throws InterruptedException {
		app = startToMenu();
		activity = app.get();
		activity.findViewById(button).performClick();
		GameView game = activity.findViewById(R.id.game);
		waitFor("play", 10, () -> playing(game));
		return game;
	}

	// Play has begun, its music with it, once the loading word and any intro are gone.
	private boolean playing(GameView game) {
		return game.gameThread.state == 5 && !shown(activity, R.id.loading)
				&& !shown(activity, R.id.textlevel);
	}

	/**
	 * The overlay counts as up only when all three of its buttons are visible.
	 */
	private boolean paused() {
		return shown(activity, R.id.buttonresume) && shown(activity, R.id.buttonmenu)
				&& shown(activity, R.id.buttonexit);
	}

	@Test
	public void freeModePlaysAtOnceWithMusicAndCountsNothing() throws InterruptedException {
		GameView game = play(R.id.buttonfreemode);
		assertFalse(shown(activity, R.id.textlevel));
		assertFalse(shown(activity, R.id.textscore));
		assertTrue(game.gameThread.music.isPlaying());

		SpriteItem target = game.gameThread.targets[3];
		// Host.tap hits the target's centre: it spins, but free mode adds no points and keeps the
		// score hidden.
		tap(game, target);
		assertTrue(target.spinning);
		assertEquals(0, game.gameThread.getScore());
		assertFalse(shown(activity, R.id.textscore));
	}

	@Test
	public void backAndTheMenuKeyPauseAndResumeTheGame() throws InterruptedException {
		GameView game = play(R.id.buttonstory);
		assertTrue(shown(activity, R.id.textscore));
		// Back pauses a running game rather than leaving it; the overlay comes through the main
		// looper, hence the wait.
		activity.onBackPressed();
		waitFor("the pause overlay", 5, this::paused);
		assertEquals(9, game.gameThread.state);
		assertFalse(game.gameThread.music.isPlaying());
		assertFalse(shown(activity, R.id.textscore));

		KeyEvent menuKey = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
		// The menu key toggles the pause and returns true; from state 9 it goes back to 5 and the
		// music plays again.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, menuKey));
		waitFor("play again", 5, () -> !shown(activity, R.id.buttonresume));
		assertEquals(5, game.gameThread.state);
		assertTrue(shown(activity, R.id.textscore));
		assertTrue(game.gameThread.music.isPlaying());

		activity.onKeyDown(KeyEvent.KEYCODE_MENU, menuKey);
		waitFor("the pause overlay", 5, this::paused);
		activity.findViewById(R.id.buttonresume).performClick();
		// Resume acts within performClick: without the looper running, the overlay is already gone
		// and the state is 5.
		assertFalse(paused());
		assertTrue(shown(activity, R.id.textscore));
		assertEquals(5, game.gameThread.state);
		assertTrue(game.gameThread.music.isPlaying());
	}

	@Test
	public void menuOnThePauseOverlayStopsTheGameForAWorkingMenu() throws InterruptedException {
		GameView game = play(R.id.buttonfreemode);
		activity.onBackPressed();
		waitFor("the pause overlay", 5, this::paused);
		activity.findViewById(R.id.buttonmenu).performClick();
		// Menu stops the thread and frees its bitmaps before performClick returns, and puts the
		// activity in state 3 with the menu and its music back.
		assertFalse(game.gameThread.isAlive());
		assertTrue(game.gameThread.targets[0].normalBitmap.isRecycled());
		assertEquals(3, activity.state);
		assertTrue(shown(activity, R.id.buttonstory));
		assertTrue(((MediaPlayer) ReflectionHelpers.getField(activity, "mediaPlayer")).isPlaying());

		activity.findViewById(R.id.buttonstory).performClick();
		// A new story game still reaches its intro, so the stopped game does not block the next
		// one.
		waitFor("a new game's intro", 5, () -> shown(activity, R.id.textlevel));
	}

	@Test
	public void exitOnThePauseOverlaySavesTheProgressForTheNextStory() throws InterruptedException {
		RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", 0).edit()
				.putInt("level", 1).putInt("score", 300).commit();
		GameView game = play(R.id.buttonstory);
		// One tap moves the score off the saved 300, up for a lit target or down for an unlit one,
		// so it can be told apart later.
		tap(game, game.gameThread.targets[0]);
		int score = game.gameThread.getScore();
		assertNotEquals(300, score);
		activity.onBackPressed();
		waitFor("the pause overlay", 5, this::paused);
		activity.findViewById(R.id.buttonexit).performClick();
		// Exit finishes the activity and ends the thread before performClick returns.
		assertTrue(activity.isFinishing());
		assertFalse(game.gameThread.isAlive());

		activity = launchToMenu();
		activity.findViewById(R.id.buttonstory).performClick();
		waitFor("the intro", 5, () -> shown(activity, R.id.textlevel));
		assertEquals("LEVEL 01 ", ((TextView) activity.findViewById(R.id.textlevel)).getText().toString());
		waitFor("play", 5, () -> shown(activity, R.id.textscore));
		// The level stays 01 and play begins with the score saved at exit, padded to five digits.
		assertEquals(String.format("%05d", score),
				((TextView) activity.findViewById(R.id.textscore)).getText().toString());
	}

	@Test
	public void leavingPausesTheMusicAndTheGameOutlivesItsSurface() throws InterruptedException {
		app = startToMenu();
		activity = app.get();
		MediaPlayer menuMusic = ReflectionHelpers.getField(activity, "mediaPlayer");
		app.userLeaving().pause().stop();
		assertFalse(menuMusic.isPlaying());
		app.restart().start().resume();
		assertTrue(menuMusic.isPlaying());

		activity.findViewById(R.id.buttonstory).performClick();
		GameView game = activity.findViewById(R.id.game);
		waitFor("play", 10, () -> playing(game));
		// Only the leaving hint is sent here; pause and stop follow after the check below.
		app.userLeaving();
		// A device takes a while to stop the activity; the game must not start a new track meanwhile.
		Thread.sleep(100);
		assertFalse(game.gameThread.music.isPlaying());
		app.pause().stop();
		// After stop the surface is gone and the thread waits rather than ending.
		waitFor("the thread to wait for its surface", 5,
				() -> game.gameThread.getState() == Thread.State.WAITING);

		app.restart().start().resume();
		// Coming back wakes the thread into the pause overlay, not straight into play.
		waitFor("the pause overlay", 5, this::paused);
		activity.findViewById(R.id.buttonresume).performClick();
		int ticks = game.gameThread.tickCounter;
		// A rising tick counter shows the loop running again, not only the overlay gone.
		waitFor("play again", 5, () -> game.gameThread.tickCounter > ticks);
		assertTrue(game.gameThread.music.isPlaying());
	}
}
