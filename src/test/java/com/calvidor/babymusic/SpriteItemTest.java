/*
 * Draws SpriteItems onto real bitmaps, with Robolectric's native graphics so pixels can be read
 * back. The tests check the scaling of position, size and touch bounds to the screen. They also
 * check which of the item's three bitmaps appears when idle, touched or spinning.
 */
package com.calvidor.babymusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpriteItemTest {
	/**
	 * An 8 by 8 bitmap of one colour, so any covered pixel tells which bitmap was drawn.
	 */
	private static Bitmap solid(int color) {
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	@Test
	public void itIsScaledFromThePortraitReferenceToTheScreen() {
		Bitmap any = solid(Color.RED);
		// The asserted values imply a factor of 1.5 on both axes for a 720 by 1200 screen: 170
		// becomes 255, 135 becomes 202.5 and 130 becomes 195.
		SpriteItem item = new SpriteItem(any, any, any, 170, 135, 135, 130, 65, 63, 720, 1200, "1");
		assertEquals(255f, item.getX(), 0.01f);
		assertEquals(202.5f, item.getY(), 0.01f);
		assertEquals(202.5f, item.getWidth(), 0.01f);
		assertEquals(195f, item.getHeight(), 0.01f);
		// The 65 by 63 box centred in the item, scaled alike: 35..100 by 34..97 times 1.5.
		assertEquals(new Rect(52, 51, 150, 145), item.bounds);
	}

	@Test
	public void aLitItemShowsItsOverlayAndASpinWobblesForNineteenFrames() {
		SpriteItem item = new SpriteItem(solid(Color.RED), solid(Color.GREEN), solid(Color.BLUE),
				100, 100, 50, 50, 10, 10, 480, 800, "");
		// Pixel 125,125 is the centre of the 50 by 50 item at 100,100, so it shows whichever
		// bitmap the item drew.
		Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		item.draw(canvas);
		assertEquals(Color.RED, screen.getPixel(125, 125));
		// Touching lights the item, so the blue bitmap replaces the red one.
		item.touch(1000);
		item.draw(canvas);
		assertEquals(Color.BLUE, screen.getPixel(125, 125));

		// With touched cleared, every spin frame must show the green bitmap.
		item.touched = false;
		item.startSpin();
		for (int frame = 1; frame < 19; frame++) {
			item.draw(canvas);
			assertTrue(item.spinning);
			assertEquals(Color.GREEN, screen.getPixel(125, 125));
		}
		// After 18 frames the angle stands at -2. The nineteenth draw ends the spin, and the draw
		// after that shows red again.
		assertEquals(-2f, item.spinAngle, 0.01f);
		item.draw(canvas);
		assertFalse(item.spinning);
		item.draw(canvas);
		assertEquals(Color.RED, screen.getPixel(125, 125));
	}
}
