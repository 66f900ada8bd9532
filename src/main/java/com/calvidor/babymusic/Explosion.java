/*
 * Holds one burst of 40 particles spawned at a single point in one color. update advances each
 * live particle and marks the burst finished once none is alive, and draw paints only the live
 * ones.
 */
package com.calvidor.babymusic;

import android.graphics.Canvas;
import android.util.Log;

public class Explosion {

	private static final String tag = Explosion.class.getSimpleName();
	private Particle[] particles;
	private int color;
	private int count;
	private int state; // 0:active; 1:inactive

	public Explosion() {
	}

	public Explosion(int x, int y, int color) {

		Log.d(tag, "Explosion created at " + x + "," + y);
		state = 0; // active

		particles = new Particle[40];

		this.color = color;

		for (int i = 0; i < particles.length; i++) {
			particles[i] = new Particle(x, y, this.color);
		}

		count = particles.length;

	}

	public final void draw(Canvas canvas) {
		for (int i = 0; i < particles.length; i++) {
			if (particles[i].isAlive()) {
				particles[i].draw(canvas);
			}
		}
	}

	public final boolean isActive() {
		return (state == 0);
	}

	public final boolean isFinished() {
		return (state == 1);
	}

	public final void update() {
		if (state == 1)
			return;

		// allDead stays true only if no particle was alive on entry, so a particle that dies
		// inside this update still counts as alive, and the burst finishes one call after its last
		// particle dies.
		boolean allDead = true;

		for (int i = 0; i < particles.length; i++) {
			if (particles[i].isAlive()) {
				particles[i].update();
				allDead = false;
			}
		}

		if (allDead) {
			state = 1; // inactive
		}
	}
}
