package kpop.dutacristian;

/**
 * One running download of FileDownloader: progress goes to the downloader, and setting
 * cancelled stops HttpDownloader.download.
 */
final class DownloadTask
{
	final FileDownloader downloader;
	final String uri;
	/**
	 * Volatile so that a change made on another thread is seen by the download loop.
	 */
	volatile boolean cancelled;

	DownloadTask(FileDownloader downloader, String uri)
	{
		this.downloader = downloader;
		this.uri = uri;
	}
}
