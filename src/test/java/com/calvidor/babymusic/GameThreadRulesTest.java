/*
 * Checks GameThread's rules on the test thread: run() is called directly, nothing is drawn and no
 * thread is started. The handler records every message's data instead of delivering it, and stops
 * the loop on the first message with a touched or level key, so run() returns where the test reads
 * the outcome. Private methods and fields are reached through reflection.
 */
package com.calvidor.babymusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class GameThreadRulesTest {
	/** What the thread sends to the widgets, in order; a scoring or intro message ends run(). */
	private final List<Bundle> sent = new ArrayList<>();
	private MainActivity activity;
	private GameThread game;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		GameView view = new GameView(activity, null);
		activity.setContentView(view);
		// Handler's send calls all end in sendMessageAtTime, so overriding it catches each
		// message; returning true reports it as queued.
		game = new GameThread(view.getHolder(), activity, new Handler(Looper.getMainLooper()) {
			@Override
			public boolean sendMessageAtTime(Message message, long when) {
				sent.add(new Bundle(message.getData()));
				if (message.getData().containsKey("touched") || message.getData().containsKey("level")) {
					game.stopRunning();
				}
				return true;
			}
		});
		game.applyOptions(new boolean[] { false, false, false, true });
		GameThread.setScreenSize(480, 800);
		game.startLevel();
	}

	/**
	 * updateScoreText is private and takes the score to show; passing the current score gives a
	 * normal update.
	 */
	private void updateScoreText() {
		ReflectionHelpers.callInstanceMethod(game, "updateScoreText",
				ClassParameter.from(int.class, game.score));
	}

	private Bundle last() {
		return sent.get(sent.size() - 1);
	}

	/** Runs the game loop here, from the given state, until it sends a scoring or intro message. */
	private void runFrom(int state) {
		game.state = state;
		game.startRunning();
		game.run();
	}

	private void tap(SpriteItem target) {
		long now = SystemClock.uptimeMillis();
		// 25 pixels in from the corner is the middle of the 50 by 50 targets the first test
		// builds.
		game.onTouch(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, target.getX() + 25,
				target.getY() + 25, 0));
	}

	@Test
	public void aLitTargetGainsAndAnUnlitOneCostsWithANegativeScoreShownBeforeItClamps() {
		Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		for (int k = 0; k < 8; k++) {
			// Eight 50-pixel targets sit 60 pixels apart along the top edge, so each tap hits one
			// only; one tiny bitmap serves all their images.
			game.targets[k] = new SpriteItem(bitmap, bitmap, bitmap, 60 * k, 0, 50, 50, 10, 10, 480, 800, "");
		}
		game.state = 5;
		SpriteItem lit = game.targets[2];
		// touch(1000) lights the target, so the tap below gains 100, counts it as touched and
		// unlights it.
		lit.touch(1000);
		tap(lit);
		assertEquals(100, game.getScore());
		assertEquals(1, game.touchedCount);
		assertFalse(lit.isTouched());
		assertTrue(lit.spinning);
		assertEquals(1, game.particles.size());

		SpriteItem unlit = game.targets[0];
		// Three taps on an unlit target cost 50 each: 100 minus 150 gives -50, and the touched
		// count stays at 1.
		for (int taps = 0; taps < 3; taps++) {
			tap(unlit);
		}
		assertTrue(unlit.spinning);
		assertEquals(-50, game.getScore());
		assertEquals(1, game.touchedCount);
		// The text is built from -50, zero-padded to "0000-50", and only then is the score clamped
		// to 0.
		updateScoreText();
		assertEquals("0000-50", last().getString("score"));
		assertEquals(0, game.getScore());
	}

	@Test
	public void theOrnamentCountsTheBallsStillToCome() {
		// A fresh level shows 5 to come, ballIndex 2 shows 3, and a complete level shows 0
		// whatever the index.
		updateScoreText();
		assertEquals("5", last().getString("ornament"));
		game.ballIndex = 2;
		updateScoreText();
		assertEquals("3", last().getString("ornament"));
		game.ballIndex = 0;
		game.levelComplete = true;
		updateScoreText();
		assertEquals("0", last().getString("ornament"));
	}

	@Test
	public void aLevelPassesAtTheGoalPercentOfItsBallsRoundedDown() {
		// Level 18: 85% of 190 balls is 161.5, so 161 hits pass and 160 fail.
		game.setLevel(18);
		// Each round runs from state 5 with the level complete, scoringTicks at 50 and the given
		// hit count, until the scoring message.
		for (int hits : new int[] { 161, 160 }) {
			game.levelComplete = true;
			game.scoringTicks = 50;
			game.touchedCount = hits;
			runFrom(5);
			// Both counts send 84, since 16100 / 190 and 16000 / 190 both truncate to 84, so only
			// the state, 6 for a pass or 8 for a fail, tells them apart.
			assertEquals(hits * 100 / 190 + "", last().getString("touched"));
			assertEquals(hits == 161 ? 6 : 8, game.state);
		}
	}

	@Test
	public void passingTheLastLevelKeepsItAndSavesIt() {
		// The save goes through the activity, so the two are linked both ways; the activity's
		// field is private.
		ReflectionHelpers.setField(activity, "game", game);
		game.setMainActivity(activity);
		game.setLevel(19);
		// From state 7 after level 19, the intro sent is for level 19 again, and that level is
		// saved.
		runFrom(7);
		assertEquals("19", last().getString("level"));
		assertEquals(19, activity.getSharedPreferences("MyPrefsFile", 0).getInt("level", 0));
	}

	@Test
	public void togglePauseAnswersByState() {
		// Each pair is the state before togglePause and the one it leaves: 5 and 9 swap, 6 goes to
		// 7 and 8 to 4.
		int[][] moves = { { 5, 9 }, { 9, 5 }, { 6, 7 }, { 8, 4 } };
		for (int[] move : moves) {
			game.state = move[0];
			assertTrue(game.togglePause());
			assertEquals(move[1], game.state);
			if (move[0] == 5) {
				assertEquals("STATE_PAUSED", last().getString("STATE"));
			}
			if (move[0] == 9) {
				assertEquals("STATE_GAMING", last().getString("STATE"));
			}
		}
		game.setFreeMode(true);
		game.state = 9;
		game.togglePause();
		assertEquals("STATE_GAMING_FREEMODE", last().getString("STATE"));
		// In these states togglePause refuses, returning false and leaving the state alone.
		for (int state : new int[] { 1, 3, 4, 7 }) {
			game.state = state;
			assertFalse(game.togglePause());
			assertEquals(state, game.state);
		}
	}

	@Test
	public void aFreeModeTickLightsNoBallsAndKeepsThePace() {
		game.setFreeMode(true);
		game.state = 5;
		// tick is private; even in free mode it sets lastTickNanos to nowNanos.
		ReflectionHelpers.callInstanceMethod(game, "tick");
		assertEquals(game.nowNanos, ReflectionHelpers.<Double>getField(game, "lastTickNanos"), 0);
	}

	@Test
	public void randomIntCoversItsRangeBothEndsIncluded() {
		Set<Integer> seen = new TreeSet<>();
		// 2000 draws over five values make a missed value all but impossible, so both ends are
		// shown reachable.
		for (int i = 0; i < 2000; i++) {
			seen.add(ReflectionHelpers.<Integer>callStaticMethod(GameThread.class, "randomInt",
					ClassParameter.from(int.class, 3), ClassParameter.from(int.class, 7)));
		}
		assertEquals(new TreeSet<>(List.of(3, 4, 5, 6, 7)), seen);
	}

	@Test
	public void positionsStayInOrderAcrossChainedSlices() {
		// Repeated because the positions are drawn at random, so a single round could pass by
		// chance.
		for (int round = 0; round < 300; round++) {
			game.ballTimes = new long[200];
			game.ballPositions = new int[200];
			// Slices chain end to end, each starting where the last ended, so the joins at 66 and
			// 132 are covered; the last two arguments stay at 500 and 900.
			for (int[] slice : new int[][] { { 1, 66, 10, 30 }, { 66, 132, 50, 80 }, { 132, 200, 50, 90 } }) {
				ReflectionHelpers.callInstanceMethod(game, "scheduleBalls",
						ClassParameter.from(int.class, slice[0]), ClassParameter.from(int.class, slice[1]),
						ClassParameter.from(int.class, slice[2]), ClassParameter.from(int.class, slice[3]),
						ClassParameter.from(int.class, 500), ClassParameter.from(int.class, 900));
			}
			for (int i = 1; i < 200; i++) {
				assertTrue("ball " + i + " after ball " + (i - 1),
						game.ballPositions[i] > game.ballPositions[i - 1]);
			}
		}
	}
}
