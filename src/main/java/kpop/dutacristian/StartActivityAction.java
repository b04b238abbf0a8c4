package kpop.dutacristian;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the intent's activity from the given activity when run.
 */
final class StartActivityAction implements Runnable {
	private final Activity activity;
	private final Intent intent;

	/**
	 * Holds the activity until run.
	 */
	StartActivityAction(Activity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}

	@Override
	public void run() {
		activity.startActivity(intent);
	}
}
