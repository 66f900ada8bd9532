package com.calvidor.babymusic;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Dialog button handler that opens the store page of promo 7, then sends the activity on to its
 * menu so it is not left on the splash.
 */
final class TryBubbleCountListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	TryBubbleCountListener(MainActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The same page as promo 7 in MainActivity.onClick.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
				.parse("https://play.google.com/store/apps/details?id=com.calvidor.bubblecount")));
		// This runs after the store intent is sent, so the activity behind the store page is the
		// menu; the promo dialog test expects this.
		activity.showMenu();
	}
}
