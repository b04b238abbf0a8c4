/*
 * Turns FileDownloader broadcasts into cache entry updates and app-wide AudioCache broadcasts.
 * Each handler ignores a missing or empty FROM_URI and any URI the service's cache has no item
 * for. DOWNLOADING sets its status and rebroadcasts with the target path. DOWNLOADED also marks
 * the entry downloaded and passes the autoplay flag on. CANCELLED only updates the status. ERROR
 * updates the status and rebroadcasts, with the downloader's message when one was sent.
 */
package kpop.dutacristian;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FileDownloaderReceiver extends BroadcastReceiver {
	
	final AudioCacheService service;

	public FileDownloaderReceiver(final AudioCacheService service) {
		super();

		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {

		final String action = intent.getAction();
		
		String from_uri,to_path;
		
	    if ("kpop.sampleapp.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
			from_uri = intent.getStringExtra("kpop.sampleapp.extra.FROM_URI");
			if (from_uri != null && from_uri.length() > 0) {
				// service.cache is read without a null check. onDestroy unregisters this receiver
				// before it sets cache to null, which keeps these calls from reaching a null
				// cache.
				if (service.cache.hasItem(from_uri)) {
					to_path = intent.getStringExtra("kpop.sampleapp.extra.TO_PATH");
					service.cache.setStatus(from_uri, DownloadStatus.DOWNLOADING);
					service.broadcastDownloading(from_uri, to_path);
				}
			}
	    }	    

	    if ("kpop.sampleapp.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
			from_uri = intent.getStringExtra("kpop.sampleapp.extra.FROM_URI");
			if (from_uri != null && from_uri.length() > 0) {
				if (service.cache.hasItem(from_uri)) {
					to_path = intent.getStringExtra("kpop.sampleapp.extra.TO_PATH");
					service.cache.setDownloaded(from_uri, true);
					service.cache.setStatus(from_uri, DownloadStatus.DOWNLOADED);
					boolean playAfterDownload = intent.getBooleanExtra("kpop.sampleapp.extra.AUTOPLAY", false);
					service.broadcastDownloaded(from_uri, to_path, playAfterDownload);
				}
			}
	    } else 
	    if ("kpop.sampleapp.FileDownloader.broadcast.CANCELLED".equals(action)) {
			from_uri = intent.getStringExtra("kpop.sampleapp.extra.FROM_URI");
			if (from_uri != null && from_uri.length() > 0) {
				if (service.cache.hasItem(from_uri)) {
					service.cache.setStatus(from_uri, DownloadStatus.CANCELLED);
				}
			}
	    } else 
	    if ("kpop.sampleapp.FileDownloader.broadcast.ERROR".equals(action)) {
			from_uri = intent.getStringExtra("kpop.sampleapp.extra.FROM_URI");
			if (from_uri != null && from_uri.length() > 0) {
				if (service.cache.hasItem(from_uri)) {
					service.cache.setStatus(from_uri, DownloadStatus.ERROR);
					String errormessage = intent.getStringExtra("kpop.sampleapp.extra.ERROR_MESSAGE");
					// An absent or empty ERROR_MESSAGE falls back to broadcastError, which carries
					// no URI; otherwise the URI and the message are sent together.
					if (errormessage != null && errormessage.length() > 0) {
						service.broadcastErrorMessage(from_uri, errormessage);
					} else {
						service.broadcastError();
					}
				}
			}
	    }
	}
	

}
