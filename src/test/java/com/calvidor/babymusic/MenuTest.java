/*
 * Checks the menu's controls on a full MainActivity: the promo dialog's yes button, the promo
 * carousel, the settings toggles and credits, and leaving. Store links are read back from the
 * intents the shadow records as started, and the promo on show from the resource its drawable was
 * made from.
 */
package com.calvidor.babymusic;

import static com.calvidor.babymusic.Host.idle;
import static com.calvidor.babymusic.Host.launch;
import static com.calvidor.babymusic.Host.launchToMenu;
import static com.calvidor.babymusic.Host.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.widget.Button;
import android.widget.ImageView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	/**
	 * Each promo's page is this prefix plus its last package name.
	 */
	private static final String STORE = "https://play.google.com/store/apps/details?id=com.calvidor.";

	private static String opened(MainActivity activity) {
		// Each call takes the next recorded intent in order and checks that it is a view intent.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	private static int promoShown(MainActivity activity) {
		ImageView promo = activity.findViewById(R.id.imageviewmandragone);
		// Robolectric records the resource a drawable came from, which names the promo shown
		// without comparing images.
		return shadowOf(promo.getDrawable()).getCreatedFromResId();
	}

	private static String label(MainActivity activity, int id) {
		return ((Button) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void yesOnThePromoDialogOpensItsStorePageThenTheMenu() {
		MainActivity activity = launch();
		idle(5000);
		// Yes opens the bubblecount page, as TryBubbleCountListener does, then leads to the menu.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(1000);
		assertEquals(STORE + "bubblecount", opened(activity));
		assertTrue(shown(activity, R.id.buttonstory));
	}

	@Test
	public void theCarouselWrapsAroundAndOpensThePromoShown() {
		MainActivity activity = launchToMenu();
		assertEquals(R.drawable.promoguessmyday, promoShown(activity));
		// Two steps right from the opening promo pass the last, 7, and wrap round to 1.
		activity.findViewById(R.id.buttonright).performClick();
		assertEquals(R.drawable.promocount, promoShown(activity));
		activity.findViewById(R.id.buttonright).performClick();
		assertEquals(1, activity.currentPromo);
		assertEquals(R.drawable.promozombie, promoShown(activity));
		// Tapping the image opens the page of the promo on show.
		activity.findViewById(R.id.imageviewmandragone).performClick();
		assertEquals(STORE + "zombiesinside", opened(activity));

		activity.findViewById(R.id.buttonleft).performClick();
		// One step left from 1 wraps to 7, and one more comes back to the opening promo.
		assertEquals(7, activity.currentPromo);
		activity.findViewById(R.id.buttonleft).performClick();
		assertEquals(R.drawable.promoguessmyday, promoShown(activity));
		activity.findViewById(R.id.imageviewmandragone).performClick();
		assertEquals(STORE + "guessmyday", opened(activity));
	}

	@Test
	public void settingsTogglesAreShownAndKeptAcrossLaunches() {
		MainActivity activity = launchToMenu();
		MediaPlayer menuMusic = ReflectionHelpers.getField(activity, "mediaPlayer");
		SoundPool clicks = ReflectionHelpers.getField(activity, "soundPool");
		activity.findViewById(R.id.buttonsettings).performClick();
		// While sound is on, the settings button plays the finger click through the sound pool.
		assertTrue(shadowOf(clicks).wasResourcePlayed(R.raw.finger));
		assertEquals(Arrays.asList("Sound on", "Music on", "Vibrate on", "Credits"), Arrays.asList(
				label(activity, R.id.buttonsound), label(activity, R.id.buttonmusic),
				label(activity, R.id.buttonvibrate), label(activity, R.id.buttongraphics)));

		// Each toggle flips its label to off, and turning music off stops the menu music at once.
		activity.findViewById(R.id.buttonsound).performClick();
		activity.findViewById(R.id.buttonmusic).performClick();
		activity.findViewById(R.id.buttonvibrate).performClick();
		assertEquals("Sound off", label(activity, R.id.buttonsound));
		assertEquals("Music off", label(activity, R.id.buttonmusic));
		assertEquals("Vibrate off", label(activity, R.id.buttonvibrate));
		assertFalse(menuMusic.isPlaying());
		shadowOf(clicks).clearPlayed();
		// With sound off, the credits button plays no click.
		activity.findViewById(R.id.buttongraphics).performClick();
		assertFalse(shadowOf(clicks).wasResourcePlayed(R.raw.finger));

		AlertDialog credits = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(credits).getMessage().toString().startsWith("This game has been made by"));
		// The negative button closes the credits; the looper runs briefly before the check.
		credits.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(100);
		assertFalse(credits.isShowing());
		activity.findViewById(R.id.buttonback).performClick();
		assertTrue(shown(activity, R.id.buttonstory));

		// A new launch reads the toggles back from preferences, so they show off.
		MainActivity next = launchToMenu();
		next.findViewById(R.id.buttonsettings).performClick();
		assertEquals("Sound off", label(next, R.id.buttonsound));
		assertEquals("Music off", label(next, R.id.buttonmusic));
	}

	@Test
	public void backOnTheMenuSaysGoodbyeAndCloses() {
		MainActivity activity = launchToMenu();
		// Back on the menu toasts one of these goodbyes and finishes the activity.
		activity.onBackPressed();
		assertTrue(Arrays.asList("Enjoy Sample Studio games.", "Music is your friend...",
				"Bubble Frenzy is addictive.", "Bubble Frenzy offers a Baby Mode.",
				"Try Bubble Frenzy, it is free...").contains(ShadowToast.getTextOfLatestToast()));
		assertTrue(activity.isFinishing());

		MainActivity again = launchToMenu();
		// The exit button closes the activity the same way.
		again.findViewById(R.id.buttonexit).performClick();
		assertTrue(again.isFinishing());
	}
}
