package kpop.dutacristian;

/**
 * State of the playback service's player.
 */
public enum PlayerState {
	/**
	 * Sent in broadcasts by name and read back with valueOf, so renaming a constant breaks the
	 * receiver.
	 */
	Preparing, Playing, Paused, Stopped
}
