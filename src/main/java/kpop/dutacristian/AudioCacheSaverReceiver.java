/*
 * Applies the outcome of a background cache save to the owning AudioCacheService, then starts the
 * load that was waiting on it. A reply counts only when its filename equals
 * service.savingFileName. Saved, cancelled and error replies each rebroadcast, clear the saving
 * flag and name, and pass a non-empty queuedFileName to loadCache. Together with loadOrQueue this
 * keeps the order: the current map is written out first, and only then is the queued file read in.
 */
package kpop.dutacristian;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheSaverReceiver extends BroadcastReceiver {
	
	final AudioCacheService service;
	
	public AudioCacheSaverReceiver(final AudioCacheService service) {
		super();
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {

		final String action = intent.getAction();
		final String filename;

	    if ("kpop.sampleapp.AudioCacheSaver.broadcast.SAVED".equals(action)) {
			filename = intent.getStringExtra("kpop.sampleapp.extra.FILENAME");
			if (filename != null && filename.equals(service.savingFileName)) {
				service.broadcastSaved(filename);
				service.saving = false;
				service.savingFileName = "";
				if (service.queuedFileName != null && service.queuedFileName.length() > 0) {
					service.loadCache(service.queuedFileName);
					// loadCache clears the queued name itself when it starts a load, but it
					// returns early for a name already loading or a null cache; clearing here
					// drops the request in those cases too.
					service.queuedFileName = "";
				}
			}
	    } else 
	    if ("kpop.sampleapp.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
			filename = intent.getStringExtra("kpop.sampleapp.extra.FILENAME");
			if (filename != null && filename.equals(service.savingFileName)) {
				service.broadcastCancelled(filename);
				service.saving = false;
				service.savingFileName = "";
				if (service.queuedFileName != null && service.queuedFileName.length() > 0) {
					service.loadCache(service.queuedFileName);
					service.queuedFileName = "";
				}
			}
	    } else 
	    if ("kpop.sampleapp.AudioCacheSaver.broadcast.ERROR".equals(action)) {
			filename = intent.getStringExtra("kpop.sampleapp.extra.FILENAME");
			if (filename != null && filename.equals(service.savingFileName)) {
				service.broadcastError();
				service.saving = false;
				service.savingFileName = "";
				if (service.queuedFileName != null && service.queuedFileName.length() > 0) {
					service.loadCache(service.queuedFileName);
					service.queuedFileName = "";
				}
			}
	    }
		
	}
	

}
