/*
 * A single fading dot that moves by a fixed random velocity on each update, drops its alpha by 2
 * per step, and dies when the alpha runs out or its age reaches its lifetime. Callers are expected
 * to call update and draw each frame and drop it once isAlive turns false. Every particle shares
 * one static Paint, so draw sets the colour again before each circle.
 */
package com.calvidor.babymusic;

import android.graphics.Canvas;
import android.graphics.Paint;

// birth, live, die
// age, lifetime
public final class Particle {
	public int maxRadius = 0;
	final static Paint paint = new Paint();
	  
	 private float x;
	  private float y;
	  private double velocityX;
	  private double velocityY;
	  private int lifetime;
	  private int color;
	  // 0 = alive, 1 = dead
	  private int state;
	  private float initRadius;
	  private float radius;
	  private int age;

	  public Particle( int centerX, int centerY, int color ) {		  
	    this.x = centerX;
	    this.y = centerY;
	    this.state = 0;
	    this.initRadius = radius;
	    // randomInt is inclusive at both ends, so a particle lives 5 to 10 updates.
	    this.lifetime = randomInt( 5, 10 );
	    this.age = 0;
	    this.maxRadius = 5;
	    // randomOffset gives [-20, 40), so each velocity component falls in [-40, 20).
	    this.velocityX = randomOffset()-20.0;
	    this.velocityY = randomOffset()-20.0;
	    // Faster particles are slowed to 70%; for example (-30, -30) has squared speed 1800 > 400
	    // and becomes (-21, -21).
	    if((velocityX*velocityX)+(velocityY*velocityY) > 20.0 * 20.0) {
	    	this.velocityX *= 0.7;
	    	this.velocityY *= 0.7;
	    }
	    // result unused; only advances the random sequence
	    randomInt(0,4);
	    this.radius = randomInt( 1, maxRadius );	    
	    this.color = color;
	    paint.setColor( this.color );
	  }

	  static private int randomInt( int min, int max ) {
	    // The range is widened by one before truncation so max can be reached; for example (1, 5)
	    // gives 1 + [0, 5) truncated to 1..5.
	    return ( (int)( min + ( Math.random() * ( ( max - min ) + 1 ) ) ) );
	  }

	  static private double randomOffset(){
	    return( -20.0 + ( Math.random() * 60.0 ) );
	  }

	  public final void draw( Canvas canvas ) {
	    paint.setColor( this.color );
	    canvas.drawCircle(this.x, this.y, this.radius, paint);
	    paint.setColor( this.color);
	  }	

	  public final boolean isAlive() {
	    return state == 0;
	  }
	  
	  public final void update() {
	    if( this.state != 1 ) {
	      this.x = (float) (this.x + velocityX);
	      this.y = (float) (this.y + velocityY);
	      // The top byte of the ARGB colour is the alpha; an alpha of 255 becomes 253 after one
	      // step.
	      int newAlpha = (this.color >>> 24) - 2;
	      if( newAlpha <= 0 ) {
	    	  this.state = 1;
	      } else {				
	    	  this.color = (this.color & 0xFFFFFF) + (newAlpha << 24);				
	    	  paint.setAlpha(newAlpha);
	    	  this.age++;
	      }
	      // Since the lifetime is at most 10, a fully opaque particle ages out long before its
	      // alpha reaches zero.
	      if( this.age >= this.lifetime ) {
	    	  this.state = 1;
	      }
	    }
	  }
	}
