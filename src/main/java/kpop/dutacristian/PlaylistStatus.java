package kpop.dutacristian;

/**
 * What the playlist manager is doing or last did.
 */
public enum PlaylistStatus {
	/**
	 * The ERROR broadcast carries one of these names, parsed with valueOf.
	 */
	IDLE, LOADING, LOADED, EXPANDING, EXPANDED, SAVING, SAVED, ERROR_EXPANDING, ERROR_SAVING
}
