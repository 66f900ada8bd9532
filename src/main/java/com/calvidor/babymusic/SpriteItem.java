/*
 * A tappable screen item laid out in a 480x800 reference space and scaled to the real screen when
 * it is built. draw picks a bitmap from its state: while spinning it rotates the canvas through a
 * short wobble and draws the spin bitmap; otherwise it draws the normal bitmap, with the touched
 * bitmap on top once touch has been called. startSpin starts one wobble, which ends by itself
 * after 19 draws. Nothing in this class clears touched.
 */
package com.calvidor.babymusic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

public final class SpriteItem {
	
	/**
	 * The normal bitmap's size sets the source rectangle for all three bitmaps.
	 */
	Bitmap normalBitmap;
	Bitmap spinBitmap;
	Bitmap touchedBitmap;
	
	public float x;
	public float y;
	public float width;
	public float height;
	
	float centerX;
	float centerY;
	
	String tag = ""; 
	
	boolean touched = false;
	boolean spinning = false;
	long touchStartTime;
	/**
	 * Counts draw calls since the current wobble began; it is reset to 0 when the wobble ends.
	 */
	int spinFrame = 0;
	float pivotX;
	float pivotY;
	Matrix spinMatrix = new Matrix();
	float spinAngle = 0f;
	long touchTime;
	
	/**
	 * Hit box relative to the item's own top-left corner, not to the screen.
	 */
	Rect bounds = new Rect();

	/**
	 * Shared by every instance and overwritten on each draw, so items must be drawn one at a time.
	 */
	final static Rect srcRect = new Rect();
	final static Rect dstRect = new Rect();

	SpriteItem(Bitmap normalBitmap, Bitmap spinBitmap, Bitmap touchedBitmap,
			float x, float y, float width, float height,
			int boundsWidth, int boundsHeight, int screenWidth, int screenHeight, String tag) {
		
		this.normalBitmap = normalBitmap;
		this.spinBitmap = spinBitmap;
		this.touchedBitmap = touchedBitmap;
		this.tag = tag;
		
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		
		// The centre is worked out from the unscaled values and is replaced only by a draw that is
		// not spinning.
		this.centerX = (this.width / 2) + x;
		this.centerY = (this.height / 2) + y;
		
		// Centres a boundsWidth by boundsHeight box within the item's own width and height.
		this.bounds.left = (int) (this.width / 2) - (boundsWidth / 2);
		this.bounds.top = (int) (this.height / 2) - (boundsHeight / 2);
		// Example: width 100 and boundsWidth 60 give left 50 - 30 = 20 and right 80.
		this.bounds.right = this.bounds.left + boundsWidth;
		this.bounds.bottom = this.bounds.top + boundsHeight;
		
		// scale from the 480x800 reference layout to the screen size
		this.x *= (screenWidth / 480f);
		this.y *= (screenHeight / 800f);
		this.width *= (screenWidth / 480f);
		this.height *= (screenHeight / 800f);	

		// Compound assignment casts back to int; on a 720-wide screen the factor is 1.5, so left
		// 20 becomes 30 and right 80 becomes 120.
		this.bounds.right *= (screenWidth / 480f);
		this.bounds.top *= (screenHeight / 800f);
		this.bounds.left *= (screenWidth / 480f);
		this.bounds.bottom *= (screenHeight / 800f);
}	

	public final float getX() {	
		return this.x;
	}
	
	public final void touch(long eventTime) {
		touched = true;
		this.touchTime = eventTime;
		// Stores both the event's own time and the current wall-clock time.
		this.touchStartTime = System.currentTimeMillis();
	}

	public final void draw(Canvas c) {
		
		srcRect.left = 0;
		srcRect.top = 0;
		srcRect.right = normalBitmap.getWidth();
		srcRect.bottom = normalBitmap.getHeight();	
		
		if(spinning) {
			// The frame is advanced before the angle step: frames 1-3 add 5 each, 4-11 take 3
			// each, and 12-18 add 1 each.
			spinFrame ++;
			pivotX = x + (width / 2);
			pivotY = y + (height / 2);
			spinMatrix.reset();
			// The 19th draw resets the wobble, and then draws that frame at angle 0.
			if(spinFrame >= 19) {
				spinFrame = 0;
		    	spinAngle = 0f;
		    	spinning = false;
			}			
	    	// wobble: swing forward, back, then settle
	    	if(spinFrame >= 1 && spinFrame < 4) {
	    		spinAngle += 5f;
	    	}
	    	if(spinFrame >= 4 && spinFrame < 12) {
	    		spinAngle -= 3f;
	    	}
	    	if(spinFrame >= 12 && spinFrame < 19) {
	    		spinAngle += 1f;
	    	}
	    	
	    	spinMatrix.setRotate(spinAngle, pivotX, pivotY);
	    	
	    	// setMatrix replaces the whole canvas matrix, so the rotation about the item's centre
	    	// is the only transform in effect.
	    	c.setMatrix(spinMatrix);
			x = pivotX - (width / 2);
			y = pivotY - (height / 2);    	
	    	
	    	dstRect.left = (int)x;
			dstRect.top = (int)y;
			dstRect.right = (int)(x + width);
			dstRect.bottom = (int)(y + height);
		
	    	c.drawBitmap(spinBitmap, srcRect, dstRect, null);   	
	    	// Resetting the matrix keeps later draws on this canvas from being rotated.
	    	c.setMatrix(null);
		} else {
			if(!spinning) {
				dstRect.left = (int)x;
				dstRect.top = (int)y;
				dstRect.right = (int)(x + width);
				dstRect.bottom = (int)(y + height);
				
				c.drawBitmap(normalBitmap, srcRect, dstRect, null);
			}
			
			// The touched bitmap goes on top of the normal one, at the same position and size.
			if(touched) {				
				spinning = false;
				dstRect.left = (int)x;
				dstRect.top = (int)y;
				dstRect.right = (int)(x + width);
				dstRect.bottom = (int)(y + height);
							
				c.drawBitmap(touchedBitmap, srcRect, dstRect, null);
			}
			
			this.centerX = (this.width / 2) + x;
			this.centerY = (this.height / 2) + y;
		}
	}

	
	public final float getY() {
		return this.y;
	}

	public final float getHeight() {
		return this.height;
	}
		
	public final float getWidth() {
		return this.width;
	}

	public final void startSpin() {
		spinning = true;		
	}

	public final boolean isTouched() {
		return touched;
	}


}
