/*
 * Checks what the splash leads to on each launch, from the promoIndex count kept in preferences:
 * the promo dialog while fewer than five showings are counted, the menu after. The looper is idled
 * five seconds to get past the splash.
 */
package com.calvidor.babymusic;

import static com.calvidor.babymusic.Host.idle;
import static com.calvidor.babymusic.Host.launch;
import static com.calvidor.babymusic.Host.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	private static int showings(MainActivity activity) {
		return activity.getSharedPreferences("MyPrefsFile", 0).getInt("promoIndex", 0);
	}

	@Test
	public void firstLaunchShowsThePromoDialogAndLaterThanksTheMenu() {
		MainActivity activity = launch();
		assertTrue(shown(activity, R.id.splashlayout));
		idle(5000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Try BUBBLE COUNT !"));
		// Each showing adds one to the saved count.
		assertEquals(1, showings(activity));

		// The negative button dismisses the dialog and goes to the menu, state 3, with all four
		// buttons shown.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(1000);
		assertFalse(dialog.isShowing());
		assertEquals(3, activity.state);
		for (int id : new int[] { R.id.buttonstory, R.id.buttonfreemode, R.id.buttonsettings, R.id.buttonexit }) {
			assertTrue(shown(activity, id));
		}
	}

	@Test
	public void eachLaunchCountsAShowingAndFromTheFifthTheSplashLeadsToTheMenu() {
		RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", 0).edit()
				.putInt("promoIndex", 4).commit();
		MainActivity activity = launch();
		idle(5000);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(5, showings(activity));
		// Cleared so that a null below means no dialog on the second launch.
		ShadowAlertDialog.reset();

		MainActivity next = launch();
		idle(5000);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(shown(next, R.id.buttonstory));
		// With the dialog skipped, the count stays at 5.
		assertEquals(5, showings(next));
	}
}
