package kpop.dutacristian;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Hands the screens' lifecycle events on to the ad networks through AdFallbackManager. Back, restart
 * and prepare have nothing to hand on, since no ad network is active.
 */
public final class ActivityLifecycleHelper {
	public static void onCreate(Activity activity, LinearLayout layout) {
		// Each handler passes the event straight on, with nothing done before or after it.
		AdFallbackManager.onActivityCreated(activity);
	}

	public static void onStart(Activity activity) {
		AdFallbackManager.onActivityStarted(activity);
	}

	public static void onResume(Activity activity) {
		AdFallbackManager.onActivityResumed(activity);
	}

	public static void onPause(Activity activity) {
		// Pause, stop and destroy reach AdFallbackManager without the activity.
		AdFallbackManager.onActivityPaused();
	}

	public static void onStop(Activity activity) {
		AdFallbackManager.onActivityStopped();
	}

	public static void onDestroy(Activity activity) {
		AdFallbackManager.onActivityDestroyed();
	}

	public static void onBackPressed(Activity activity) {
	}

	public static void onRestart() {
	}

	public static void prepare() {
	}

	/**
	 * Runs the action for the activity.
	 */
	public static void execute(Activity activity, Runnable action) {
		// Runs at once, on the calling thread; the activity is not consulted.
		action.run();
	}
}
