/*
 * Checks on a bare Robolectric activity that ButtonTouchListener darkens a button's text while it
 * is pressed, restores it on release or cancel, and still lets the click through.
 */
package com.calvidor.babymusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ButtonTouchListenerTest {
	private static void touch(Button button, int action) {
		long now = SystemClock.uptimeMillis();
		// Down and up land at (1, 1), inside the laid-out button; the listener must not consume
		// them, or the button's own click handling would never see the events.
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
	}

	@Test
	public void pressedTextTurnsDarkRedAndComesBackAndTheClickStillPasses() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Button button = new Button(activity);
		activity.setContentView(button);
		Host.idle(100);
		boolean[] clicked = { false };
		button.setOnTouchListener(new ButtonTouchListener());
		button.setOnClickListener(view -> clicked[0] = true);

		touch(button, MotionEvent.ACTION_DOWN);
		assertEquals(0xff8b0000, button.getCurrentTextColor());
		touch(button, MotionEvent.ACTION_UP);
		assertEquals(0xffffe4e1, button.getCurrentTextColor());
		// The view posts the click on release rather than running it at once, so the looper must
		// run before the flag is set.
		Host.idle(100);
		assertTrue(clicked[0]);

		touch(button, MotionEvent.ACTION_DOWN);
		touch(button, MotionEvent.ACTION_CANCEL);
		assertEquals(0xffffe4e1, button.getCurrentTextColor());
	}
}
