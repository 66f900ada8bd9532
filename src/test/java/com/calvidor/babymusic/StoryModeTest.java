/*
 * Plays story mode end to end through the Host helpers. Each test launches to the menu, starts a
 * story from its button and waits for the level intro. It then either taps lit items until the
 * level is won or waits for the level to fail. Shown texts, the game thread's state and the level
 * and score saved in shared preferences are checked at each step. The activity is kept in a field
 * so the @After method can pass it to Host.stopGame.
 */
package com.calvidor.babymusic;

import static com.calvidor.babymusic.Host.launchToMenu;
import static com.calvidor.babymusic.Host.shown;
import static com.calvidor.babymusic.Host.tap;
import static com.calvidor.babymusic.Host.tapLit;
import static com.calvidor.babymusic.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoryModeTest {
	private MainActivity activity;

	/**
	 * JUnit runs this after every test, even a failing one, so a game left running does not reach
	 * the next test.
	 */
	@After
	public void stopGame() {
		Host.stopGame(activity);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * The preferences file holding the story's saved level and score; the tests seed and read it
	 * here.
	 */
	private static SharedPreferences progress() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", 0);
	}

	/**
	 * The end screen counts only once the score panel is shown and the thread is no longer in
	 * state 5.
	 */
	private boolean ended(GameView game) {
		return shown(activity, R.id.scorelevel) && game.gameThread.state != 5;
	}

	/**
	 * Checks the intro of level 0: the loading view comes first, then 5 balls and a 60% goal, with
	 * no running score yet.
	 */
	private GameView startStory() throws InterruptedException {
		activity = launchToMenu();
		activity.findViewById(R.id.buttonstory).performClick();
		assertEquals(true, shown(activity, R.id.loading));
		waitFor("the level intro", 5, () -> shown(activity, R.id.textlevel));
		assertEquals("LEVEL 00 ", text(R.id.textlevel));
		assertEquals("BALLS:   5 ", text(R.id.textballs));
		assertEquals("GOAL:   60% ", text(R.id.textgoal));
		assertFalse(shown(activity, R.id.loading));
		assertFalse(shown(activity, R.id.textscore));
		return activity.findViewById(R.id.game);
	}

	@Test
	public void playsLevelZeroToTheNextIntroAndSavesTheProgress() throws InterruptedException {
		// A seeded level of -1 makes the story start at LEVEL 00, with 200 points already counted.
		progress().edit().putInt("level", -1).putInt("score", 200).commit();
		GameView game = startStory();
		waitFor("play", 5, () -> shown(activity, R.id.textscore) && !shown(activity, R.id.textlevel));
		assertEquals("00200", text(R.id.textscore));
		assertEquals("Touch:5", text(R.id.textornament));

		// Tapping whatever is lit on each poll touches every item, so the level ends won in state
		// 6. The score rises from 200 to 700.
		waitFor("the end of the level", 30, () -> {
			tapLit(game);
			return ended(game);
		});
		assertEquals(6, game.gameThread.state);
		assertEquals("TOUCHED: 100% ", text(R.id.texttouched));
		assertEquals("SCORE:   00700 ", text(R.id.scorelevel));
		assertEquals("BALLS:   5 ", text(R.id.textballs));
		assertFalse(shown(activity, R.id.textscore));

		// A tap leaves the end screen. After a win it moves to level 1 with 10 balls and saves
		// level 1 and score 700.
		tap(game, 10, 10);
		waitFor("the next intro", 5, () -> shown(activity, R.id.textlevel));
		assertEquals("LEVEL 01 ", text(R.id.textlevel));
		assertEquals("BALLS:   10 ", text(R.id.textballs));
		assertFalse(shown(activity, R.id.scorelevel));
		assertEquals(1, progress().getInt("level", 0));
		assertEquals(700, progress().getInt("score", 0));
	}

	@Test
	public void aFailedLevelIsPlayedAgain() throws InterruptedException {
		GameView game = startStory();
		// Without taps nothing is touched, so the level fails in state 8 at 0%.
		waitFor("the end of the level", 30, () -> ended(game));
		assertEquals(8, game.gameThread.state);
		assertEquals("TOUCHED: 0% ", text(R.id.texttouched));

		// After a failure a tap replays level 0, and no level is saved.
		tap(game, 10, 10);
		waitFor("the intro again", 5, () -> shown(activity, R.id.textlevel));
		assertEquals("LEVEL 00 ", text(R.id.textlevel));
		assertEquals(0, game.gameThread.getLevel());
		assertFalse(progress().contains("level"));
	}
}
