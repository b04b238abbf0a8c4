package kpop.dutacristian;

/**
 * Where a playlist's asset tracks live. AUTOMATIC: the asset folder is the playlist id's part
 * before '/'.
 */
public enum TrackDirectoryType {
	/**
	 * The only value, and the builder's default.
	 */
	AUTOMATIC
}
