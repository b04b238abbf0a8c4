package kpop.dutacristian;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * An ad network that AdFallbackManager can choose. The lifecycle hooks do nothing unless a network
 * overrides them.
 */
public abstract class FallbackNetwork {
	/** Asked for the next network or a reset; set by AdFallbackManager when it chooses this one. */
	FallbackListener listener;
	boolean isFallback;

	protected abstract boolean isReady();

	/**
	 * Returns whether the network could show in the given view.
	 */
	protected abstract boolean showIn(Activity activity, View view);

	public abstract boolean show(Activity activity, ViewGroup container, AdDisplayCallback callback);

	/**
	 * @return the id of the view this network shows in
	 */
	protected abstract int getViewId();

	/**
	 * These hooks are no-ops, so a subclass overrides only those it needs.
	 */
	void onCreate(Activity activity) {
	}

	void onStart(Activity activity) {
	}

	void onResume(Activity activity) {
	}
}
