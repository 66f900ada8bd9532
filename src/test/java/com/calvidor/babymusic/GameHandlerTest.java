/*
 * Drives GameHandler straight through handleMessage with hand-built messages, against a GameView
 * that is never inflated or drawn, so each state's texts and visibilities can be read at once. Its
 * thread is created but never started; the tests set its score, free mode and state by hand, since
 * the handler and view read them from there.
 */
package com.calvidor.babymusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameHandlerTest {
	private GameView view;
	private GameHandler handler;

	@Before
	public void setUp() {
		android.content.Context context = RuntimeEnvironment.getApplication();
		view = new GameView(context, null);
		// createGame gives the view its thread, which invalidateGame reads for the pause state and
		// the handler reads for the score it shows.
		view.createGame();
		handler = new GameHandler(view);
		view.buttonResume = new Button(context);
		view.buttonMenu = new Button(context);
		view.buttonExit = new Button(context);
		view.textLevel = new TextView(context);
		view.textBalls = new TextView(context);
		view.textGoal = new TextView(context);
		view.textLoading = new TextView(context);
		view.textTouched = new TextView(context);
		view.textScore = new TextView(context);
		view.textOrnament = new TextView(context);
		view.textScoreLevel = new TextView(context);
		// As MainActivity lays out the game: all hidden.
		for (View widget : new View[] { view.buttonResume, view.buttonMenu, view.buttonExit,
				view.textLevel, view.textBalls, view.textGoal, view.textLoading, view.textTouched,
				view.textScore, view.textOrnament, view.textScoreLevel }) {
			// Every widget field is filled here because the view has no layout to find them in.
			widget.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Keys and values alternate, so the arguments come in pairs; each goes into the message's data
	 * bundle as a string.
	 */
	private void send(String... keysAndValues) {
		Message message = handler.obtainMessage();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			message.getData().putString(keysAndValues[i], keysAndValues[i + 1]);
		}
		// Called directly, so the change is applied before the next assert, with no looper to run.
		handler.handleMessage(message);
	}

	private static boolean shown(View view) {
		return view.getVisibility() == View.VISIBLE;
	}

	@Test
	public void theScoreIsPaddedToFiveDigits() {
		// Each pair straddles a digit boundary: 9 pads to 00009, 9999 to 09999, and 10000 already
		// fills all five places.
		int[] scores = { 9, 10, 99, 100, 9999, 10000 };
		String[] texts = { "00009", "00010", "00099", "00100", "09999", "10000" };
		for (int i = 0; i < scores.length; i++) {
			view.gameThread.setScore(scores[i]);
			// No score key, so the text shown is the thread's score set just above.
			send("STATE", "STATE_GAMING");
			assertEquals(texts[i], view.textScore.getText().toString());
			send("STATE", "STATE_SCORING", "balls", "5", "goal", "60", "touched", "80");
			// The scoring line wraps the same five digits in a label, three spaces and a trailing
			// space.
			assertEquals("SCORE:   " + texts[i] + " ", view.textScoreLevel.getText().toString());
		}
	}

	@Test
	public void eachStateWritesItsTextsAndShowsItsWidgets() {
		send("STATE", "STATE_LEVELLING", "level", "03", "balls", "30", "goal", "70");
		assertEquals("LEVEL 03 ", view.textLevel.getText().toString());
		assertEquals("BALLS:   30 ", view.textBalls.getText().toString());
		assertEquals("GOAL:   70% ", view.textGoal.getText().toString());
		assertTrue(shown(view.textLevel) && shown(view.textBalls) && shown(view.textGoal));
		assertFalse(shown(view.textLoading) || shown(view.textScore) || shown(view.textTouched));

		send("STATE", "STATE_GAMING", "score", "00100", "ornament", "4");
		assertEquals("00100", view.textScore.getText().toString());
		assertEquals("Touch:4", view.textOrnament.getText().toString());
		assertTrue(shown(view.textScore) && shown(view.textOrnament));
		assertFalse(shown(view.textLevel) || shown(view.textGoal));

		// invalidateGame keeps the buttons up only while the thread's state is 9.
		view.gameThread.state = 9; // as togglePause leaves it before it sends the pause
		send("STATE", "STATE_PAUSED");
		assertTrue(shown(view.buttonResume) && shown(view.buttonMenu) && shown(view.buttonExit));
		assertFalse(shown(view.textScore) || shown(view.textOrnament));
		// A score update sent just before the pause leaves the overlay.
		send("score", "00100");
		// The thread is still in state 9, so the buttons stay.
		assertTrue(shown(view.buttonResume));
		view.gameThread.state = 5;

		send("STATE", "STATE_SCORING", "balls", "30", "goal", "70", "touched", "66");
		// The touched percent passes through as sent, with its label and a percent sign added.
		assertEquals("TOUCHED: 66% ", view.textTouched.getText().toString());
		assertEquals("BALLS:   30 ", view.textBalls.getText().toString());
		assertTrue(shown(view.textBalls) && shown(view.textGoal) && shown(view.textTouched)
				&& shown(view.textScoreLevel));
		assertFalse(shown(view.textScore) || shown(view.textLevel));
	}

	@Test
	public void theScoreStaysHiddenInFreeMode() {
		// Free mode hides the score even for the ordinary gaming state, and the free-mode state
		// shows none of the counters or the loading word.
		view.gameThread.setFreeMode(true);
		send("STATE", "STATE_GAMING");
		assertFalse(shown(view.textScore));
		send("STATE", "STATE_GAMING_FREEMODE");
		assertFalse(shown(view.textScore) || shown(view.textOrnament) || shown(view.textLoading));
	}
}
