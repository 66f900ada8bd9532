/*
 * Runs every screen in one activity by swapping layouts: a splash with the logo track, a menu with
 * a promo carousel, a settings page, and the game layout for story or free mode. onClick is the
 * single click handler for every button and image; it plays a click sound when sound is on, then
 * dispatches by view id. The MediaPlayer, SoundPool and state field are shared across screens, so
 * transitions stop and release the old player before another is created. Settings live in the
 * GameSettings preferences and progress in MyPrefsFile. The game screen gets a GameThread from
 * GameView and hands it the settings, saved progress, screen size and overlay views.
 */
package com.calvidor.babymusic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

public class MainActivity extends Activity implements View.OnClickListener {

	// ITEMS //
	private Button buttonStory;

	private Button buttonSettings;
	private Button buttonFreeMode;
	private Button buttonExit;

	private Button buttonResume;
	private Button buttonMenu;
	private Button buttonSound;
	private Button buttonMusic;
	private Button buttonVibrate;
	private Button buttonGraphics;
	private Button buttonBack;

	private ImageView buttonLeft;
	private ImageView buttonRight;

	// GAME VIEW AND THREAD
	private GameView gameView;
	private GameThread game;

	private TextView textLevel;
	private TextView textBalls;
	private TextView textGoal;

	private TextView textLoading;
	private TextView textTouched;
	private TextView textScore;
	private TextView textOrnament;
	private TextView textScoreLevel;

	/**
	 * Pixel size read from the display metrics in onCreate; styleButton and styleTextView derive
	 * text sizes and button width from it.
	 */
	public int screenWidth;
	public int screenHeight;
	public Animation fadeAnimation;

	/**
	 * Loaded from assets each time showMenu runs, and read by styleButton, styleTextView and the
	 * settings back button.
	 */
	public static Typeface typeface;

	// SOUND //
	private SoundPool soundPool;
	/**
	 * Maps key 1 to the SoundPool id of the click sound that onClick plays.
	 */
	private HashMap<Integer, Integer> soundMap;
	private MediaPlayer mediaPlayer;

	// PROMO
	private ImageView promoImage;
	/**
	 * Kept in 1..7 by the arrow handlers, which wrap 0 to 7 and 8 to 1. A click on the promo image
	 * opens the listing for this index.
	 */
	public int currentPromo = 6;

	// INIT //
	public int state = 0; // 3 while the menu is shown

	// OPTIONS //
	private boolean settings[] = new boolean[4];

	// DISPLAY //
	WindowManager windowManager;
	int displayWidth;
	int displayHeight;

	// PROGRESS //
	SharedPreferences prefs;
	int savedLevel;
	int savedScore;

	// MISC //
	int promoCount = 0;

	/**
	 * Numbers 1 to 7 each pick an image. Any other number leaves the current image in place but
	 * still plays the animation.
	 */
	private void showPromo(int promoNumber, Animation animation) {
		switch (promoNumber) {
		case 1:
			promoImage.setImageResource(R.drawable.promozombie);
			break;
		case 2:
			promoImage.setImageResource(R.drawable.promobubble);
			break;
		case 3:
			promoImage.setImageResource(R.drawable.promodivination);
			break;
		case 4:
			promoImage.setImageResource(R.drawable.promoxmastree);
			break;
		case 5:
			promoImage.setImageResource(R.drawable.promofrenzy);
			break;
		case 6:
			promoImage.setImageResource(R.drawable.promoguessmyday);
			break;
		case 7:
			promoImage.setImageResource(R.drawable.promocount);
			break;
		}
		promoImage.startAnimation(animation);
	}

	/**
	 * Text size is a 35th of screen height and width is four fifths of screen width. A 1080x1920
	 * portrait screen gives size 1920/35 = 54 after integer division, and width 1080/1.25 = 864.
	 * The shared listeners make each styled button recolor on touch and send its clicks to
	 * onClick.
	 */
	private void styleButton(Button button) {
		button.setTextSize(screenHeight / 35);
		button.setTextColor(0xffffe4e1);
		button.setWidth((int) (screenWidth / 1.25));
		button.setTypeface(typeface);
		button.setOnTouchListener(new ButtonTouchListener());
		button.setOnClickListener(this);
	}

	/**
	 * Text size is a 20th of screen width, so 1080 pixels gives 54.
	 */
	private void styleTextView(TextView textView) {
		textView.setTypeface(typeface);
		textView.setTextSize(screenWidth / 20);
	}

	/**
	 * Reloads settings so the stored music flag is the one used, and skips a null player. Only
	 * onCreate passes false, so the logo track plays once while menu music loops.
	 */
	private void startMusic(Boolean isMenuMusic) {
		loadSettings();
		if (settings[1]) { // Music settings ON
			if (mediaPlayer != null) {
				mediaPlayer.setLooping(isMenuMusic);
				mediaPlayer.start();
			}
		}
	}

	/**
	 * Needs the settings screen's buttons to be found first. The fourth button is labeled Credits
	 * whatever settings[3] holds.
	 */
	private void updateSettingsLabels() {
		buttonSound.setText((settings[0]) ? "Sound on" : "Sound off");
		buttonMusic.setText((settings[1]) ? "Music on" : "Music off");
		buttonVibrate.setText((settings[2]) ? "Vibrate on" : "Vibrate off");
		buttonGraphics.setText("Credits");
	}

	static void showBubbleCountDialog(MainActivity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage("Try BUBBLE COUNT !\n\n  Learn How to Count \n  100% FREE \n  100% EDUTAINMENT \n\nDevelopment stimulation in:\n   - Hands and eyes movement\n   - Color recognition\n   - Number shapes");
		builder.setNegativeButton("Later Thanks", new CloseDialogListener(activity));
		builder.setPositiveButton("Yes", new TryBubbleCountListener(activity));
		builder.show();
	}

	/**
	 * Fills the settings array as 0 sound, 1 music, 2 vibrate and 3 details, and each flag
	 * defaults to true when its key is missing.
	 */
	private void loadSettings() {
		SharedPreferences pref = getSharedPreferences("GameSettings", MODE_PRIVATE);

		settings[0] = pref.getBoolean("sound", true);
		settings[1] = pref.getBoolean("music", true);
		settings[2] = pref.getBoolean("vibrate", true);
		settings[3] = pref.getBoolean("details", true);
	}

	/**
	 * State 3 tells onRestart that menu music may be resumed. The old player is stopped and freed
	 * before a new one is made so two menu tracks never overlap.
	 */
	final void showMenu() {
		state = 3;

		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
		}

		mediaPlayer = MediaPlayer.create(getBaseContext(), R.raw.menu);
		typeface = Typeface.createFromAsset(getAssets(),
				"data/fonts/bubblefont.ttf");
		startMusic(true);
		// Every view lookup below depends on this layout being set first.
		setContentView(R.layout.menu);

		final View menuLayout = findViewById(R.id.menulayout);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade);
		menuLayout.startAnimation(animation);

		// One animation instance is started on all four buttons, so they slide in together.
		Animation enterleftAnimation = AnimationUtils.loadAnimation(
				getBaseContext(), R.anim.enter_left);

		buttonStory = (Button) findViewById(R.id.buttonstory);
		styleButton(buttonStory);
		buttonStory.startAnimation(enterleftAnimation);

		buttonSettings = (Button) findViewById(R.id.buttonsettings);
		styleButton(buttonSettings);
		buttonSettings.startAnimation(enterleftAnimation);

		buttonFreeMode = (Button) findViewById(R.id.buttonfreemode);
		styleButton(buttonFreeMode);
		buttonFreeMode.startAnimation(enterleftAnimation);

		buttonExit = (Button) findViewById(R.id.buttonexit);
		styleButton(buttonExit);
		buttonExit.startAnimation(enterleftAnimation);

		// The arrows and the promo image get only the click handler, not the touch recolor that
		// styleButton adds.
		buttonLeft = (ImageView) findViewById(R.id.buttonleft);
		buttonLeft.setOnClickListener(this);
		buttonRight = (ImageView) findViewById(R.id.buttonright);
		buttonRight.setOnClickListener(this);
		promoImage = (ImageView) findViewById(R.id.imageviewmandragone);
		promoImage.setOnClickListener(this);
	}

	private void initSounds() {
		// The pool it replaces is freed first. Allows up to 15 click sounds to play at once.
		if (soundPool != null) {
			soundPool.release();
		}
		soundPool = new SoundPool(15, AudioManager.STREAM_MUSIC, 100);
		soundMap = new HashMap<>();
		// Key 1 is the only entry, and onClick looks it up on each click while sound is on.
		soundMap.put(1, soundPool.load(getBaseContext(), R.raw.finger, 1));
	}

	/**
	 * Writes level and score under the same keys the story button reads back; commit writes
	 * synchronously, and game must be non-null here.
	 */
	public final void saveProgress() {
		SharedPreferences pref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("level", game.getLevel());
		editor.putInt("score", game.getScore());
		editor.commit();
	}

	@Override
	public void onBackPressed() {
		// During a game, back toggles pause and rebuilds the sound pool instead of leaving. With
		// no game, it frees audio, shows a random toast and finishes.
		if (game != null) {
			game.togglePause();

			initSounds();
		}
		if (game == null) {
			if (soundPool != null) {
				soundPool.release();
			}

			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			// Math.random is below 1, so this yields a value from 1 to 5.
			int randomPromo = (int) (1 + Math.random() * 5);

			switch (randomPromo) {
			case 1:
				Toast.makeText(this, "Enjoy Sample Studio games.",
						Toast.LENGTH_LONG).show();
				break;
			case 2:
				Toast.makeText(this, "Music is your friend...",
						Toast.LENGTH_LONG).show();
				break;
			case 3:
				Toast.makeText(this, "Bubble Frenzy is addictive.",
						Toast.LENGTH_LONG).show();
				break;
			case 4:
				Toast.makeText(this, "Bubble Frenzy offers a Baby Mode.",
						Toast.LENGTH_LONG).show();
				break;
			case 5:
				Toast.makeText(this, "Try Bubble Frenzy, it is free...",
						Toast.LENGTH_LONG).show();
				break;
			case 6:
				Toast.makeText(this, "Life is an adventure game...",
						Toast.LENGTH_LONG).show();
				break;
			}

			finish();
		}
	}

	@Override
	public void onClick(View v) {
		float streamVolumeCurrent;
		float streamVolumeMax;
		float volume;

		SharedPreferences pref = getSharedPreferences("GameSettings", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		// The sound flag is used as last loaded. Volume is a third of the current fraction of the
		// music stream: 9 of 15 gives 0.6/3 = 0.2 on both channels.
		if (settings[0]) { // Sound settings ON
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			streamVolumeCurrent = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			streamVolumeMax = audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			volume = streamVolumeCurrent / streamVolumeMax / 3; // a third of the stream volume
			soundPool.play(soundMap.get(1), volume, volume, 1, 0,
					1.0f);
		}

		switch (v.getId()) {
		case R.id.buttonstory:
			// The game layout is set before the lookups below, and the menu music is stopped and
			// dropped so it does not play over the game.
			setContentView(R.layout.main);
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}

			// This size comes from the default display, separately from the metrics stored in
			// onCreate, and it is what the game thread receives.
			windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			displayWidth = windowManager.getDefaultDisplay().getWidth();
			displayHeight = windowManager.getDefaultDisplay().getHeight();

			buttonResume = (Button) findViewById(R.id.buttonresume);
			styleButton(buttonResume);
			buttonResume.setVisibility(View.INVISIBLE);
			buttonMenu = (Button) findViewById(R.id.buttonmenu);
			styleButton(buttonMenu);
			buttonMenu.setVisibility(View.INVISIBLE);
			buttonExit = (Button) findViewById(R.id.buttonexit);
			styleButton(buttonExit);
			buttonExit.setVisibility(View.INVISIBLE);

			// GAMEVIEW
			gameView = (GameView) findViewById(R.id.game);

			textLoading = (TextView) findViewById(R.id.loading);
			styleTextView(textLoading);
			textLoading.setVisibility(View.VISIBLE);
			textLevel = (TextView) findViewById(R.id.textlevel);
			styleTextView(textLevel);
			textLevel.setVisibility(View.INVISIBLE);
			textBalls = (TextView) findViewById(R.id.textballs);
			styleTextView(textBalls);
			textBalls.setVisibility(View.INVISIBLE);
			textGoal = (TextView) findViewById(R.id.textgoal);
			styleTextView(textGoal);
			textGoal.setVisibility(View.INVISIBLE);
			textTouched = (TextView) findViewById(R.id.texttouched);
			styleTextView(textTouched);
			textTouched.setVisibility(View.INVISIBLE);
			textScore = (TextView) findViewById(R.id.textscore);
			styleTextView(textScore);
			textScore.setVisibility(View.INVISIBLE);
			textOrnament = (TextView) findViewById(R.id.textornament);
			styleTextView(textOrnament);
			textOrnament.setVisibility(View.INVISIBLE);
			textScoreLevel = (TextView) findViewById(R.id.scorelevel);
			styleTextView(textScoreLevel);
			textScoreLevel.setVisibility(View.INVISIBLE);

			// The view creates the thread; the thread is then linked to this activity and view and
			// given the current settings array before level and score are set.
			game = gameView.createGame();
			game.setMainActivity(this);
			game.setGameView(gameView);
			loadSettings();
			game.applyOptions(settings);

			// Restores what saveProgress wrote. A missing key gives level 0 and score 0, and a
			// stored level of -1 also starts at 0.
			prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
			savedLevel = prefs.getInt("level", 0);
			savedScore = prefs.getInt("score", 0);
			if (savedLevel == -1) {
				savedLevel = 0;
			}
			game.setLevel(savedLevel);
			game.setScore(savedScore);
			game.setFreeMode(false);
			game.setScreenSize(displayWidth, displayHeight);

			// GameHandler reads these fields, so they need to be set before its first message
			// arrives.
			gameView.setMainActivity(this);
			gameView.buttonResume = buttonResume;
			gameView.buttonMenu = buttonMenu;
			gameView.buttonExit = buttonExit;
			gameView.textLevel = textLevel;
			gameView.textBalls = textBalls;
			gameView.textGoal = textGoal;
			gameView.textLoading = textLoading;
			gameView.textTouched = textTouched;
			gameView.textScore = textScore;
			gameView.textOrnament = textOrnament;
			gameView.textScoreLevel = textScoreLevel;

			break;
		// Same setup as story mode, except that the game gets no saved level or score and free
		// mode is switched on.
		case R.id.buttonfreemode:
			setContentView(R.layout.main);
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}

			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			int dispWidth = wm.getDefaultDisplay().getWidth();
			int dispHeight = wm.getDefaultDisplay().getHeight();

			buttonResume = (Button) findViewById(R.id.buttonresume);
			styleButton(buttonResume);
			buttonResume.setVisibility(View.INVISIBLE);
			buttonMenu = (Button) findViewById(R.id.buttonmenu);
			styleButton(buttonMenu);
			buttonMenu.setVisibility(View.INVISIBLE);
			buttonExit = (Button) findViewById(R.id.buttonexit);
			styleButton(buttonExit);
			buttonExit.setVisibility(View.INVISIBLE);

			// GAMEVIEW
			gameView = (GameView) findViewById(R.id.game);

			textLoading = (TextView) findViewById(R.id.loading);
			styleTextView(textLoading);
			textLoading.setVisibility(View.VISIBLE);
			textLevel = (TextView) findViewById(R.id.textlevel);
			styleTextView(textLevel);
			textLevel.setVisibility(View.INVISIBLE);
			textBalls = (TextView) findViewById(R.id.textballs);
			styleTextView(textBalls);
			textBalls.setVisibility(View.INVISIBLE);
			textGoal = (TextView) findViewById(R.id.textgoal);
			styleTextView(textGoal);
			textGoal.setVisibility(View.INVISIBLE);
			textTouched = (TextView) findViewById(R.id.texttouched);
			styleTextView(textTouched);
			textTouched.setVisibility(View.INVISIBLE);
			textScore = (TextView) findViewById(R.id.textscore);
			styleTextView(textScore);
			textScore.setVisibility(View.INVISIBLE);
			textOrnament = (TextView) findViewById(R.id.textornament);
			styleTextView(textOrnament);
			textOrnament.setVisibility(View.INVISIBLE);
			textScoreLevel = (TextView) findViewById(R.id.scorelevel);
			styleTextView(textScoreLevel);
			textScoreLevel.setVisibility(View.INVISIBLE);

			game = gameView.createGame();
			game.setMainActivity(this);
			game.setGameView(gameView);
			loadSettings();
			game.applyOptions(settings);

			prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
			savedLevel = prefs.getInt("level", 0);
			savedScore = prefs.getInt("score", 0);
			if (savedLevel == -1) {
				savedLevel = 0;
			}
			game.setFreeMode(true);
			game.setScreenSize(dispWidth, dispHeight);

			gameView.setMainActivity(this);
			gameView.buttonResume = buttonResume;
			gameView.buttonMenu = buttonMenu;
			gameView.buttonExit = buttonExit;
			gameView.textLevel = textLevel;
			gameView.textBalls = textBalls;
			gameView.textGoal = textGoal;
			gameView.textLoading = textLoading;
			gameView.textTouched = textTouched;
			gameView.textScore = textScore;
			gameView.textOrnament = textOrnament;
			gameView.textScoreLevel = textScoreLevel;

			break;
		case R.id.buttonsettings:
			setContentView(R.layout.settings);

			Animation enterleftAnimation = AnimationUtils.loadAnimation(
					getBaseContext(), R.anim.enter_left);

			buttonSound = (Button) findViewById(R.id.buttonsound);
			styleButton(buttonSound);
			buttonSound.startAnimation(enterleftAnimation);

			buttonMusic = (Button) findViewById(R.id.buttonmusic);
			styleButton(buttonMusic);
			buttonMusic.startAnimation(enterleftAnimation);

			buttonVibrate = (Button) findViewById(R.id.buttonvibrate);
			styleButton(buttonVibrate);
			buttonVibrate.startAnimation(enterleftAnimation);

			buttonGraphics = (Button) findViewById(R.id.buttongraphics);
			styleButton(buttonGraphics);
			buttonGraphics.startAnimation(enterleftAnimation);

			// Styled by hand, so it gets the font, color and listeners but not the width and text
			// size that styleButton sets.
			buttonBack = (Button) findViewById(R.id.buttonback);
			buttonBack.setTextColor(0xffffe4e1);
			buttonBack.setTypeface(typeface);
			buttonBack.setOnTouchListener(new ButtonTouchListener());
			buttonBack.setOnClickListener(this);
			buttonBack.startAnimation(enterleftAnimation);

			// Flags are reloaded once the buttons exist, because updateSettingsLabels reads both.
			loadSettings();
			updateSettingsLabels();
			break;
		// Opens a browsable VIEW intent for the listing that matches currentPromo.
		case R.id.imageviewmandragone:

			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);

			switch (currentPromo) {
			case 1:
				intent.setData(Uri
						.parse("https://play.google.com/store/apps/details?id=com.calvidor.zombiesinside"));
				break;
			case 2:
				intent.setData(Uri
						.parse("https://play.google.com/store/apps/details?id=com.calvidor.bubblecircus"));
				break;
			case 3:
				intent.setData(Uri
						.parse("https://play.google.com/store/apps/details?id=com.calvidor.divination"));
				break;
			case 4:
				intent.setData(Uri
						.parse("https://play.google.com/store/apps/details?id=com.calvidor.christmastree"));
				break;
			case 5:
				intent.setData(Uri
						.parse("https://play.google.com/store/apps/details?id=com.calvidor.bubblefrenzy"));
				break;
			case 6:
				intent.setData(Uri
						.parse("https://play.google.com/store/apps/details?id=com.calvidor.guessmyday"));
				break;
			case 7:
				intent.setData(Uri
						.parse("https://play.google.com/store/apps/details?id=com.calvidor.bubblecount"));
				break;
			}

			startActivity(intent);

			break;
		case R.id.buttonleft:
			// Wraps below 1 to 7, so from 1 the left arrow shows promo 7, entering from the right.
			currentPromo--;
			if (currentPromo <= 0)
				currentPromo = 7;

			Animation enterrightAnimation = AnimationUtils.loadAnimation(
					getBaseContext(), R.anim.enter_right);
			showPromo(currentPromo, enterrightAnimation);

			break;
		case R.id.buttonright:
			// Wraps past 7 back to 1, entering from the left.
			currentPromo++;
			if (currentPromo > 7)
				currentPromo = 1;

			Animation enterleftAnimation2 = AnimationUtils.loadAnimation(
					getBaseContext(), R.anim.enter_left);
			showPromo(currentPromo, enterleftAnimation2);

			break;

		case R.id.buttonresume:
			// Relies on gameView from an earlier story or free-mode click; the resume button is
			// part of the game layout.
			if (game != null) {
				game.resumeGame();
			}

			gameView.invalidateGame();
			// The score stays hidden in free mode, as GameHandler keeps it.
			if (!gameView.gameThread.freeMode) {
				gameView.textScore.setVisibility(View.VISIBLE);
			}
			gameView.requestLayout();

			break;
		case R.id.buttonmenu:
			// The thread's bitmaps are recycled and the thread is flagged quitting and stopped,
			// then the reference is dropped so the back and menu keys treat the activity as
			// outside a game.
			if (game != null) {
				game.recycleBitmaps();
				game.quitting = true;
				game.stopRunning();
				game = null;
			}

			gameView.invalidateGame();

			loadSettings();
			initSounds();
			// showMenu stops and releases this player and sets the menu layout again, so the menu
			// track is created twice on this path.
			mediaPlayer = MediaPlayer.create(getBaseContext(), R.raw.menu);
			startMusic(true);

			setContentView(R.layout.menu);
			showMenu();
			gameView.requestLayout();
			break;
		// buttonexit exists in both the menu and the game layouts, so the game-only steps are
		// skipped when game is null.
		case R.id.buttonexit:
			if (soundPool != null) {
				soundPool.release();
			}

			if (game != null) {
				game.recycleBitmaps();
			}
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}

			if (game != null) {
				game.exitGame();
			}
			finish();
			break;

		// Each toggle stores the inverse of the loaded flag, commits, then reloads, so the array
		// and labels match the stored value.
		case R.id.buttonsound:
			editor.putBoolean("sound", !settings[0]);
			editor.commit();
			loadSettings();
			updateSettingsLabels();
			break;
		case R.id.buttonmusic:
			editor.putBoolean("music", !settings[1]);
			editor.commit();
			loadSettings();
			updateSettingsLabels();

			// Turning music off stops the player. Turning it on releases and recreates the menu
			// track, because a stopped MediaPlayer cannot start again without being prepared.
			if (!settings[1] && mediaPlayer != null) { // Music settings OFF
				mediaPlayer.stop();
			}
			if (settings[1] && mediaPlayer != null) { // Music settings ON
				mediaPlayer.release();
				mediaPlayer = MediaPlayer.create(getBaseContext(), R.raw.menu);
				startMusic(true);
			}
			break;
		case R.id.buttonvibrate:
			editor.putBoolean("vibrate", !settings[2]);
			editor.commit();
			loadSettings();
			updateSettingsLabels();
			break;
		// Shows the credits dialog; the labels are refreshed, but no setting changes.
		case R.id.buttongraphics:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(
					"This game has been made by Sample Studio: Jordan Doe and Casey Doe.")
					.setNegativeButton("Close", new IgnoreClickListener(this));

			builder.show();
			updateSettingsLabels();

			break;
		// Returns to the menu, and showMenu restarts the menu music and sets state to 3.
		case R.id.buttonback:
			setContentView(R.layout.menu);

			showMenu();
			editor.commit();
			loadSettings();
			updateSettingsLabels();
			break;
		}
	}

	// ///////////////////////////////////////////////
	// ANDROID ACTIVITY: MAIN LIFECYCLE METHODS //
	// ///////////////////////////////////////////////
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before any content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Screen size is taken from the display metrics once, here, and drives all the sizing done
		// by styleButton and styleTextView.
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(metrics);

		Log.e("BabyMove", "Metric: density " + metrics.density);
		Log.e("BabyMove", "Metric: densityDpi " + metrics.densityDpi);
		Log.e("BabyMove", "Metric: scaledDensity " + metrics.scaledDensity);

		Log.e("BabyMove", "Metric: heightPixels " + metrics.heightPixels);
		screenHeight = metrics.heightPixels;
		Log.e("BabyMove", "Metric: widthPixels " + metrics.widthPixels);
		screenWidth = metrics.widthPixels;
		Log.e("BabyMove", "Metric: xdpi " + metrics.xdpi);
		Log.e("BabyMove", "Metric: ydpi " + metrics.ydpi);

		// The sound pool exists before any click can reach onClick, which plays from it.
		initSounds();

		setContentView(R.layout.splash);
		// The logo track plays once without looping while the splash fades; the fade's
		// PromoAnimationListener is given this activity.
		mediaPlayer = MediaPlayer.create(getBaseContext(), R.raw.logo);
		startMusic(false);

		fadeAnimation = AnimationUtils.loadAnimation(getBaseContext(),
				R.anim.fade_long);
		fadeAnimation.setAnimationListener(new PromoAnimationListener(this));

		final View splashLayout = findViewById(R.id.splashlayout);
		splashLayout.startAnimation(fadeAnimation);

	}

	// ///////////////////////////////////////////////
	// ANDROID ACTIVITY: LIFECYCLE METHODS //
	// ///////////////////////////////////////////////

	// Key handler
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean eventProcessed;
		// The menu key toggles pause during a game and is consumed even with no game; every other
		// key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (game != null) {
				game.togglePause();
			}
			eventProcessed = true;
		} else {
			eventProcessed = super.onKeyDown(keyCode, event);
		}
		return eventProcessed;
	}

	@Override
	public void onRestart() {
		// state is set only by showMenu and never cleared, so during a game the null player is
		// what keeps menu music from restarting.
		if (state == 3 && mediaPlayer != null) { // Menu
			startMusic(true);
		}
		onStart();
	}

	// user leaves the activity: pause the music
	@Override
	protected void onUserLeaveHint() {
		// With no game running, stop handling is run directly. During a game, the game's own music
		// is paused, and play with it: in play the game starts a new track when none is playing.
		if (game == null) {
			onStop();
		} else {
			if (game.state == 5) {
				game.togglePause();
			}
			if (game.music != null) {
				game.music.pause();
			}
		}
		// Any splash or menu music pauses too, and onRestart resumes it only for the menu.
		if (mediaPlayer != null) {
			mediaPlayer.pause();
		}
	}
}
