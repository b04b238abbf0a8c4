package kpop.dutacristian;

/**
 * One entry of the audio cache: the remote uri, the local file path and its download state.
 */
final class CacheItem
{
	final String uri;
	String path;
	DownloadStatus status;
	int priority;
	boolean downloaded;

	/**
	 * A new item has no path, status NONE, priority 0 and is not downloaded.
	 */
	CacheItem(String uri)
	{
		this.uri = uri;
		this.path = "";
		this.status = DownloadStatus.NONE;
	}

	static CacheItem empty()
	{
		return new CacheItem("");
	}
}
