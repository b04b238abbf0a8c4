/*
 * Applies the outcome of a background cache load to the owning AudioCacheService. A LOADED,
 * CANCELLED or ERROR broadcast counts only when its filename equals service.loadingFileName, so a
 * reply for a file the service is no longer loading is ignored. On success the parcelled map
 * replaces service.cache and gets a CacheMapListener bound to this receiver. In every matched case
 * the service rebroadcasts the result and then clears its loading flag and name.
 */
package kpop.dutacristian;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheLoaderReceiver extends BroadcastReceiver {
	
	final AudioCacheService service;
	
	public AudioCacheLoaderReceiver(final AudioCacheService service) {
		super();
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {

		final String action = intent.getAction();
		final String filename;

	    if ("kpop.sampleapp.AudioCacheLoader.broadcast.LOADED".equals(action)) {
			filename = intent.getStringExtra("kpop.sampleapp.extra.FILENAME");
			if (filename != null && filename.equals(service.loadingFileName)) {
				service.cacheFileName = filename;
				service.cache = (AudioCacheMap) intent.getParcelableExtra("kpop.sampleapp.extra.AUDIO_CACHE");
				if (filename.equals(service.queuedFileName))
					service.queuedFileName = "";
				service.cache.setListener(new CacheMapListener(this));
				
				service.broadcastLoaded(filename);
				// Clearing loadingFileName reopens the guard in loadCache, which skips any request
				// whose name equals the load in progress.
				service.loading = false;
				service.loadingFileName = "";
			}
	    } else 
	    if ("kpop.sampleapp.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
			filename = intent.getStringExtra("kpop.sampleapp.extra.FILENAME");
			if (filename != null && filename.equals(service.loadingFileName)) {
				service.broadcastCancelled(filename);
				service.loading = false;
				service.loadingFileName = "";
			}
	    } else 
	    if ("kpop.sampleapp.AudioCacheLoader.broadcast.ERROR".equals(action)) {
			filename = intent.getStringExtra("kpop.sampleapp.extra.FILENAME");
			if (filename != null && filename.equals(service.loadingFileName)) {
				service.broadcastError();
				service.loading = false;
				service.loadingFileName = "";
			}
	    }
		
	}
	

}
