package kpop.dutacristian;

/**
 * Kind of a playlist entry: a file, a live stream, or a playlist file listing other entries.
 */
public enum StreamType {
	FILE, STREAM, PLAYLIST;

	/**
	 * Only STREAM counts; PLAYLIST entries are not streams here.
	 */
	public boolean isStream() {
		return this == STREAM;
	}
}
