/*
 * Recolors a touched TextView on press and restores the resting color, the same one styleButton
 * sets, on release or cancel.
 */
package com.calvidor.babymusic;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public final class ButtonTouchListener implements View.OnTouchListener {

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			((TextView) v).setTextColor(0xff8b0000);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			((TextView) v).setTextColor(0xffffe4e1);
			break;
		}
		// Returning false leaves the event unconsumed, so the view's own click handling still runs
		// after the recolor.
		return false;
	}
}
