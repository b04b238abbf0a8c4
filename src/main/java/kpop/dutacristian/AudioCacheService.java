/*
 * Runs the audio cache as an Android service that holds an AudioCacheStore and forwards store
 * calls to it, with neutral defaults while it is null. Downloads, saves and loads run in
 * FileDownloader, AudioCacheSaver and AudioCacheLoader, started as separate services. Their
 * results return as broadcasts to three receivers registered in onCreate. Those receivers update
 * the shared fields (cache, the saving and loading flags and names, queuedFileName) and call the
 * broadcast helpers to inform the rest of the app. Changing cache files follows a fixed order:
 * loadOrQueue saves the current file, and the saver receiver then loads the queued one.
 */
package kpop.dutacristian;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements AudioCacheStore
{

	private FileDownloaderReceiver downloaderReceiver;
	private AudioCacheSaverReceiver saverReceiver;
	private AudioCacheLoaderReceiver loaderReceiver;

	/**
	 * cacheFileName is the file the current map was loaded from, set by AudioCacheLoaderReceiver;
	 * queuedFileName holds a file waiting for the running save to finish, and is empty when none
	 * is waiting.
	 */
	String cacheFileName = "", queuedFileName = "";
	
	/**
	 * Created empty by the constructor, replaced by each successful load, and set to null in
	 * onDestroy.
	 */
	AudioCacheStore cache;
		
	private final Handler handler = new Handler();
	CacheListener listener;
	
	/**
	 * Each flag is set when its saver or loader service is started and cleared by the matching
	 * receiver; the file names also block a second request for the same file while one is running.
	 */
	boolean saving = false, loading = false;
	String savingFileName, loadingFileName;

	/** Held by this app alone (signature level), so other apps can't send to the receivers. */
	static final String BROADCAST_PERMISSION = "kpop.dutacristian.permission.BROADCAST";
	
	/**
	 * Every store method delegates to cache; while cache is null it returns an empty string,
	 * false, DownloadStatus.NONE or CacheItem.empty(), and the setters do nothing.
	 */
	@Override
	public final String getCacheDirectory() {
		return (cache != null)?cache.getCacheDirectory() : "";
	}

	@Override
	public final String generateFilePath(String fromUri) {
		return (cache != null)?cache.generateFilePath(fromUri) : "";
	}

	@Override
	public final String getFilePath(String fromUri) {
		return (cache != null)?cache.getFilePath(fromUri) : "";
	}
	
	@Override
	public final String getDisplayName(String fromUri) {
		return (cache != null)?cache.getDisplayName(fromUri) : "";
	}

	@Override
	public final boolean isCached(String fromUri) {
		return (cache != null)?cache.isCached(fromUri) : false;
	}
	
	@Override
	public final DownloadStatus getStatus(String fromUri) {
		return (cache != null)?cache.getStatus(fromUri) : DownloadStatus.NONE;
	}

	@Override
	public final CacheItem getItem(String fromUri) {
		return (cache != null)?cache.getItem(fromUri) : CacheItem.empty();
	}
	
	@Override
	public final void setPriority(String fromUri, int priority) {
		if (cache != null) cache.setPriority(fromUri, priority);
	}

	@Override
	public final void setFilePath(String fromUri, String toPath) {
		if (cache != null) cache.setFilePath(fromUri, toPath);
	}

	@Override
	public final void setPriorityAndStatus(String fromUri, int priority, DownloadStatus status) {
		if (cache != null) cache.setPriorityAndStatus(fromUri, priority, status);
	}
	
	@Override
	public final void setStatus(String fromUri, DownloadStatus status) {
		if (cache != null) cache.setStatus(fromUri, status);
	}

	@Override
	public final void setDownloaded(String fromUri, boolean downloaded) {
		if (cache != null) cache.setDownloaded(fromUri, downloaded);
	}
	
	@Override
	public final boolean hasItem(String fromUri) {
		return (cache != null)?cache.hasItem(fromUri) : false;
	}

	@Override
	public final void setListener(CacheListener event) {
		// The listener is only kept on the service and is not handed to cache, whose listener is
		// set in onCreate and by the loader receiver.
		this.listener = event;
	}

	public AudioCacheService() {
		super();
		cacheFileName = "";
		queuedFileName = "";
		cache = new AudioCacheMap();
	}

	/**
	 * Returns true for any cached URI, even though the file is removed later by a CacheFileTask.
	 * If the file is already gone, the entry is just marked not downloaded and READY. An empty
	 * stored path changes nothing but still returns true.
	 */
	public final boolean deleteCache(String fromUri) {
		if (cache != null && fromUri != null && fromUri.length() > 0 && cache.isCached(fromUri)) {
			String filePath = cache.getFilePath(fromUri);
			if (filePath != null && filePath.length() > 0) {
				File file = new File(filePath);
				if (file.exists()) {
					CacheFileTask deleter = new CacheFileTask(new CacheLoadCallback(this, fromUri, filePath));
					deleter.execute(filePath);
				} else {
					cache.setDownloaded(fromUri, false);
					cache.setStatus(fromUri, DownloadStatus.READY);
				}
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Returns true when a present cached file is announced with ALREADY_IN_CACHE, or when a
	 * FileDownloader request was started. Returns false for a null cache, an empty URI or no
	 * connection. With overwrite true the cached copy is skipped and fetched again.
	 */
	public final boolean download(final String fromUri, final boolean overwrite, final boolean playAfterDownload) {
		if (cache != null && fromUri != null && fromUri.length() > 0) {
			if (!overwrite && cache.isCached(fromUri)) {
				String filePath = cache.getFilePath(fromUri);
				File file = new File(filePath);
				if (file.exists()) {
					cache.setStatus(fromUri, DownloadStatus.READY);
					final Intent intent = new Intent();
					intent.setAction("kpop.sampleapp.AudioCache.broadcast.ALREADY_IN_CACHE");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("kpop.sampleapp.extra.FROM_URI", fromUri);
					intent.putExtra("kpop.sampleapp.extra.TO_PATH", filePath);
					intent.putExtra("kpop.sampleapp.extra.AUTOPLAY", playAfterDownload);
					sendBroadcast(intent);
					return true;
				}
			}
			// not cached yet, cache file missing or overwrite requested
			if (ConnectivityUtil.isConnected()) {
				cache.setStatus(fromUri, DownloadStatus.QUEUED);

				File destDir = new File(cache.getCacheDirectory());
				destDir.mkdirs();
				
				// The path is generated and stored in the entry before the request is built, so
				// TO_PATH reads back exactly the path the entry now holds.
				String filePath = cache.generateFilePath(fromUri);
				cache.setFilePath(fromUri, filePath);
				
				Intent intent = new Intent(this, FileDownloader.class);
				intent.putExtra("kpop.sampleapp.extra.FROM_URI", fromUri);
				intent.putExtra("kpop.sampleapp.extra.TO_PATH", cache.getFilePath(fromUri));
				intent.putExtra("kpop.sampleapp.extra.ACCEPT_HEADER", "audio/*");
				intent.putExtra("kpop.sampleapp.extra.AUTOPLAY", playAfterDownload);
				intent.putExtra("kpop.sampleapp.extra.OVERWRITE", overwrite);

				ArrayList<String> mimetypes = new ArrayList<String>();
				mimetypes.add("text/html");
				intent.putStringArrayListExtra("kpop.sampleapp.extra.UNACCEPTABLE_MIME_TYPES", mimetypes);

				startService(intent);
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Passes the whole map as a parcelable extra, which needs cache to be an AudioCacheMap. A
	 * request for the file already being saved is ignored. AudioCacheSaverReceiver later clears
	 * the saving state.
	 */
	private void saveCache(String filename) {
		if (filename == null || filename.length() == 0) return;
		if (cache == null) return;
		
		if (!filename.equals(savingFileName)) {
			Intent intent = new Intent(this, AudioCacheSaver.class);
			intent.putExtra("kpop.sampleapp.extra.AUDIO_CACHE", (AudioCacheMap)cache);
			intent.putExtra("kpop.sampleapp.extra.FILENAME", filename);
			saving = true;
			savingFileName = filename;
			startService(intent);
		}
	}

	/**
	 * Called by onStartCommand, by loadOrQueue and by AudioCacheSaverReceiver for a queued file.
	 * It skips a name that is already loading, and the new map arrives later through
	 * AudioCacheLoaderReceiver.
	 */
	final void loadCache(String filename) {
		if (filename == null || filename.length() == 0) return;
		if (cache == null) return;
		
		if (!filename.equals(loadingFileName)) {
			Intent intent = new Intent(this, AudioCacheLoader.class);
			intent.putExtra("kpop.sampleapp.extra.FILENAME", filename);
			loading = true;
			loadingFileName = filename;
			startService(intent);
			if (filename.equals(queuedFileName))
				queuedFileName = "";
		}
	}
	
	/**
	 * Only a DOWNLOADING item causes a CANCEL request to FileDownloader. The entry becomes
	 * CANCELLED only when a CANCELLED broadcast reaches FileDownloaderReceiver.
	 */
	public final void cancelDownload(String fromUri) {
		if (cache == null) return;
		
		if (fromUri != null && fromUri.length() > 0) {
			DownloadStatus status = cache.getStatus(fromUri);
			if (status == DownloadStatus.QUEUED) {
				// queued items are left as they are
			} else if (status == DownloadStatus.DOWNLOADING) {
				Context context = getApplicationContext();
				Intent intent = new Intent("kpop.sampleapp.FileDownloader.action.CANCEL", null, context, FileDownloader.class);
				intent.putExtra("kpop.sampleapp.extra.FROM_URI", fromUri);
				startService(intent);
			}
		}
	}

	
	/**
	 * With no file loaded yet, the file is loaded directly. Example: with cacheFileName "a.dat",
	 * loadOrQueue("b.dat") queues b.dat and saves a.dat, and the saver receiver loads b.dat once
	 * the save reports back; loadOrQueue("a.dat") only clears the queue.
	 */
	public final void loadOrQueue(String filename) {
		if (filename == null || filename.length() == 0) return;
		
		if (cacheFileName == null || cacheFileName.length() == 0) {
			loadCache(filename);
		} else {
			if (!filename.equals(cacheFileName)) {
				queuedFileName = filename;
				saveCache(cacheFileName);
			} else {
				queuedFileName = "";
			}
		}
	}
	
	/**
	 * Each broadcast helper sends an AudioCache.broadcast action with CATEGORY_DEFAULT through
	 * plain sendBroadcast, so receiving it needs no permission.
	 */
	final void broadcastDownloading(String from, String to) {
		final Intent intent = new Intent();
		intent.setAction("kpop.sampleapp.AudioCache.broadcast.DOWNLOADING");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("kpop.sampleapp.extra.FROM_URI", from);
		intent.putExtra("kpop.sampleapp.extra.TO_PATH", to);
		sendBroadcast(intent);
	}
	
	final void broadcastDownloaded(String from, String to, boolean play) {
		final Intent intent = new Intent();
		intent.setAction("kpop.sampleapp.AudioCache.broadcast.DOWNLOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("kpop.sampleapp.extra.FROM_URI", from);
		intent.putExtra("kpop.sampleapp.extra.TO_PATH", to);
		intent.putExtra("kpop.sampleapp.extra.AUTOPLAY", play);
		sendBroadcast(intent);
	}
	
	final void broadcastDeleted(String from, String to) {
		final Intent intent = new Intent();
		intent.setAction("kpop.sampleapp.AudioCache.broadcast.DELETED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("kpop.sampleapp.extra.FROM_URI", from);
		intent.putExtra("kpop.sampleapp.extra.TO_PATH", to);
		sendBroadcast(intent);
	}
	
	final void broadcastLoaded(String filename) {
		final Intent intent = new Intent();
		intent.setAction("kpop.sampleapp.AudioCache.broadcast.LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("kpop.sampleapp.extra.FILENAME", filename);
		sendBroadcast(intent);
	}
	
	final void broadcastSaved(String filename) {
		final Intent intent = new Intent();
		intent.setAction("kpop.sampleapp.AudioCache.broadcast.SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("kpop.sampleapp.extra.FILENAME", filename);
		sendBroadcast(intent);
	}
	
	final void broadcastCancelled(String filename) {
		final Intent intent = new Intent();
		intent.setAction("kpop.sampleapp.AudioCache.broadcast.CANCELLED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("kpop.sampleapp.extra.FILENAME", filename);
		sendBroadcast(intent);
	}
	
	/**
	 * The three error helpers share the ERROR action and differ only in extras. FILE is empty
	 * here, holds the file name in broadcastFileError, and holds the URI next to ERROR_MESSAGE in
	 * broadcastErrorMessage.
	 */
	final void broadcastError() {
		final Intent intent = new Intent();
		intent.setAction("kpop.sampleapp.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("kpop.sampleapp.extra.FILE", "");
		sendBroadcast(intent);
	}
	
	final void broadcastFileError(String filename) {
		final Intent intent = new Intent();
		intent.setAction("kpop.sampleapp.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("kpop.sampleapp.extra.FILE", filename);
		sendBroadcast(intent);
	}

	final void broadcastStatusChange(String filename, DownloadStatus status) {
		final Intent intent = new Intent();
		intent.setAction("kpop.sampleapp.AudioCache.broadcast.STATUS_CHANGE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status is sent as its enum name, which DownloadStatus.valueOf turns back into the
		// constant.
		intent.putExtra("kpop.sampleapp.extra.STATUS", status.name());
		intent.putExtra("kpop.sampleapp.extra.FILE", filename);
		sendBroadcast(intent);
	}

	final void broadcastErrorMessage(String from, String errorMessage) {
		final Intent intent = new Intent();
		intent.setAction("kpop.sampleapp.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("kpop.sampleapp.extra.ERROR_MESSAGE", errorMessage);
		intent.putExtra("kpop.sampleapp.extra.FILE", from);
		sendBroadcast(intent);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		ServiceBinder binder = new ServiceBinder(this);
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true makes the system call onRebind when clients bind again.
		return true;		
	}

	/**
	 * A missing or EMPTY cache is replaced before the ServiceCacheListener is attached. Each
	 * receiver is registered once and requires senders to hold BROADCAST_PERMISSION. Registering
	 * the saver and loader receivers resets their flags, so stale in-flight state cannot block the
	 * first request.
	 */
	@Override
	public void onCreate() {
		IntentFilter filter;
		
		if (cache == null || cache == AudioCacheMap.EMPTY)
			cache = new AudioCacheMap();
		
		cache.setListener(new ServiceCacheListener(this));
		
		if (downloaderReceiver == null) {

            filter = new IntentFilter("kpop.sampleapp.FileDownloader.broadcast.DOWNLOADED");
	        filter.addAction("kpop.sampleapp.FileDownloader.broadcast.DOWNLOADING");
	        filter.addAction("kpop.sampleapp.FileDownloader.broadcast.CANCELLED");
	        filter.addAction("kpop.sampleapp.FileDownloader.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        
	        downloaderReceiver = new FileDownloaderReceiver(this);
	        if (downloaderReceiver != null) {
	            registerReceiver(downloaderReceiver, filter, BROADCAST_PERMISSION, null);
	        }
		}
		
		if (saverReceiver == null) {
			
            filter = new IntentFilter("kpop.sampleapp.AudioCacheSaver.broadcast.SAVED");
	        filter.addAction("kpop.sampleapp.AudioCacheSaver.broadcast.CANCELLED");
	        filter.addAction("kpop.sampleapp.AudioCacheSaver.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        
	        saverReceiver = new AudioCacheSaverReceiver(this);
	        if (saverReceiver != null) {
	            registerReceiver(saverReceiver, filter, BROADCAST_PERMISSION, null);
	            saving = false;
	            savingFileName = "";
	        }
		}

		if (loaderReceiver == null) {
			
            filter = new IntentFilter("kpop.sampleapp.AudioCacheLoader.broadcast.LOADED");
	        filter.addAction("kpop.sampleapp.AudioCacheLoader.broadcast.CANCELLED");
	        filter.addAction("kpop.sampleapp.AudioCacheLoader.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        
	        loaderReceiver = new AudioCacheLoaderReceiver(this);
	        if (loaderReceiver != null) {
	            registerReceiver(loaderReceiver, filter, BROADCAST_PERMISSION, null);
	            loading = false;
	            loadingFileName = "";
	        }
		}
	}

	/**
	 * The receivers are unregistered first, which also resets savingFileName so saveCache is not
	 * skipped. The map is then handed to the saver for cacheFileName (nothing happens if that name
	 * is empty), and cache is dropped. The save's result broadcast is no longer received here.
	 */
	@Override
	public void onDestroy() {
		if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
		
		if (saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            savingFileName = "";
        }
		
		if (loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFileName = "";
        }
		
		saveCache(cacheFileName);
		
		
		if (cache != null)
			cache.setListener(null);
		
		cache = null;
		return;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		String action = intent.getAction();
		// START_NOT_STICKY keeps the system from recreating the service after it is killed unless
		// start requests are still pending.
		if (action == null) return START_NOT_STICKY;
		
		if (action.equals("kpop.sampleapp.AudioCache.action.START")) {
			
		} else
		if (action.equals("kpop.sampleapp.AudioCache.action.SAVE_CACHE")) {
			String filename = intent.getStringExtra("kpop.sampleapp.extra.FILENAME");
			// SAVE_CACHE and LOAD_CACHE fall back to the same default file name when none is
			// given.
			if (filename == null || filename.length() == 0)
				filename = "kpop.sampleapp_cache.dat";
			
			saveCache(filename);

		} else
		if (action.equals("kpop.sampleapp.AudioCache.action.LOAD_CACHE")) {
			String filename = intent.getStringExtra("kpop.sampleapp.extra.FILENAME");
			if (filename == null || filename.length() == 0)
				filename = "kpop.sampleapp_cache.dat";
			
			loadCache(filename);
		} else
		if (action.equals("kpop.sampleapp.AudioCache.action.SET_ITEM")) {
			
		} else
		if (action.equals("kpop.sampleapp.AudioCache.action.DOWNLOAD")) {
			String fromUri = intent.getStringExtra("kpop.sampleapp.extra.FROM_URI");
			boolean overwrite = intent.getBooleanExtra("kpop.sampleapp.extra.OVERWRITE", false);
			boolean autoplay = intent.getBooleanExtra("kpop.sampleapp.extra.AUTOPLAY", false);
			
			download(fromUri, overwrite, autoplay);
		} else
		if (action.equals("kpop.sampleapp.AudioCache.action.DELETE")) {
			String fromUri = intent.getStringExtra("kpop.sampleapp.extra.FROM_URI");
			deleteCache(fromUri);
		}
	
		return START_NOT_STICKY;
	}
	
}
