package com.calvidor.babymusic;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part in the tests: starting MainActivity as a launcher does, running the paused main
 * looper, and touching the screen.
 */
final class Host {
	static ActivityController<MainActivity> start() {
		// What a device's decoder would say of each sound: a track a minute long.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	static MainActivity launch() {
		return start().get();
	}

	/** Starts with the promo dialog's five showings already counted, so the splash leads to the menu. */
	static ActivityController<MainActivity> startToMenu() {
		RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE)
				.edit().putInt("promoIndex", 5).commit();
		ActivityController<MainActivity> app = start();
		// 5000 ms of looper time carries the launch past the splash.
		idle(5000);
		return app;
	}

	static MainActivity launchToMenu() {
		return startToMenu().get();
	}

	static void idle(long millis) {
		// Advances the paused looper's clock and runs every message due within that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The game thread runs in real time: lets it run while the main looper delivers its messages. */
	static void waitFor(String what, long seconds, BooleanSupplier condition) throws InterruptedException {
		// Wall-clock time, because the game thread does not follow the looper's fake clock.
		long end = System.currentTimeMillis() + seconds * 1000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(10);
			// The sleep lets the thread advance; idling delivers what it posted.
			idle(10);
		}
	}

	static boolean shown(MainActivity activity, int id) {
		View view = activity.findViewById(id);
		// A view missing from the current layout counts as hidden.
		return view != null && view.getVisibility() == View.VISIBLE;
	}

	static void tap(GameView view, SpriteItem target) {
		tap(view, target.getX() + target.getWidth() / 2, target.getY() + target.getHeight() / 2);
	}

	/** Taps every lit target, as a player would. */
	static void tapLit(GameView view) {
		for (SpriteItem target : view.gameThread.targets) {
			if (target != null && target.isTouched()) {
				tap(view, target);
			}
		}
	}

	static void stopGame(MainActivity activity) {
		GameView view = activity == null ? null : (GameView) activity.findViewById(R.id.game);
		if (view != null && view.gameThread.isAlive()) {
			view.gameThread.stopRunning();
		}
	}

	static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
		view.dispatchTouchEvent(event);
		// The event comes from a pool and is returned to it once dispatched.
		event.recycle();
	}
}
