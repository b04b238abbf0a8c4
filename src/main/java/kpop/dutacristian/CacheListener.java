package kpop.dutacristian;

/**
 * Told by the audio cache of each status change of an item.
 */
interface CacheListener
{
	/**
	 * Called with the item's uri and the status it has just taken.
	 */
	void onStatusChanged(String uri, DownloadStatus status);
}
