package kpop.dutacristian;

/**
 * Order in which the playlist is played.
 */
public enum PlaylistMode {
	/**
	 * Overwritten from the user's setting on every load or expand.
	 */
	SEQUENTIAL, SHUFFLE
}
