/*
 * Applies game-state messages to GameView's overlay text views and redraw calls. Each message
 * carries a Bundle whose STATE string selects a block that pauses or redraws the game, resets
 * touch and background, and shows or hides the score, ornament, loading and level texts. Separate
 * score and ornament entries update those texts whatever STATE holds. The blocks are independent
 * if statements, so one message can trigger several of them, and each ends with requestLayout.
 */
package com.calvidor.babymusic;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class GameHandler extends Handler {
	final GameView gameView; // parent

	GameHandler(GameView gameView) {
		this.gameView = gameView;
	}

	@Override
	public final void handleMessage(Message msg) {

		if ((msg.getData().getString("STATE")) == "STATE_PAUSED") {
			gameView.pauseGame();
			gameView.clearTouchState();
			gameView.resetBackground();
			gameView.textScore.setVisibility(View.INVISIBLE);
			gameView.textOrnament.setVisibility(View.INVISIBLE);
			gameView.textLoading.setVisibility(View.INVISIBLE);
			gameView.requestLayout();
		}

		if ((msg.getData().getString("STATE")) == "STATE_GAMING") {
			gameView.invalidateGame();
			gameView.clearTouchState();
			gameView.resetBackground();
			gameView.textLoading.setVisibility(View.INVISIBLE);

			// Pads the score to five digits: 42 falls in the second branch and gives 000 + 42 =
			// 00042, and scores of 10000 or more are shown as they are. A negative score falls in
			// the first branch, so -3 gives 0000-3.
			if (gameView.gameThread.getScore() < 10) {
				gameView.scoreText = "0000" + gameView.gameThread.getScore();
			}
			if (gameView.gameThread.getScore() >= 10
					&& gameView.gameThread.getScore() < 100) {
				gameView.scoreText = "000" + gameView.gameThread.getScore();
			}
			if (gameView.gameThread.getScore() >= 100
					&& gameView.gameThread.getScore() < 1000) {
				gameView.scoreText = "00" + gameView.gameThread.getScore();
			}
			if (gameView.gameThread.getScore() >= 1000
					&& gameView.gameThread.getScore() < 10000) {
				gameView.scoreText = "0" + gameView.gameThread.getScore();
			}
			if (gameView.gameThread.getScore() >= 10000) {
				gameView.scoreText = "" + gameView.gameThread.getScore();
			}

			gameView.textScore.setText(gameView.scoreText);

			// In free mode the score text stays hidden while the ornament text is still shown.
			if (!gameView.gameThread.freeMode) {
				gameView.textScore.setVisibility(View.VISIBLE);
			}
			gameView.textOrnament.setVisibility(View.VISIBLE);

			gameView.requestLayout();

		}

		// Free mode hides both the score and the ornament texts, where the gaming state shows the
		// ornament.
		if ((msg.getData().getString("STATE")) == "STATE_GAMING_FREEMODE") {
			gameView.invalidateGame();
			gameView.clearTouchState();
			gameView.resetBackground();
			gameView.textLoading.setVisibility(View.INVISIBLE);

			gameView.textScore.setVisibility(View.INVISIBLE);
			gameView.textOrnament.setVisibility(View.INVISIBLE);

			gameView.requestLayout();

		}

		// A score entry overrides whatever text a STATE block above just set, and shows both texts
		// even if that block hid them.
		if (msg.getData().getString("score") != null) {
			gameView.textScore.setText(msg.getData().getString("score"));
			gameView.textScore.setVisibility(View.VISIBLE);
			gameView.textOrnament.setVisibility(View.VISIBLE);

			gameView.invalidateGame();
			gameView.requestLayout();
		}

		if (msg.getData().getString("ornament") != null) {
			// Shows the ornament value after a Touch: prefix; this block leaves the score text's
			// visibility as it was.
			gameView.textOrnament.setText("Touch:"
					+ msg.getData().getString("ornament"));
			gameView.textOrnament.setVisibility(View.VISIBLE);

			gameView.invalidateGame();
			gameView.requestLayout();
		}

		// The level screen fills the level, ball and goal texts from the message and calls
		// showLevelInfo, then hides the in-play texts. Unlike the scoring block, it also redraws
		// the game.
		if ((msg.getData().getString("STATE")) == "STATE_LEVELLING") {
			gameView.textLevel.setText("LEVEL " + msg.getData().getString("level") + " ");
			gameView.textBalls.setText("BALLS:   "
					+ msg.getData().getString("balls") + " ");
			gameView.textGoal.setText("GOAL:   " + msg.getData().getString("goal") + "% ");

			gameView.showLevelInfo();
			gameView.invalidateGame();
			gameView.textLoading.setVisibility(View.INVISIBLE);
			gameView.textScore.setVisibility(View.INVISIBLE);
			gameView.textOrnament.setVisibility(View.INVISIBLE);

			gameView.requestLayout();
		}

		// Uses the same five-digit padding as the gaming state, but shows the result in
		// textScoreLevel after a SCORE: prefix, next to the touched percentage.
		if ((msg.getData().getString("STATE")) == "STATE_SCORING") {
			gameView.textBalls.setText("BALLS:   "
					+ msg.getData().getString("balls") + " ");
			gameView.textGoal.setText("GOAL:   " + msg.getData().getString("goal") + "% ");
			gameView.textTouched.setText("TOUCHED: "
					+ msg.getData().getString("touched") + "% ");

			if (gameView.gameThread.getScore() < 10) {
				gameView.scoreText = "0000" + gameView.gameThread.getScore();
			}
			if (gameView.gameThread.getScore() >= 10
					&& gameView.gameThread.getScore() < 100) {
				gameView.scoreText = "000" + gameView.gameThread.getScore();
			}
			if (gameView.gameThread.getScore() >= 100
					&& gameView.gameThread.getScore() < 1000) {
				gameView.scoreText = "00" + gameView.gameThread.getScore();
			}
			if (gameView.gameThread.getScore() >= 1000
					&& gameView.gameThread.getScore() < 10000) {
				gameView.scoreText = "0" + gameView.gameThread.getScore();
			}
			if (gameView.gameThread.getScore() >= 10000) {
				gameView.scoreText = "" + gameView.gameThread.getScore();
			}

			gameView.textScoreLevel.setText("SCORE:   " + gameView.scoreText + " ");

			gameView.showScoreText();
			gameView.requestLayout();
		}

	}

}
