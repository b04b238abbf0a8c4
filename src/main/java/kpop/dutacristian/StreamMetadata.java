package kpop.dutacristian;

/**
 * The status line of a stream server (its /7.html page). empty() is one shared instance that
 * callers compare by identity.
 */
final class StreamMetadata
{
	/**
	 * All zeros, so its status reads as offline and its title is "".
	 */
	private static final StreamMetadata EMPTY = new StreamMetadata(0, 0, 0, 0, 0, 0, "");

	private final int currentListeners;
	private final int status;
	private final int peakListeners;
	private final int maxListeners;
	private final int uniqueListeners;
	private final int bitrate;
	private final String songTitle;

	StreamMetadata(int currentListeners, int status, int peakListeners, int maxListeners,
		int uniqueListeners, int bitrate, String songTitle)
	{
		this.currentListeners = currentListeners;
		this.status = status;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.uniqueListeners = uniqueListeners;
		this.bitrate = bitrate;
		// A null title becomes "", so getSongTitle never returns null.
		this.songTitle = songTitle != null ? songTitle : "";
	}

	/**
	 * Always the same instance; a parsed all-zero line is a different object and fails an ==
	 * check.
	 */
	static StreamMetadata empty()
	{
		return EMPTY;
	}

	String getSongTitle()
	{
		return songTitle;
	}

	/** 0 when the server is offline. */
	int getStatus()
	{
		return status;
	}

	int getCurrentListeners()
	{
		return currentListeners;
	}

	int getUniqueListeners()
	{
		return uniqueListeners;
	}

	int getPeakListeners()
	{
		return peakListeners;
	}

	int getMaxListeners()
	{
		return maxListeners;
	}

	int getBitrate()
	{
		return bitrate;
	}
}
