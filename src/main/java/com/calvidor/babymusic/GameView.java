package com.calvidor.babymusic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * The surface that GameThread draws on, inflated from layout main. MainActivity fills the widget
 * fields below, and GameHandler shows and hides them through the overlay calls.
 */
public class GameView extends SurfaceView implements SurfaceHolder.Callback {
	GameThread gameThread;
	String scoreText = "";

	Button buttonResume;
	Button buttonMenu;
	Button buttonExit;

	TextView textLevel;
	TextView textBalls;
	TextView textGoal;
	TextView textLoading;
	TextView textTouched;
	TextView textScore;
	TextView textOrnament;
	TextView textScoreLevel;

	private MainActivity mainActivity;

	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without this callback, surfaceCreated and surfaceDestroyed never reach the view and the
		// thread is never started or suspended.
		getHolder().addCallback(this);
		setFocusable(true);
	}

	/**
	 * The thread draws on this view's holder and posts its state messages to a handler on the
	 * main looper, which owns the widgets.
	 */
	final GameThread createGame() {
		gameThread = new GameThread(getHolder(), getContext(), new GameHandler(this));
		return gameThread;
	}

	final void setMainActivity(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// createGame must have run before the first touch or surface callback, because gameThread
		// is read with no null check.
		return gameThread.onTouch(event);
	}

	/**
	 * The first surface starts the thread from the level intro's state 4; a later one wakes the
	 * thread that surfaceDestroyed suspended.
	 */
	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		// Thread.start may run only once, so a recreated surface wakes the existing thread instead
		// of starting it again.
		if (gameThread.getState() == Thread.State.NEW) {
			gameThread.startRunning();
			gameThread.startLevel();
			gameThread.start();
		} else {
			gameThread.wakeGame();
		}
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	// The thread must not draw on a surface that is gone.
	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		gameThread.suspendGame();
	}

	final void pauseGame() {
		setOverlayButtons(View.VISIBLE);
	}

	// Resume relies on this to take the pause overlay away. A score update sent just before a
	// pause must not take it away.
	final void invalidateGame() {
		if (gameThread.state != 9) {
			setOverlayButtons(View.INVISIBLE);
		}
		invalidate();
	}

	final void clearTouchState() {
		textTouched.setVisibility(View.INVISIBLE);
		textScoreLevel.setVisibility(View.INVISIBLE);
	}

	final void resetBackground() {
		textLevel.setVisibility(View.INVISIBLE);
		textBalls.setVisibility(View.INVISIBLE);
		textGoal.setVisibility(View.INVISIBLE);
	}

	final void showLevelInfo() {
		textLevel.setVisibility(View.VISIBLE);
		textBalls.setVisibility(View.VISIBLE);
		textGoal.setVisibility(View.VISIBLE);
		// Texts left over from the previous level's scoring screen are hidden before the next
		// intro.
		clearTouchState();
	}

	// The end-of-level figures replace the running score and ornament count.
	final void showScoreText() {
		textBalls.setVisibility(View.VISIBLE);
		textGoal.setVisibility(View.VISIBLE);
		textTouched.setVisibility(View.VISIBLE);
		textScoreLevel.setVisibility(View.VISIBLE);
		textScore.setVisibility(View.INVISIBLE);
		textOrnament.setVisibility(View.INVISIBLE);
	}

	/**
	 * The three pause buttons always change visibility together.
	 */
	private void setOverlayButtons(int visibility) {
		buttonResume.setVisibility(visibility);
		buttonMenu.setVisibility(visibility);
		buttonExit.setVisibility(visibility);
	}
}
