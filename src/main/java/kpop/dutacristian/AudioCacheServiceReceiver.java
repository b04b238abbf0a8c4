package kpop.dutacristian;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for broadcasts from the cache service; it takes no action.
 */
public class AudioCacheServiceReceiver extends BroadcastReceiver {

	/**
	 * Never assigned; onReceive does nothing.
	 */
	Audio95940 audio;

	/**
	 * Does nothing: registering it has no effect on the service or the activity.
	 */
	@Override
	public void onReceive(final Context context, final Intent intent) {
	}
}
