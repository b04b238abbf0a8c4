package kpop.dutacristian;

/**
 * Run on the UI thread once CacheFileTask has deleted a cached file: the item is no longer
 * downloaded but ready to be fetched again.
 */
final class CacheLoadCallback
	implements Runnable
{
	private final AudioCacheService service;
	private final String fromUri;
	private final String filePath;

	CacheLoadCallback(AudioCacheService service, String fromUri, String filePath)
	{
		this.service = service;
		this.fromUri = fromUri;
		this.filePath = filePath;
	}

	@Override
	public final void run()
	{
		// The downloaded flag and the READY status are both set before listeners are told of the
		// deletion.
		service.setDownloaded(fromUri, false);
		service.setStatus(fromUri, DownloadStatus.READY);
		service.broadcastDeleted(fromUri, filePath);
	}
}
