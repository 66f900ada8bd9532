/*
 * Dialog button handler that sends the activity back to its menu, whichever button was pressed.
 */
package com.calvidor.babymusic;

import android.content.DialogInterface;

final class CloseDialogListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	CloseDialogListener(MainActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.showMenu();
	}
}
