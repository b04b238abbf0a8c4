package kpop.dutacristian;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a runnable every delayMillis while running is set. The owner starts it by posting
 * tickRunnable and stops it by removing tickRunnable and clearing running.
 */
final class ProgressTicker {

	/**
	 * Bound to the main looper, so every tick runs on the UI thread.
	 */
	final Handler	handler		= new Handler(Looper.getMainLooper());
	long			delayMillis	= 500L;
	boolean			running;
	final Runnable	tickRunnable;

	ProgressTicker(final Runnable runnable) {
		tickRunnable = new Runnable() {
			@Override
			public void run() {
				runnable.run();
				// Checked after the tick, so clearing running inside it stops rescheduling.
				if (running) {
					handler.postDelayed(this, delayMillis);
				}
			}
		};
	}
}
