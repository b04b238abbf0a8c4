package kpop.dutacristian;

/**
 * Passes each status change of a freshly loaded cache on to the cache service's broadcast.
 */
final class CacheMapListener
	implements CacheListener
{
	private final AudioCacheLoaderReceiver receiver;

	CacheMapListener(AudioCacheLoaderReceiver receiver)
	{
		this.receiver = receiver;
	}

	@Override
	public final void onStatusChanged(String uri, DownloadStatus status)
	{
		// Every change is passed on at once through the receiver's service; none is filtered.
		receiver.service.broadcastStatusChange(uri, status);
	}
}
