package kpop.dutacristian;

/**
 * The audio cache: where each remote file is kept locally and how far its download got.
 */
interface AudioCacheStore
{
	String getCacheDirectory();

	/**
	 * The path follows from the uri alone; getFilePath returns whatever path was stored for it.
	 */
	String generateFilePath(String fromUri);

	String getFilePath(String fromUri);

	String getDisplayName(String fromUri);

	boolean isCached(String fromUri);

	DownloadStatus getStatus(String fromUri);

	CacheItem getItem(String fromUri);

	void setPriority(String fromUri, int priority);

	void setFilePath(String fromUri, String toPath);

	void setPriorityAndStatus(String fromUri, int priority, DownloadStatus status);

	/**
	 * In AudioCacheMap, setStatus and setPriorityAndStatus tell the listener of a change; the
	 * other setters do not.
	 */
	void setStatus(String fromUri, DownloadStatus status);

	void setDownloaded(String fromUri, boolean downloaded);

	boolean hasItem(String fromUri);

	void setListener(CacheListener listener);
}
