package kpop.dutacristian;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads the user's stream type setting from the default preferences.
 */
public final class PodcastPreferences {

	private PodcastPreferences() {
	}

	/**
	 * STREAM when unset; a stored value that is not a StreamType name makes valueOf throw.
	 */
	public static StreamType getStreamType(final Context context) {
		return StreamType.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("stream_type", StreamType.STREAM.name()));
	}
}
