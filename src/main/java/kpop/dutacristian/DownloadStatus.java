package kpop.dutacristian;

/**
 * Where a cache item stands in its download.
 */
enum DownloadStatus
{
	/**
	 * NONE is the status every new CacheItem starts with.
	 */
	NONE,
	QUEUED,
	DOWNLOADING,
	DOWNLOADED,
	/**
	 * READY follows deleting a cached file.
	 */
	READY,
	CANCELLED,
	ERROR
}
