/*
 * Dialog button handler that does nothing on any click, so only the dialog's own default handling
 * applies.
 */
package com.calvidor.babymusic;

import android.content.DialogInterface;

final class IgnoreClickListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	IgnoreClickListener(MainActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
