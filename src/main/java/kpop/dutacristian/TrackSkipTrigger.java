package kpop.dutacristian;

/**
 * Why the playlist moves to another track: by the user, or because a track completed.
 */
public enum TrackSkipTrigger {
	/**
	 * values() and ordinal() follow this order, so adding a constant at the end keeps the existing
	 * ordinals.
	 */
	MANUAL, COMPLETED
}
