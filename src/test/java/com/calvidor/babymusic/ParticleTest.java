/*
 * Steps particles and explosions with update() and checks when isAlive, isActive and isFinished
 * change.
 */
package com.calvidor.babymusic;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParticleTest {
	@Test
	public void aParticleDiesOfAgeOrWhenItFadesOut() {
		Particle particle = new Particle(0, 0, Color.WHITE);
		// Liveness is checked before each update, so it must hold for the first five. Ten updates
		// exceed the longest lifetime, so the particle is dead afterwards.
		for (int update = 1; update <= 10; update++) {
			// A lifetime is 5 to 10 updates.
			assertTrue(update > 5 || particle.isAlive());
			particle.update();
		}
		assertFalse(particle.isAlive());

		// An alpha of 2 out of 255 ends the particle after one update, well before any age limit.
		Particle faint = new Particle(0, 0, Color.argb(2, 255, 255, 255));
		assertTrue(faint.isAlive());
		faint.update();
		assertFalse(faint.isAlive());
	}

	@Test
	public void anExplosionFinishesOnlyOnceNoParticleLives() {
		Explosion explosion = new Explosion(0, 0, Color.WHITE);
		int updates = 0;
		// Counts updates until the explosion finishes. It must report active on each pass.
		while (!explosion.isFinished()) {
			assertTrue(explosion.isActive());
			explosion.update();
			updates++;
		}
		// Its longest-lived particle lasts 5 to 10 updates, and the update after finds none alive.
		assertTrue(updates >= 6 && updates <= 11);
		assertFalse(explosion.isActive());
	}
}
