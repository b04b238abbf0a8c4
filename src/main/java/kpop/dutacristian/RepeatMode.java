package kpop.dutacristian;

/**
 * What happens when a track completes.
 */
public enum RepeatMode {
	/**
	 * Overwritten from the user's setting on every load or expand.
	 */
	OFF, ONE_TRACK, ALL_TRACKS
}
