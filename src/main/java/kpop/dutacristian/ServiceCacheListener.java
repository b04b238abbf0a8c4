package kpop.dutacristian;

/**
 * Passes each cache status change on to the cache service's broadcast.
 */
final class ServiceCacheListener
	implements CacheListener
{
	private final AudioCacheService service;

	ServiceCacheListener(AudioCacheService service)
	{
		this.service = service;
	}

	/**
	 * No filtering: every change, repeated or not, becomes a broadcast.
	 */
	@Override
	public final void onStatusChanged(String uri, DownloadStatus status)
	{
		service.broadcastStatusChange(uri, status);
	}
}
