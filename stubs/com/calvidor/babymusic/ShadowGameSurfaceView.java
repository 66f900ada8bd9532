package com.calvidor.babymusic;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Application.ActivityLifecycleCallbacks;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Stand-in for the device's display surface, with Robolectric as the host (named in
 * robolectric.properties). Robolectric's own holder never reports a surface and hands out no
 * canvas, so GameThread could not draw. This one keeps the callbacks and reports surfaceCreated
 * once the view is attached (posted to the main looper, as a device does after layout) and
 * surfaceDestroyed when it is detached; as on a device, the surface also goes away while the
 * activity is stopped and comes back when it starts again. It hands out a Canvas on a
 * screen-sized bitmap and paces posting to the display's refresh.
 */
@Implements(SurfaceView.class)
public class ShadowGameSurfaceView extends ShadowSurfaceView {
	@RealObject
	private SurfaceView realView;
	private final Surface surface = new Surface();

	@Override
	@Implementation
	protected SurfaceHolder getHolder() {
		return surface;
	}

	@Override
	@Implementation
	protected void onAttachedToWindow() {
		DisplayMetrics metrics = realView.getResources().getDisplayMetrics();
		surface.frame = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels,
				Bitmap.Config.ARGB_8888);
		new Handler(Looper.getMainLooper()).post(surface::created);
		((Activity) realView.getContext()).registerActivityLifecycleCallbacks(surface);
	}

	@Implementation
	protected void onDetachedFromWindow() {
		reflector(SurfaceViewReflector.class, realView).onDetachedFromWindow();
		((Activity) realView.getContext()).unregisterActivityLifecycleCallbacks(surface);
		surface.destroyed();
	}

	final class Surface extends FakeSurfaceHolder implements ActivityLifecycleCallbacks {
		volatile Bitmap frame;
		private boolean exists;
		private long lastPost;

		void created() {
			if (!exists && realView.isAttachedToWindow()) {
				exists = true;
				for (SurfaceHolder.Callback callback : getCallbacks()) {
					callback.surfaceCreated(this);
				}
			}
		}

		void destroyed() {
			if (exists) {
				exists = false;
				for (SurfaceHolder.Callback callback : getCallbacks()) {
					callback.surfaceDestroyed(this);
				}
			}
		}

		/**
		 * Unlike a device holder, this ignores the dirty rect, never returns null while no surface
		 * exists, and gives a fresh Canvas over the whole frame each time.
		 */
		@Override
		public Canvas lockCanvas(Rect dirty) {
			return new Canvas(frame);
		}

		// Posting waits for the display's next refresh, sixty a second, as on a device.
		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			long wait = lastPost + 16 - System.currentTimeMillis();
			if (wait > 0) {
				try {
					Thread.sleep(wait);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			lastPost = System.currentTimeMillis();
		}

		@Override
		public void onActivityStarted(Activity activity) {
			created();
		}

		@Override
		public void onActivityStopped(Activity activity) {
			destroyed();
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle state) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle state) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	}

	@ForType(SurfaceView.class)
	interface SurfaceViewReflector {
		@Direct
		void onDetachedFromWindow();
	}
}
