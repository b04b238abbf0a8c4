package kpop.dutacristian;

import android.app.Activity;
import android.view.View;

/**
 * Chooses the next ad network to try when one cannot show.
 */
public interface FallbackListener {
	/**
	 * Called with the activity and view in which the next network should show.
	 */
	void getNextFallbackNetwork(Activity activity, View view);

	void resetFallbackIndex();
}
