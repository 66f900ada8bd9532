package com.calvidor.babymusic;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowView;

/**
 * The start, with Robolectric as the device: launches MainActivity as a launcher would, lets the
 * splash run out, prints what the screen then shows and writes it to target/screen.png. Its name
 * keeps it out of the normal test run: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		// Views draw on each frame as on a device, so the picture shows them where a device would.
		ShadowView.setUseRealDrawTraversals(true);
		MainActivity activity = Host.launch();
		// Lets the splash run out, as the class note says, before the screen is read.
		Host.idle(5000);

		View screen = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		screen.draw(canvas);
		// A dialog has its own window, which the decor view above does not draw, so it is drawn
		// over the picture, centred as a device shows it.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			View window = dialog.getWindow().getDecorView();
			canvas.translate((picture.getWidth() - window.getWidth()) / 2f,
					(picture.getHeight() - window.getHeight()) / 2f);
			window.draw(canvas);
			// With a dialog up, the printed text comes from the dialog alone.
			screen = window;
		}
		System.out.println("Screen: " + shownText(screen));
		// The target directory must exist under the working directory; otherwise FileOutputStream
		// throws FileNotFoundException.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Wrote target/screen.png");
	}

	/**
	 * Gathers the non-empty text of shown TextViews depth-first in child order, each as "[text] ";
	 * gives an empty string when there is none.
	 */
	private static String shownText(View view) {
		String text = "";
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				text += shownText(((ViewGroup) view).getChildAt(i));
			}
		} else if (view instanceof TextView && view.isShown()
				&& ((TextView) view).getText().length() > 0) {
			text += "[" + ((TextView) view).getText() + "] ";
		}
		return text;
	}
}
