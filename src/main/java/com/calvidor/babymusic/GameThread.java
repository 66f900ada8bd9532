/*
 * Runs the game loop of a tap-the-lit-target music game on its own thread, drawing each frame to a
 * SurfaceHolder canvas while holding the holder's lock. One int field, state, drives the flow: 4
 * shows a level intro and builds a random schedule, and 5 is play, where one of eight SpriteItem
 * targets lights each time the tick count reaches a scheduled position. After scoring the loop
 * moves to 6 (passed) or 8 (failed); 7 advances the level and 9 is paused. onTouch and
 * togglePause, called by other code, change state and score, while the loop reports progress by
 * posting Bundles with a "STATE" key and score, level and count strings to the Handler given at
 * construction. Before start, the caller sets screen size, level, MainActivity and options, then
 * calls startLevel and startRunning.
 */
package com.calvidor.babymusic;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * Extends Thread; run loops only while running is true, so startRunning must come before start or
 * the thread exits at once.
 */
final class GameThread extends Thread {
	/**
	 * Idle and pressed images for each of the eight targets, decoded on the first frame of run and
	 * freed by recycleBitmaps.
	 */
	private Bitmap oneBitmap, twoBitmap, threeBitmap, fourBitmap, fiveBitmap,
	sixBitmap, sevenBitmap, eightBitmap, onePressedBitmap,
	twoPressedBitmap, threePressedBitmap, fourPressedBitmap,
	fivePressedBitmap, sixPressedBitmap, sevenPressedBitmap,
	eightPressedBitmap;

	/**
	 * Third image per target, handed to each SpriteItem with the idle and pressed images.
	 */
	private Bitmap oneTargetBitmap, twoTargetBitmap, threeTargetBitmap,
	fourTargetBitmap, fiveTargetBitmap, sixTargetBitmap,
	sevenTargetBitmap, eightTargetBitmap;

	/**
	 * Starts as the splash scaled to the canvas; each level intro recycles it and replaces it with
	 * the gameplay background scaled to screenWidth by screenHeight.
	 */
	private Bitmap backgroundBitmap;
	private Bitmap menuBitmap, splashBitmap;

	/**
	 * Set through setScreenSize; the targets are built with these values on the first frame, so
	 * they must be set before the loop starts.
	 */
	static int screenWidth, screenHeight;

	public MainActivity mainActivity;
	public GameView gameView;

	/**
	 * Reused by the game thread for every post to the handler; each post gets a new Bundle,
	 * because a Message can be sent only once.
	 */
	public Message message;
	public Bundle bundle = new Bundle();
	private Handler handler;
	public Rect hitRect;

	/**
	 * Maps playSound keys to SoundPool ids: 0 to 7 are the notes of the targets with the same
	 * index, 15 is the miss sound and 20 is also loaded. Filled only when soundEnabled is true on
	 * the first frame.
	 */
	private HashMap<Integer, Integer> soundIds;
	SoundPool soundPool;
	MediaPlayer music;

	private Context context;
	/**
	 * Time of the current tick and the milliseconds since the previous one, used by tick to pace
	 * itself.
	 */
	double nowNanos, elapsedMillis;
	/**
	 * Time of the previous tick; startLevel sets it 5000 ns before now so the first tick sees a
	 * positive gap.
	 */
	private double lastTickNanos;
	public boolean autoAdvance = true;
	/**
	 * Flow of the game: 3 goes to 4 on a touch, 4 is the level intro, 5 play, 6 passed, 7 advance,
	 * 8 failed, 9 paused.
	 */
	int state = 1;

	/**
	 * Indexed by level, so level must stay in 0 to 19; initLevelTables fills both, with ball
	 * counts in the first and pass percentages in the second.
	 */
	public int[] ballsPerLevel = new int[20];
	public int[] goalPerLevel = new int[20];
	public int level, pendingTicks = 0;
	/**
	 * tickCounter counts ticks during play and is compared with ballPositions; states 6 and 8
	 * reset it. score carries over from level to level.
	 */
	int stepCounter = 0, score = 0, tickCounter = 0;

	/**
	 * Explosions added on hits, updated in tick, drawn each play frame and dropped once finished.
	 */
	public ArrayList<Explosion> particles = new ArrayList<>();
	/**
	 * Score padded with zeros to five digits, sent under the "score" key.
	 */
	String scoreText = "";
	/**
	 * Index k holds sprite k+1, and k is also the sound key played when that target is hit.
	 */
	public SpriteItem[] targets = new SpriteItem[8];
	/**
	 * Scratch reference reused by several loops; it holds no meaning between calls.
	 */
	public SpriteItem currentTarget = null;

	public boolean touchDown = false;

	public float touchX = 0.0F, touchY = 0.0F;
	public float lastTouchX = 0.0F, lastTouchY = 0.0F;
	public float dragStartX = 0.0F, dragStartY = 0.0F;
	public float dragOffsetX = 0.0F, dragOffsetY = 0.0F;

	boolean hasFocus = false, wasPaused = false, wasFreeMode = false,
			gameOver = false, levelScored = false;

	double lastTouchTime = 0, touchStartTime = 0;
	public Matrix transform = new Matrix();

	public boolean quitting = false, soundEnabled = true, musicEnabled = true,
			vibrateEnabled = true, freeMode = false;

	private Random random = new Random();
	private Vibrator vibrator;

	/**
	 * needsInit stays true until the first frame has loaded assets. levelStarting gates the
	 * one-time intro work of state 4. gameStartPending lets one STATE_GAMING message go out per
	 * entry into play and is re-armed in states 6 and 8.
	 */
	private boolean needsInit = true, levelStarting = true,
			gameStartPending = true, paused = true;

	/**
	 * True after a down event in any state but play, false after any other action.
	 */
	boolean pressedState = false;

	/**
	 * Minimum gap between ticks; tick sleeps off the rest when a frame comes sooner.
	 */
	private int frameDelayMillis = 15;
	private boolean running = false;

	private SurfaceHolder surfaceHolder;

	/**
	 * Set by tick once the last scheduled ball lights; run then counts scoringTicks and scores the
	 * level. States 6 and 8 clear it.
	 */
	public boolean levelComplete = false;
	public String lastBallText = "", lastSoundText = "";

	/**
	 * Per ball, ballTimes holds the value passed to SpriteItem.touch when it lights, and
	 * ballPositions the tick count at which it lights. Both are sized to ballsPerLevel[level] when
	 * play starts.
	 */
	public long[] ballTimes;
	public int[] ballPositions;
	public static int staticCountA = 0, staticCountB = 0;

	/**
	 * Next ball to light; set back to 0 once the last ball of the level has lit.
	 */
	public int ballIndex;
	/**
	 * touchedCount counts hits on lit targets this level; scoringTicks counts frames since
	 * levelComplete.
	 */
	public int touchedCount;
	public int scoringTicks;

	public static Explosion currentExplosion = new Explosion();
	/**
	 * Guards suspended; run waits on it after each posted frame while suspended is true.
	 */
	private Object suspendLock = new Object();
	private boolean suspended;
	public int unusedCounter = 0;

	/**
	 * Frames spent in the level intro; play starts once it passes 65.
	 */
	private long frameCounter;

	/**
	 * Fills ballTimes and ballPositions for indices startIndex up to but not including endIndex.
	 * Each position is the previous one plus a random gap in [minPos, maxPos], so positions rise
	 * as long as minPos is at least 1. Level 1 has 10 balls and calls this for [1,5) with gaps 125
	 * to 150, then [5,10) with gaps 55 to 100. Ball 0 lands at tick 50 to 75, so ball 1 lands
	 * between 175 and 225.
	 */
	private void scheduleBalls(int startIndex, int endIndex, int minPos,
			int maxPos, int minTime, int maxTime) {
		// Both values are drawn on every call, but only the first slice stores them.
		int currentPos = randomInt(50, 75);
		int initialTime = randomInt(1000, 1300);

		// Only the first slice (from index 1) places ball 0, so a later slice cannot move it past
		// ball 1, which would never light.
		if (startIndex == 1) {
			this.ballTimes[0] = initialTime;
			this.ballPositions[0] = currentPos;
		}

		for (int i = startIndex; i < endIndex; i++) {
			this.ballTimes[i] = randomInt(minTime, maxTime);

			if (i == 1) {
				this.ballPositions[i] = this.ballPositions[0] + randomInt(minPos, maxPos);
			} else {
				this.ballPositions[i] = this.ballPositions[i - 1] + randomInt(minPos, maxPos);
			}
		}
	}

	/**
	 * Before drawing, each target whose lit time has run out (now past touchStartTime + touchTime
	 * in wall-clock milliseconds) is set back to unlit. Unlit targets hold 0 and 0, so the check
	 * also passes for them and leaves them unlit.
	 */
	private void drawTargets(Canvas canvas) {
		for (int i = 0; i < this.targets.length; i++) {
			this.currentTarget = this.targets[i];

			if (System.currentTimeMillis() > this.currentTarget.touchStartTime + this.currentTarget.touchTime) {
				this.currentTarget.touchTime = 0L;
				this.currentTarget.touchStartTime = 0L;
				this.currentTarget.touched = false;
			}
			this.currentTarget.draw(canvas);
		}
	}

	/**
	 * Field initializers run before this body, so vibrateEnabled is still true here and the
	 * vibrator is always fetched, whatever options are applied later.
	 */
	public GameThread(SurfaceHolder surfaceHolder, Context context,
			Handler handler) {
		this.surfaceHolder = surfaceHolder;
		this.context = context;
		this.mainActivity = null;
		this.gameView = null;
		this.handler = handler;
		if (this.vibrateEnabled) {
			this.vibrator = ((Vibrator) context
					.getSystemService(Context.VIBRATOR_SERVICE));
		}
	}

	/**
	 * Static, so it is shared by every GameThread.
	 */
	public static void setScreenSize(int width, int height) {
		screenWidth = width;
		screenHeight = height;
	}

	/**
	 * Frees every target bitmap and the sound pool. The bitmaps are assigned only on the first
	 * frame, so this needs that frame to have run, and the loop must have stopped drawing before
	 * this call.
	 */
	public final void recycleBitmaps() {
		oneBitmap.recycle();
		onePressedBitmap.recycle();
		twoBitmap.recycle();
		twoPressedBitmap.recycle();
		threeBitmap.recycle();
		threePressedBitmap.recycle();
		fourBitmap.recycle();
		fourPressedBitmap.recycle();
		fiveBitmap.recycle();
		fivePressedBitmap.recycle();
		sixBitmap.recycle();
		sixPressedBitmap.recycle();
		sevenBitmap.recycle();
		sevenPressedBitmap.recycle();
		eightBitmap.recycle();
		eightPressedBitmap.recycle();
		oneTargetBitmap.recycle();
		twoTargetBitmap.recycle();
		threeTargetBitmap.recycle();
		fourTargetBitmap.recycle();
		fiveTargetBitmap.recycle();
		sixTargetBitmap.recycle();
		sevenTargetBitmap.recycle();
		eightTargetBitmap.recycle();
		if (this.soundPool != null) {
			this.soundPool.release();
		}
		System.gc();
	}

	/**
	 * Inclusive at both ends: Math.random is in [0,1), times (max - min + 1) and truncated. For
	 * example randomInt(0, 7) gives 0 to 7 and randomInt(50, 75) gives 50 to 75.
	 */
	private static int randomInt(int min, int max) {
		return (int) (min + Math.random() * (max - min + 1));
	}

	/**
	 * Skips null slots and explosions that are not active.
	 */
	private void drawParticles(Canvas canvas) {
		if (!this.particles.isEmpty())
			for (int i = 0; i < this.particles.size(); i++) {
				if (((currentExplosion = this.particles.get(i)) == null)
						|| (!currentExplosion.isActive()))
					continue;
				currentExplosion.draw(canvas);
			}
	}

	public final void setLevel(int level) {
		this.level = level;
	}

	public final void setGameView(GameView gameView) {
		this.gameView = gameView;
	}

	public final void setMainActivity(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	public final void setFreeMode(boolean freeMode) {
		this.freeMode = freeMode;
	}

	/**
	 * Order is sound, music, vibrate, so the array needs at least three elements. The sound pool
	 * and vibrator are set up elsewhere from their own checks.
	 */
	public final void applyOptions(boolean[] options) {
		this.soundEnabled = options[0];
		this.musicEnabled = options[1];
		this.vibrateEnabled = options[2];
	}

	/**
	 * Does nothing in free mode. Otherwise it pads the score to five digits (250 gives "00250")
	 * and posts it with "ornament", the balls still to light. Before the first ball that is the
	 * full count, after k balls it is count minus k, and once the level is complete it is "0". On
	 * level 0, after two balls, "ornament" is "3".
	 */
	private void updateScoreText(int score) {
		if (!this.freeMode) {
			if (score < 10) {
				this.scoreText = ("0000" + this.score);
			}
			if ((this.score >= 10) && (this.score < 100)) {
				this.scoreText = ("000" + this.score);
			}
			if ((this.score >= 100) && (this.score < 1000)) {
				this.scoreText = ("00" + this.score);
			}
			if ((this.score >= 1000) && (this.score < 10000)) {
				this.scoreText = ("0" + this.score);
			}
			if (this.score >= 10000) {
				this.scoreText = ("" + this.score);
			}
			// The clamp comes after the text is built, so a negative score is shown as it was and
			// reads 0 only from the next call.
			if (this.score < 0) {
				this.score = 0;
			}
			// tick calls this once per tick during play, so the handler gets one score message per
			// tick.
			this.message = this.handler.obtainMessage();

			this.bundle = new Bundle();

			this.bundle.putString("score", this.scoreText);
			if ((this.ballIndex == 0) && (this.levelComplete)) {
				this.bundle.putString("ornament", "0");
			}
			if ((this.ballIndex == 0) && (!this.levelComplete)) {
				this.bundle.putString("ornament", ""
						+ this.ballsPerLevel[this.level]);
			}
			if (this.ballIndex != 0) {
				this.bundle.putString("ornament", ""
						+ (this.ballsPerLevel[this.level] - this.ballIndex));
			}
			this.message.setData(this.bundle);
			this.handler.sendMessage(this.message);
		}
	}

	/**
	 * Volume is the music stream's current level over its maximum, for example 6 of 15 gives 0.4,
	 * applied to both channels with priority 1, no loop and normal rate. The key must have an
	 * entry in soundIds.
	 */
	private void playSound(int soundKey) {
		if (this.soundEnabled) {
			AudioManager audioManager = (AudioManager) this.context
					.getSystemService(Context.AUDIO_SERVICE);
			float volume = (float) audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC)
					/ audioManager
							.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			this.soundPool.play(this.soundIds.get(soundKey), volume, volume, 1, 0, 1.0F);
		}
	}

	private boolean isMusicPlaying() {
		return (this.music != null) && (this.music.isPlaying());
	}

	/**
	 * Walks backwards, so removing slot i shifts only slots already seen.
	 */
	private void removeFinishedParticles() {
		if (!this.particles.isEmpty())
			for (int i = this.particles.size() - 1; i >= 0; i--)
				if (this.particles.get(i) != null) {
					currentExplosion = this.particles.get(i);
					if (currentExplosion.isFinished())
						this.particles.remove(i);
				}
	}

	/**
	 * Walks backwards, so one pass removes every explosion.
	 */
	private void clearParticles() {
		if (!this.particles.isEmpty())
			for (int i = this.particles.size() - 1; i >= 0; i--)
				if (this.particles.get(i) != null) {
					currentExplosion = this.particles.get(i);
					this.particles.remove(i);
				}
	}

	/**
	 * Builds the sprite's bounds in whole pixels and tests the touch point. Rect.contains takes
	 * the left and top edges as inside and the right and bottom edges as outside, so a sprite at x
	 * 100 with width 50 catches 100 to 149.
	 */
	private boolean hitsTarget(MotionEvent event,
			SpriteItem targetSprite) {
		int left = (int) targetSprite.getX();
		int top = (int) targetSprite.getY();
		int right = (int) targetSprite.getWidth() + left;
		int bottom = (int) targetSprite.getHeight() + top;
		this.hitRect = new Rect(left, top, right, bottom);
		return this.hitRect.contains((int) event.getX(),
				(int) event.getY());
	}

	/**
	 * Paces itself to at least frameDelayMillis between ticks, then in play lights the next
	 * scheduled ball, updates explosions and sends the score. If lastTickNanos is ahead of the
	 * current time, the whole tick is skipped.
	 */
	private void tick() throws InterruptedException {
		int i = 0;

		this.nowNanos = System.nanoTime();
		if (!(this.lastTickNanos > this.nowNanos)) {
			elapsedMillis = this.nowNanos - this.lastTickNanos;
			// Nanoseconds to milliseconds: a gap of 9,300,000 ns becomes 9.3 ms, so with a 15 ms
			// delay the sleep is 5 ms once the remaining 5.7 is truncated.
			elapsedMillis /= Math.pow(10.0D, 6.0D);
			if (elapsedMillis < this.frameDelayMillis) {
				// The sleep runs inside run's hold on the surface holder lock, so other code that
				// syncs on the holder, such as startLevel, waits until it ends.
				synchronized (this) {
					Thread.sleep((long) (this.frameDelayMillis - elapsedMillis));
				}
			} else {
				Thread.yield();
			}
			switch (this.state) {

			case 5:
				tickCounter++;

				// A ball lights when the tick count equals its scheduled position exactly.
				// Positions must therefore be strictly increasing, or a ball whose position is
				// already behind the count never lights and the level never completes. Free mode
				// has no schedule.
				if(!freeMode && tickCounter == ballPositions[ballIndex]){
					boolean picking = true;

					// pick a random target that is not already lit
					while (picking){
						int k = randomInt(0, targets.length - 1);
						currentTarget = targets[k];
						if(!currentTarget.isTouched()){
							currentTarget.touch(ballTimes[ballIndex]); 
							if(vibrateEnabled){
								// vibrator is fetched in the constructor, whatever vibrateEnabled
								// is now.
								vibrator.vibrate(50);
							}
							picking = false;
						}
					}
					ballIndex++;
					// Once the last ball lights, run starts counting toward scoring; ballIndex
					// goes back to 0 so "ornament" reads "0".
					if(ballIndex >= ballsPerLevel[level]){
						levelComplete = true;
						ballIndex = 0;
					}
				}
				// Only active explosions advance; finished ones are removed by run after drawing.
				for (i = 0; i < this.particles.size(); i++) {
					if((currentExplosion = particles.get(i)) == null)
						continue;
					if(!currentExplosion.isActive())
						continue;
					currentExplosion.update();
				}
				updateScoreText(this.score);
				break;
			default:
				break;
			}

			// nowNanos was read before the sleep, so the next gap includes this tick's sleep.
			this.lastTickNanos = this.nowNanos;
		}
	}

	/**
	 * Ball counts and pass percentages per level. For example level 3 has 30 balls at 70%, so 21
	 * hits pass it.
	 */
	private void initLevelTables() {
		ballsPerLevel[0] = 5;
		ballsPerLevel[1] = 10;
		ballsPerLevel[2] = 20;
		ballsPerLevel[3] = 30;
		ballsPerLevel[4] = 40;
		ballsPerLevel[5] = 50;
		ballsPerLevel[6] = 60;
		ballsPerLevel[7] = 70;
		ballsPerLevel[8] = 80;
		ballsPerLevel[9] = 100;
		ballsPerLevel[10] = 110;
		ballsPerLevel[11] = 120;
		ballsPerLevel[12] = 130;
		ballsPerLevel[13] = 140;
		ballsPerLevel[14] = 150;
		ballsPerLevel[15] = 160;
		ballsPerLevel[16] = 170;
		ballsPerLevel[17] = 180;
		ballsPerLevel[18] = 190;
		ballsPerLevel[19] = 200;
		goalPerLevel[0] = 60;
		goalPerLevel[1] = 60;
		goalPerLevel[2] = 60;
		goalPerLevel[3] = 70;
		goalPerLevel[4] = 70;
		goalPerLevel[5] = 70;
		goalPerLevel[6] = 75;
		goalPerLevel[7] = 75;
		goalPerLevel[8] = 75;
		goalPerLevel[9] = 75;
		goalPerLevel[10] = 80;
		goalPerLevel[11] = 80;
		goalPerLevel[12] = 80;
		goalPerLevel[13] = 80;
		goalPerLevel[14] = 80;
		goalPerLevel[15] = 80;
		goalPerLevel[16] = 80;
		goalPerLevel[17] = 85;
		goalPerLevel[18] = 85;
		goalPerLevel[19] = 85;
	}

	/**
	 * Applies one touch according to the current state and always reports it handled. In play a
	 * lit target under the finger scores 100, counts a hit, goes unlit, spins, bursts and plays
	 * its note, while an unlit one spins, costs 50 and plays the miss sound. Every target under
	 * the finger is checked, so overlapping sprites can score more than once.
	 */
	public final boolean onTouch(MotionEvent event) {
		synchronized (event) {
			int k;
			switch (this.state) {
			default:
				break;
			// Only a down event moves on, into the intro with levelStarting set so run does the
			// intro work.
			case 3:
				if (event.getAction() != MotionEvent.ACTION_DOWN)
					break;
				this.state = 5;
				this.levelStarting = true;
				this.state = 4;
				break;
			case 5:
				if (!freeMode) {
					if ((event.getAction() == MotionEvent.ACTION_DOWN)
							&& (this.state == 5)) {
						this.touchDown = true;
						this.touchX = event.getX();
						this.touchY = event.getY();
						for (k = 0; k < this.targets.length; k++) {
							this.currentTarget = this.targets[k];
							if (this.hitsTarget(event,
									this.currentTarget)) {
								if (this.currentTarget.isTouched()) {
									this.score += 100;
									this.touchedCount++;
									this.currentTarget.touched = false;
									this.currentTarget.touchTime = 0L;
									this.currentTarget.touchStartTime = 0L;
									this.currentTarget.startSpin();
									this.particles
											.add(new Explosion(
													(int) this.currentTarget.centerX,
													(int) this.currentTarget.centerY,
													Color.WHITE));
									playSound(k);
								} else {
									this.currentTarget.startSpin();
									this.score -= 50;
									playSound(15);
								}
							}
						}

					}
				} else if (freeMode) {
					// Free mode keeps no score: the first target under the finger spins and plays
					// its note, and the early return skips the pressedState update below.
					if ((event.getAction() == MotionEvent.ACTION_DOWN)
							&& (this.state == 5)) {
						this.touchDown = true;
						this.touchX = event.getX();
						this.touchY = event.getY();
						for (k = 0; k < this.targets.length; k++) {
							this.currentTarget = this.targets[k];
							if (this.hitsTarget(event,
									this.currentTarget)) {
								this.currentTarget.startSpin();
								playSound(k);
								return true;
							}
						}
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					this.touchDown = false;
				}
				break;

			// A touch on the passed screen goes to 7, where run advances the level.
			case 6:
				if (event.getAction() != MotionEvent.ACTION_DOWN)
					break;
				if ((this.musicEnabled) && (this.music != null)) {
					this.music.stop();
				}
				this.state = 7;
				break;
			// A touch on the failed screen goes back to the intro for the same level, since level
			// is not changed.
			case 8:
				if (event.getAction() != MotionEvent.ACTION_DOWN)
					break;
				if ((this.musicEnabled) && (this.music != null)) {
					this.music.stop();
				}
				this.state = 4;
				break;
			}
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (this.state != 5) {
					this.pressedState = true;
				}
			} else {
				this.pressedState = false;
			}
		}
		return true;
	}

	public final int getLevel() {
		return this.level;
	}

	public final void setScore(int score) {
		this.score = score;
	}

	public final int getScore() {
		return this.score;
	}

	/**
	 * Runs under the holder lock so it cannot interleave with a frame. It puts the loop into the
	 * intro and refills the level tables.
	 */
	public final void startLevel() {
		synchronized (this.surfaceHolder) {
			this.lastTickNanos = System.nanoTime() - 5000L;
			this.state = 4;
			initLevelTables();
		}
	}

	/**
	 * Saves progress, stops and joins the loop, then finishes the activity. Joining from the game
	 * thread itself would wait forever, so this must be called from another thread.
	 */
	public final void exitGame() {
		this.quitting = true;
		this.mainActivity.saveProgress();
		stopRunning();
		this.mainActivity.finish();
	}

	/**
	 * Restarts music that is not playing, then goes back to play.
	 */
	public final void resumeGame() {
		if ((this.musicEnabled) && (this.music != null)
				&& (!this.music.isPlaying())) {
			this.music.start();
		}
		this.paused = false;
		this.state = 5;
	}

	/**
	 * Play goes to pause and pause goes back to play, each posting the new state. On the passed or
	 * failed screen it acts like a touch. In any other state it returns false and leaves the rest
	 * to the caller.
	 */
	public final boolean togglePause() {
		boolean handled = true;
		// Called on the main thread: its own message and bundle, as the game thread fills the
		// shared ones meanwhile and a message can be sent only once.
		Message message = this.handler.obtainMessage();
		Bundle bundle = new Bundle();
		if (this.state == 5) {
			if ((this.musicEnabled) && (this.music != null)
					&& (this.music.isPlaying())) {
				this.music.pause();
			}
			this.paused = true;
			this.state = 9;
			bundle.putString("STATE", "STATE_PAUSED");
			message.setData(bundle);
			this.handler.sendMessage(message);
		} else if (this.state == 9) {
			resumeGame();
			if (!freeMode) {
				bundle.putString("STATE", "STATE_GAMING");
			} else {
				bundle.putString("STATE", "STATE_GAMING_FREEMODE");
			}
			message.setData(bundle);
			this.handler.sendMessage(message);
		} else if (this.state == 6) {
			if ((this.musicEnabled) && (this.music != null)) {
				this.music.stop();
			}
			this.state = 7;
		} else if (this.state == 8) {
			if ((this.musicEnabled) && (this.music != null)) {
				this.music.stop();
			}
			this.state = 4;
		} else {
			handled = false;
		}
		return handled;
	}

	/**
	 * Takes effect after the current frame is posted, since run checks the flag only then.
	 */
	public final void suspendGame() {
		synchronized (this.suspendLock) {
			this.suspended = true;
		}
	}

	/**
	 * notifyAll wakes run, which is waiting on suspendLock.
	 */
	public final void wakeGame() {
		synchronized (this.suspendLock) {
			this.suspended = false;
			this.suspendLock.notifyAll();
		}
	}

	public final void startRunning() {
		this.running = true;
	}

	/**
	 * Music is stopped and released only when musicEnabled is true. Clearing running lets the loop
	 * end after its current frame, and join waits for that; an interrupt only retries. If the loop
	 * is suspended, join returns only after wakeGame.
	 */
	public final void stopRunning() {
		boolean retry = true;
		while (retry) {
			try {
				if (this.musicEnabled && this.music != null) {
					this.music.stop();
					this.music.release();
					this.music = null;
				}
				this.running = false;
				join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}
	}

	@Override
	public final void run() {
		// Each pass locks the canvas, updates and draws under the holder lock, posts the canvas in
		// finally, then waits while suspended.
		while (this.running) {
			Canvas canvas = null;
			try {
				canvas = this.surfaceHolder.lockCanvas(null);
				synchronized (this.surfaceHolder) {
					// Assets load once, on the first frame. The splash is scaled to the canvas, so
					// canvas must not be null here.
					if (this.needsInit) {
						Resources resources = context.getResources();

						// Full 32-bit color with dithering for every decoded image.
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inPreferredConfig = Bitmap.Config.ARGB_8888;
						options.inDither = true;

						// Init buttons and target images
						this.splashBitmap = BitmapFactory
								.decodeResource(resources,
										R.drawable.splash, options);
						// Replaced on the first intro by the gameplay background, after this
						// splash is scaled to the canvas at the end of the init block.
						this.backgroundBitmap = splashBitmap;
							this.menuBitmap = BitmapFactory.decodeResource(
									resources, R.drawable.menu, options);
							this.oneBitmap = BitmapFactory.decodeResource(
									resources, R.drawable.one, options);
							this.onePressedBitmap = BitmapFactory
									.decodeResource(resources,
											R.drawable.onetouched, options);
							this.twoBitmap = BitmapFactory.decodeResource(
									resources, R.drawable.two, options);
							this.twoPressedBitmap = BitmapFactory
									.decodeResource(resources,
											R.drawable.twotouched, options);
							this.threeBitmap = BitmapFactory.decodeResource(
									resources, R.drawable.three, options);
							this.threePressedBitmap = BitmapFactory
									.decodeResource(resources,
											R.drawable.threetouched, options);
							this.fourBitmap = BitmapFactory.decodeResource(
									resources, R.drawable.four, options);
							this.fourPressedBitmap = BitmapFactory
									.decodeResource(resources,
											R.drawable.fourtouched, options);
							this.fiveBitmap = BitmapFactory.decodeResource(
									resources, R.drawable.five, options);
							this.fivePressedBitmap = BitmapFactory
									.decodeResource(resources,
											R.drawable.fivetouched, options);
							this.sixBitmap = BitmapFactory.decodeResource(
									resources, R.drawable.six, options);
							this.sixPressedBitmap = BitmapFactory
									.decodeResource(resources,
											R.drawable.sixtouched, options);
							this.sevenBitmap = BitmapFactory.decodeResource(
									resources, R.drawable.seven, options);
							this.sevenPressedBitmap = BitmapFactory
									.decodeResource(resources,
											R.drawable.seventouched, options);
							this.eightBitmap = BitmapFactory.decodeResource(
									resources, R.drawable.eight, options);
							this.eightPressedBitmap = BitmapFactory
									.decodeResource(resources,
											R.drawable.eighttouched, options);
							this.oneTargetBitmap = BitmapFactory
									.decodeResource(resources,
											R.drawable.onetarget, options);
							this.twoTargetBitmap = BitmapFactory
									.decodeResource(resources,
											R.drawable.twotarget, options);
							this.threeTargetBitmap = BitmapFactory
									.decodeResource(resources,
											R.drawable.threetarget, options);
							this.fourTargetBitmap = BitmapFactory
									.decodeResource(resources,
											R.drawable.fourtarget,
											options);
							this.fiveTargetBitmap = BitmapFactory
									.decodeResource(resources,
											R.drawable.fivetarget,
											options);
							this.sixTargetBitmap = BitmapFactory
									.decodeResource(resources,
											R.drawable.sixtarget,
											options);
							this.sevenTargetBitmap = BitmapFactory
									.decodeResource(resources,
											R.drawable.seventarget,
											options);

							this.eightTargetBitmap = BitmapFactory
									.decodeResource(resources,
											R.drawable.eighttarget,
											options);
						if (this.soundEnabled) {
							// Init sounds
							this.soundPool = new SoundPool(15, AudioManager.STREAM_MUSIC, 100);
							this.soundIds = new HashMap<>();
							this.soundIds.put(7, this.soundPool.load(this.context, R.raw.g, 5));
							this.soundIds.put(6, this.soundPool.load(this.context, R.raw.fd, 6));
							this.soundIds.put(5, this.soundPool.load(this.context, R.raw.f, 7));
							this.soundIds.put(4, this.soundPool.load(this.context, R.raw.e, 8));
							this.soundIds.put(3, this.soundPool.load(this.context, R.raw.eb, 9));
							this.soundIds.put(2, this.soundPool.load(this.context, R.raw.d, 10));
							this.soundIds.put(1, this.soundPool.load(this.context, R.raw.db, 11));
							this.soundIds.put(0, this.soundPool.load(this.context, R.raw.c, 12));
							this.soundIds.put(15, this.soundPool.load(this.context, R.raw.error, 13));
							this.soundIds.put(20, this.soundPool.load(this.context, R.raw.finger, 14));
						}

						// The position and size numbers are handed to SpriteItem as they stand,
						// with the screen size. Index order here fixes which note each target
						// plays, since onTouch passes the index to playSound.
						SpriteItem oneTarget = new SpriteItem(oneBitmap, onePressedBitmap, oneTargetBitmap,
								170.0f, 135.0f, 135.0f, 130.0f, 65, 63, screenWidth, screenHeight, "1");
						targets[0] = oneTarget;

						SpriteItem twoTarget = new SpriteItem (
								twoBitmap, twoPressedBitmap, twoTargetBitmap,
								295.0f, 195.0f, 122.0f, 124.0f, 73, 63,
								screenWidth, screenHeight, "2"
								);
						targets[1] = twoTarget;

						SpriteItem threeTarget = new SpriteItem (
								threeBitmap, threePressedBitmap,
								threeTargetBitmap, 351.0f, 297.0f,
								119.0f, 118.0f, 71, 70, screenWidth,
								screenHeight, "3"
								);
						targets[2] = threeTarget;

						SpriteItem fourTarget = new SpriteItem (
								fourBitmap, fourPressedBitmap,
								fourTargetBitmap, 351.0f, 420.0f,
								122.0f, 113.0f, 64, 64, screenWidth,
								screenHeight, "4"
								);
						targets[3] = fourTarget;

						SpriteItem fiveTarget = new SpriteItem (
								fiveBitmap, fivePressedBitmap,
								fiveTargetBitmap, -5.0f, 417.0f,
								107.0f, 106.0f, 60, 60, screenWidth,
								screenHeight, "5"
							);
						targets[4] = fiveTarget;

						SpriteItem sixTarget = new SpriteItem (
								sixBitmap, sixPressedBitmap,
								sixTargetBitmap, -4.0f, 293.0f,
								125.0f, 125.0f, 68, 68, screenWidth,
								screenHeight, "6"
								);
						targets[5] = sixTarget;

						SpriteItem sevenTarget = new SpriteItem (
								sevenBitmap, sevenPressedBitmap,
								sevenTargetBitmap, 63.0f, 192.0f,
								123.0f, 120.0f, 66, 57, screenWidth,
								screenHeight, "7"
								);
						targets[6] = sevenTarget;

						SpriteItem eightTarget = new SpriteItem (
								eightBitmap, eightPressedBitmap,
								eightTargetBitmap, 171.0f, 267.0f,
								141.0f, 141.0f, 80, 80, screenWidth,
								screenHeight, "8"
								);
						targets[7] = eightTarget;

						// The first background is scaled to the canvas; later ones use screenWidth
						// and screenHeight.
						this.backgroundBitmap = Bitmap.createScaledBitmap(
								this.backgroundBitmap, canvas.getWidth(),
								canvas.getHeight(), true
								);
						this.needsInit = false;
					}
					// Level intro: on its first frame the old background is recycled, the tables
					// reloaded, the gameplay background loaded and STATE_LEVELLING posted. The
					// level is given as two digits (3 gives "03"), together with the ball count
					// and goal.
					if (this.state == 4 && !this.freeMode) {
						if (this.levelStarting) {
							this.backgroundBitmap.recycle();
							initLevelTables();
							Resources resources = this.context.getResources();

							this.backgroundBitmap = BitmapFactory.decodeResource(
									resources,R.drawable.background);
							this.backgroundBitmap = Bitmap.createScaledBitmap(
									this.backgroundBitmap, screenWidth,screenHeight, true);
							this.message = this.handler.obtainMessage();
							this.bundle = new Bundle();
							this.bundle.putString(
									"STATE",
									"STATE_LEVELLING");
							if (this.level < 10) {
								this.bundle.putString("level", "0"
										+ this.level);
							} else {
								this.bundle.putString("level", "" + this.level);
							}
							this.bundle.putString("balls" ,	"" + this.ballsPerLevel[this.level]);
							this.bundle.putString("goal", "" + this.goalPerLevel[this.level]);
							this.message.setData(this.bundle);
							this.handler.sendMessage(this.message);
							this.levelStarting = false;
							System.gc();

						}

						// after a short pause, generate the ball schedule and start playing
						this.frameCounter += 1L;
						if (this.frameCounter > 65L) {
							this.state = 5;
							this.touchedCount = 0;
							// Arrays are sized to the level's ball count; every index from 1 up is
							// filled by slices that meet end to end.
							this.ballTimes = new long[this.ballsPerLevel[this.level]];
							this.ballPositions = new int[this.ballsPerLevel[this.level]];
							if (this.level == 0) {
								scheduleBalls(1, this.ballsPerLevel[this.level], 125, 150, 1200, 1300);
							}

							if (this.level == 1) {
								// Level 1, 10 balls: slices [1,5) and [5,10).
								scheduleBalls(1, this.ballsPerLevel[this.level] / 2, 125, 150, 1200, 1300);
								scheduleBalls(this.ballsPerLevel[this.level] / 2, this.ballsPerLevel[this.level], 55, 100, 1200, 1300);
							}

							if (this.level == 2) {
								// Level 2, 20 balls: thirds of 6, so slices [1,6), [6,12) and
								// [12,20).
								scheduleBalls(1, this.ballsPerLevel[this.level] / 3, 125, 150, 1000, 1500);
								scheduleBalls(this.ballsPerLevel[this.level] / 3, this.ballsPerLevel[this.level] / 3 + this.ballsPerLevel[this.level] / 3, 100, 125, 800, 1200);
								scheduleBalls(this.ballsPerLevel[this.level] / 3 + this.ballsPerLevel[this.level] / 3, this.ballsPerLevel[this.level], 75, 100, 1000, 1300);
							}

							if (this.level == 3) {
								scheduleBalls(1, this.ballsPerLevel[this.level] / 3, 100, 155, 800, 1400);
								scheduleBalls(this.ballsPerLevel[this.level] / 3, this.ballsPerLevel[this.level] / 3 + this.ballsPerLevel[this.level] / 3, 50, 120, 1000, 1500);
								scheduleBalls(this.ballsPerLevel[this.level] / 3 + this.ballsPerLevel[this.level] / 3, this.ballsPerLevel[this.level], 75, 95, 1000, 1400);
							}

							if (this.level == 4) {
								scheduleBalls(1, this.ballsPerLevel[this.level] / 3, 60, 100, 900, 1200);
								scheduleBalls(this.ballsPerLevel[this.level] / 3, this.ballsPerLevel[this.level] / 3 + this.ballsPerLevel[this.level] / 3, 40, 80, 1000, 1500);
								scheduleBalls(this.ballsPerLevel[this.level] / 3 + this.ballsPerLevel[this.level] / 3, this.ballsPerLevel[this.level], 80, 100, 800, 1200);
							}

							if (this.level == 5) {
								scheduleBalls(1, this.ballsPerLevel[this.level] / 4, 30, 90, 1000, 1200);
								scheduleBalls(this.ballsPerLevel[this.level] / 4, this.ballsPerLevel[this.level] / 4 + this.ballsPerLevel[this.level] / 4, 50, 100, 1000, 1500);
								scheduleBalls(this.ballsPerLevel[this.level] / 4 + this.ballsPerLevel[this.level] / 4, this.ballsPerLevel[this.level] / 4 + this.ballsPerLevel[this.level] / 4 + this.ballsPerLevel[this.level] / 4, 100, 150, 1000, 1200);
								scheduleBalls(this.ballsPerLevel[this.level] / 4 + this.ballsPerLevel[this.level] / 4 + this.ballsPerLevel[this.level] / 4, this.ballsPerLevel[this.level], 80, 120, 800, 1000);
							}

							if (this.level == 6) {
								scheduleBalls(1, this.ballsPerLevel[this.level] / 5, 100, 200, 700, 900);
								scheduleBalls(this.ballsPerLevel[this.level] / 5, this.ballsPerLevel[this.level] / 5 + this.ballsPerLevel[this.level] / 5, 100, 125, 1000, 1200);
								scheduleBalls(this.ballsPerLevel[this.level] / 5 + this.ballsPerLevel[this.level] / 5, this.ballsPerLevel[this.level] / 5 + this.ballsPerLevel[this.level] / 5 + this.ballsPerLevel[this.level] / 5, 80, 150, 500, 1500);
								scheduleBalls(this.ballsPerLevel[this.level] / 5 + this.ballsPerLevel[this.level] / 5 + this.ballsPerLevel[this.level] / 5, this.ballsPerLevel[this.level] / 5 + this.ballsPerLevel[this.level] / 5 + this.ballsPerLevel[this.level] / 5 + this.ballsPerLevel[this.level] / 5, 100, 125, 800, 1000);
								scheduleBalls(this.ballsPerLevel[this.level] / 5 + this.ballsPerLevel[this.level] / 5 + this.ballsPerLevel[this.level] / 5 + this.ballsPerLevel[this.level] / 5, this.ballsPerLevel[this.level], 120, 130, 800, 1000);
							}

							if (this.level == 7) {
								scheduleBalls(1, this.ballsPerLevel[this.level] / 5, 40, 80, 1200, 1500);
								scheduleBalls(this.ballsPerLevel[this.level] / 5, this.ballsPerLevel[this.level] / 5 + this.ballsPerLevel[this.level] / 5, 20, 50, 1500, 1800);
								scheduleBalls(this.ballsPerLevel[this.level] / 5 + this.ballsPerLevel[this.level] / 5, this.ballsPerLevel[this.level] / 5 + this.ballsPerLevel[this.level] / 5 + this.ballsPerLevel[this.level] / 5, 75, 100, 1000, 1200);
								scheduleBalls(this.ballsPerLevel[this.level] / 5 + this.ballsPerLevel[this.level] / 5 + this.ballsPerLevel[this.level] / 5, this.ballsPerLevel[this.level] / 5 + this.ballsPerLevel[this.level] / 5 + this.ballsPerLevel[this.level] / 5 + this.ballsPerLevel[this.level] / 5, 55, 100, 900, 1200);
								scheduleBalls(this.ballsPerLevel[this.level] / 5 + this.ballsPerLevel[this.level] / 5 + this.ballsPerLevel[this.level] / 5 + this.ballsPerLevel[this.level] / 5, this.ballsPerLevel[this.level], 50, 90, 800, 1200);
							}

							if (this.level == 8) {
								scheduleBalls(1, this.ballsPerLevel[this.level] / 5, 80, 150, 800, 1000);
								scheduleBalls(this.ballsPerLevel[this.level] / 5, this.ballsPerLevel[this.level] / 5 + this.ballsPerLevel[this.level] / 5, 80, 120, 1000, 1200);
								scheduleBalls(this.ballsPerLevel[this.level] / 5 + this.ballsPerLevel[this.level] / 5, this.ballsPerLevel[this.level] / 5 + this.ballsPerLevel[this.level] / 5 + this.ballsPerLevel[this.level] / 5, 60, 95, 900, 1000);
								scheduleBalls(this.ballsPerLevel[this.level] / 5 + this.ballsPerLevel[this.level] / 5 + this.ballsPerLevel[this.level] / 5, this.ballsPerLevel[this.level] / 5 + this.ballsPerLevel[this.level] / 5 + this.ballsPerLevel[this.level] / 5 + this.ballsPerLevel[this.level] / 5, 50, 100, 1200, 1500);
								scheduleBalls(this.ballsPerLevel[this.level] / 5 + this.ballsPerLevel[this.level] / 5 + this.ballsPerLevel[this.level] / 5 + this.ballsPerLevel[this.level] / 5, this.ballsPerLevel[this.level], 90, 120, 9500, 1200);
							}

							if ((this.level >= 9) && (this.level < 15)) {
								// From level 9 the gap and time bounds are random too, drawn once
								// per slice, so each slice has its own pace.
								scheduleBalls(1, this.ballsPerLevel[this.level] / 3, randomInt(40, 50), randomInt(70, 80), randomInt(800, 1100), randomInt(1200, 1300)
								);
								scheduleBalls(this.ballsPerLevel[this.level] / 3, this.ballsPerLevel[this.level] / 3 + this.ballsPerLevel[this.level] / 3, randomInt(20, 65), randomInt(75, 90), randomInt(700, 800), randomInt(1000, 1200)
								);
								scheduleBalls(this.ballsPerLevel[this.level] / 3 + this.ballsPerLevel[this.level] / 3, this.ballsPerLevel[this.level], randomInt(30, 50), randomInt(80, 90), randomInt(500, 900), randomInt(1000, 1400)
								);
							}

							if (this.level >= 15) {
								scheduleBalls(1, this.ballsPerLevel[this.level] / 3, randomInt(10, 20), randomInt(30, 40), randomInt(600, 1000), randomInt(1200, 1400)
								);
								scheduleBalls(this.ballsPerLevel[this.level] / 3, this.ballsPerLevel[this.level] / 3 + this.ballsPerLevel[this.level] / 3, randomInt(50, 75), randomInt(80, 120), randomInt(500, 600), randomInt(700, 800)
								);
								scheduleBalls(this.ballsPerLevel[this.level] / 3 + this.ballsPerLevel[this.level] / 3, this.ballsPerLevel[this.level], randomInt(50, 80), randomInt(90, 120), randomInt(500, 800), randomInt(900, 1400)
								);
							}
							// Sends the first score and ball count of the level, re-arms
							// levelStarting for the next intro and resets the intro frame count.
							updateScoreText(this.score);
							this.levelStarting = true;
							this.frameCounter = 0L;
						}

					}

					// Free mode skips the schedule: it swaps in the gameplay background and goes
					// straight to play. levelStarting stays true, so each later entry into state 4
					// repeats the swap.
					if ((this.state == 4) && (this.freeMode) && (this.levelStarting)) {
						this.backgroundBitmap.recycle();
						Resources resources = this.context.getResources();

						this.backgroundBitmap = BitmapFactory.decodeResource(resources,
								R.drawable.background);
						this.backgroundBitmap = Bitmap.createScaledBitmap(
								this.backgroundBitmap, screenWidth,
								screenHeight, true);
						this.state = 5;
						this.levelStarting = true;
						System.gc();
					}

					if ((this.state == 5) && (!this.freeMode))
					{
						// Whenever the track is not playing, a new one is made: levels 0 and 1 use
						// one, level 2 uses two, and later levels pick from three at random. The
						// volume set at the end, 0.19, replaces the 0.99 set in the default
						// branch.
						if ((this.musicEnabled) && (!isMusicPlaying()))
						{
							if (this.music != null) {
								this.music.stop();
								this.music.release();
								this.music = null;
							}

							try
							{
								switch (this.level)
								{
								case 0:
									this.music = MediaPlayer.create(this.context, R.raw.one);
									break;
								case 1:
									this.music = MediaPlayer.create(this.context, R.raw.one);
									break;
								case 2:
									this.music = MediaPlayer.create(this.context, R.raw.two);
									break;
								default:
									switch (randomInt(0, 2))
									{
									case 0:
										try
										{
											this.music = MediaPlayer.create(this.context, R.raw.one);
										}
										catch (Exception e)
										{
											e.printStackTrace();
										}
										break;
									case 1:
										try
										{
											this.music = MediaPlayer.create(this.context, R.raw.two);
										}
										catch (Exception e)
										{
											e.printStackTrace();
										}
										break;
									case 2:
										try
										{
											this.music = MediaPlayer.create(this.context, R.raw.three);
										}
										catch (Exception e)
										{
											e.printStackTrace();
										}
										break;
									}

									this.music.setVolume(0.99F, 0.99F);
									break;
								}
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}

							this.music.setVolume(0.19F, 0.19F);
							this.music.start();
						}

						// Sent once per entry into play, so the UI shows the play screen once.
						if (this.gameStartPending)
						{
							this.message = this.handler.obtainMessage();
							this.bundle = new Bundle();
							this.bundle.putString("STATE", "STATE_GAMING");
							this.message.setData(this.bundle);
							this.handler.sendMessage(this.message);
							this.gameStartPending = false;
						}

						// Scoring waits until scoringTicks passes 50, which is the 51st frame
						// after the last ball lit, then runs once because state changes.
						if (this.levelComplete)
						{

							this.scoringTicks += 1;
							if (this.scoringTicks > 50)
							{
								this.message = this.handler.obtainMessage();
								this.bundle = new Bundle();
								this.bundle.putString("STATE", "STATE_SCORING");

								this.bundle.putString("balls", ""+ this.ballsPerLevel[this.level]);
								this.bundle.putString("goal", ""+ this.goalPerLevel[this.level]);
								// Integer percent of balls hit, e.g. 7 of 10 gives "70".
								int touchedPercent = this.touchedCount* 100/ this.ballsPerLevel[this.level];
								this.bundle.putString("touched", ""+ touchedPercent);
								this.message.setData(this.bundle);
								this.handler.sendMessage(this.message);

								// Integer count of hits needed: level 1 gives 60 * 10 / 100 = 6,
								// so 6 hits pass and 5 fail.
								int hitsToPass = this.goalPerLevel[this.level]* this.ballsPerLevel[this.level] / 100;

								if (this.touchedCount >= hitsToPass) {
									this.state = 6;
									// The end-of-level tracks depend on soundEnabled, not
									// musicEnabled.
									if (this.soundEnabled) {
										if (this.music != null)
										{
											this.music.stop();
											this.music.release();
											this.music = null;
										}
										this.music = MediaPlayer.create(this.context, R.raw.finnivoone);

										this.music.start();
									}
								}
								else {
									this.state = 8;

									if (this.soundEnabled)
									{
										if (this.music != null) {
											this.music.stop();
											this.music.release();
											this.music = null;
										}
										this.music = MediaPlayer.create(this.context, R.raw.defaite);
										this.music.start();
									}
								}
								// Leftover bursts are dropped so none show on the next level.
								clearParticles();
								System.gc();
							}
						}



						// An exception from tick is printed and the loop carries on with the next
						// frame.
						try
						{
							tick();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					// Free mode plays a random track on loop and ticks with no schedule, so only
					// explosions update.
					if ((this.state == 5) && (this.freeMode)) {
						if ((this.musicEnabled) && (!isMusicPlaying()))
						{
							switch (randomInt(0, 2))
							{
							case 0:
								try
								{
									this.music = MediaPlayer.create(this.context, R.raw.one);
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
								break;
							case 1:
								try
								{
									this.music = MediaPlayer.create(this.context, R.raw.two);
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
								break;
							case 2:
								try
								{
									this.music = MediaPlayer.create(this.context, R.raw.three);
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
								break;
							}

							this.music.setVolume(0.19F, 0.19F);
							this.music.start();

							this.music.setLooping(true);
						}
						if (this.gameStartPending)
						{
							this.message = this.handler.obtainMessage();
							this.bundle = new Bundle();
							this.bundle.putString("STATE", "STATE_GAMING_FREEMODE");
							this.message.setData(this.bundle);
							this.handler.sendMessage(this.message);
							this.gameStartPending = false;
						}

						try
						{
							tick();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}

					// Passed and failed screens reset the per-level counters on every frame while
					// waiting for a touch, and re-arm the STATE_GAMING message. The score is kept.
					if ((this.state == 6) && (!this.freeMode)) {
						this.levelComplete = false;
						this.scoringTicks = 0;
						this.tickCounter = 0;
						this.gameStartPending = true;
						System.gc();
					}

					if ((this.state == 8) && (!this.freeMode))
					{
						this.levelComplete = false;
						this.scoringTicks = 0;
						this.tickCounter = 0;
						this.gameStartPending = true;
						System.gc();
					}

					if ((this.state == 7) && (!this.freeMode))
					{
						// Level stops at 19, the last index of the tables; back in state 4,
						// levelStarting makes run do the next intro.
						if (this.level < 19)
						{
							this.level += 1;
						}
						this.mainActivity.saveProgress();
						if ((this.musicEnabled) && (this.music != null))
						{
							this.music.stop();
						}
						this.state = 4;
					}

					// The background is drawn in every state, but targets and bursts only in play,
					// so pause and the result screens show just the background.
					canvas.drawBitmap(this.backgroundBitmap, 0.0F, 0.0F,
							null);
					canvas.save();
					if (this.state == 5)
					{
						drawParticles(canvas);
						drawTargets(canvas);
					}
					// Runs every frame, so finished bursts are dropped even while they are not
					// drawn.
					removeFinishedParticles();
					canvas.restore();
				}
			}
			finally
			{
				// Only a canvas that was locked is posted back.
				if (canvas != null)
				{
					this.surfaceHolder.unlockCanvasAndPost(canvas);
				}
			}

			// The wait comes after the canvas is posted, so the surface is never left locked while
			// suspended. An interrupt is printed and the wait resumes while suspended is still
			// true.
			synchronized (this.suspendLock) {
				while (this.suspended) {
					try {
						this.suspendLock.wait();
					} catch (InterruptedException e) {
						System.out.println("Exception");
					}
				}
			}
		}
	}
}
