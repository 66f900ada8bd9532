package com.calvidor.babymusic;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.animation.Animation;

/**
 * Runs when the promo animation ends. It counts showings in preferences and shows the menu once
 * five have been counted.
 */
final class PromoAnimationListener implements Animation.AnimationListener {
	
	final MainActivity activity;
	
	PromoAnimationListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		activity.prefs = this.activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
		activity.promoCount = activity.prefs.getInt("promoIndex", 0);
		Log.e("BabyMove", "PROMO_INDEX "+activity.promoCount);
		// Stored values 0 to 4 show the promo dialog, whose buttons lead on to the menu, and raise
		// the count by one; from 5 on, the menu is shown instead.
		if(activity.promoCount < 5) {
			MainActivity.showBubbleCountDialog(activity);
			activity.promoCount++;
			SharedPreferences.Editor editor = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit();	
			editor.putInt("promoIndex", activity.promoCount);
			// commit writes synchronously, so the next read of promoIndex sees the new value.
			editor.commit();
						
		} else {
			activity.showMenu();
		}
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
