package kpop.dutacristian;

import android.app.IntentService;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {
	/**
	 * Written by onStartCommand on the main thread and read on the worker thread, so it is
	 * volatile.
	 */
	private volatile String currentUri;
	private volatile boolean cancelled;
	volatile DownloadTask	downloadTask;

	public FileDownloader() {
		super("FileDownloader");
	}

	/**
		Downloads a file from the given URI and saves it to the given path. <br />
		Broadcasts the start of the download and errors.

		@param spec           The URI to download.
		@param path           The path to download to.
		@param acceptHeader   The accept header value for download.
		@param unacceptable   Specifies unacceptable mime types for download. (i.e. "text/html")
		                      Set to null to disable mime type restriction.
		@param overwrite      Allow overwrite if file exists.
		@return The downloaded file or <code>null</code> if unsuccessful.
	*/
	private File downloadFile(String spec, String path, final String acceptHeader,
		final Collection unacceptable, boolean overwrite) {

		if (spec == null || path == null) {
			return null;
		}

		File downloadedFile = null;
		File dest = new File(path);
		// When path is a directory, the file name is taken from the URI. With overwrite false, an
		// existing file at the final dest is returned as a success with no network access.
		if (dest.isDirectory()) {
			// Guess the file name from the spec.
			String fileName = URLUtil.guessFileName(spec, null, null);
			if (fileName == null)
				throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));

			dest = new File(dest, fileName);
		}

		if (!overwrite) {
			if (dest.exists()) {
				// SUCCESS: File was already there.
				// Avoid overwriting.
				return dest;
			}
		}
		
		// Keep the WiFi lock while we download.
		WifiManager.WifiLock wifiLock = 
			((WifiManager)getSystemService(WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-FileDownloader");
		HttpURLConnection urlCon = null;

		try {
			if (wifiLock != null) {
				// Disable reference counting so a single release frees the lock.
				wifiLock.setReferenceCounted(false);

				// Gracefully try to acquire the wifi lock.
				try {
					// Some devices refuse the lock with UnsupportedOperationException. The
					// download carries on without it rather than failing.
					wifiLock.acquire();
				} catch (UnsupportedOperationException e) {
					e.printStackTrace();
				}
			}

			// Broadcast opening of connection
			Intent i = new Intent();
			// This broadcast goes out before the connection opens, so listeners hear of a download
			// even if it then fails or is cancelled.
			i.setAction(BROADCAST_DOWNLOADING);
			i.addCategory(Intent.CATEGORY_DEFAULT);
			i.putExtra(EXTRA_FROM_URI, spec);
			i.putExtra(EXTRA_TO_PATH, dest.getAbsolutePath());
			sendBroadcast(i);
						
			// The task is stored in a field so onDestroy and a cancel command on another thread
			// can set its cancelled flag while HttpDownloader.download is running.
			downloadTask = new DownloadTask(this, spec);
			// A cancel that came before the task existed stops it too.
			if( cancelled ){
				downloadTask.cancelled = true;
			}

			// This check never fires, because spec was already tested for null at the top of the
			// method.
			if (spec == null) {
				throw new IllegalArgumentException("spec cannot be null");
			}

			urlCon = HttpDownloader.openConnection(spec, acceptHeader, null, 30000, 60000);
			// Timeouts are 30000 ms to connect and 60000 ms to read. A null connection skips the
			// download but still counts as success, so dest is returned even if nothing was
			// written.
			if (urlCon != null) {
				// A null list turns off the mime check. A matching content type is raised as
				// FileNotFoundException so it takes the same error broadcast path as any other I/O
				// failure.
				if (unacceptable == null || !HttpDownloader.matchesContentType(urlCon, unacceptable)) {
					// Download content
					HttpDownloader.download(urlCon, dest, downloadTask);
				} else {
					// The remote file is an unacceptable type
					throw new FileNotFoundException("Unacceptable content-type.");
				}
			}

			// SUCCESS: Downloaded the file.
			downloadedFile = dest;
		} catch (IOException e) {
			e.printStackTrace();
			broadcastError(spec, e.getMessage());
		}
		finally {
			// The lock is not reference counted, so one release frees it. The isHeld check avoids
			// releasing a lock that acquire never obtained.
			if (wifiLock != null && wifiLock.isHeld()) {
				// Release the wifi lock.
				wifiLock.release();
			}
		}

		return downloadedFile;
	}
	
	/**
	 * Sends the byte counts for fromUri. It is package-visible so the download task can report
	 * progress.
	 */
	final void broadcastProgress(String fromUri, long progressBytes, long totalBytes) {
		Intent intent = new Intent();
        intent.setAction(BROADCAST_PROGRESS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_PROGRESS_BYTES, progressBytes);
        intent.putExtra(EXTRA_TOTAL_BYTES, totalBytes);
        sendBroadcast(intent);
    }

	private void broadcastCancelled(String source) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_CANCELLED);
        intent.putExtra(EXTRA_FROM_URI, source);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
	}

	private void broadcastError(String source, String errorMessage) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FROM_URI, source);
		intent.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
		sendBroadcast(intent);
	}

	@Override
	public void onDestroy() {
		// Both flags are set so the loop in progress and the check after downloadFile both see the
		// cancel.
		cancelled = true;
		if( downloadTask != null ){
			downloadTask.cancelled = true;
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// This intent service can only handle one task at a time.
		currentUri = intent.getStringExtra(EXTRA_FROM_URI);
		String toPath = intent.getStringExtra(EXTRA_TO_PATH);
		String acceptHeader = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
		ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
		boolean autoplay = false;
		// Overwrite defaults to true when the extra is absent.
		boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, true);

		if (currentUri == null || toPath == null) {
			broadcastError(currentUri, getString(R.string.error_invalid_parameters));
			return;
		}

		File downloadedFile = downloadFile(currentUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite);
		
		// Cancellation is checked before the null result, so a cancelled download broadcasts
		// CANCELLED and never DOWNLOADED or a second error.
		if( cancelled ){
			broadcastCancelled(currentUri);
			return;
		}

		// A failed download has already broadcast its error inside downloadFile, so nothing more
		// is sent here.
		if (downloadedFile == null) {
			return;
		}
		
		autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);

		// Broadcast download success
		Intent i = new Intent();
		i.setAction(BROADCAST_DOWNLOADED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_FROM_URI, currentUri);
		i.putExtra(EXTRA_TO_PATH, downloadedFile.getAbsolutePath());
		i.putExtra(EXTRA_AUTOPLAY, autoplay);
		sendBroadcast(i);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Handle our cancel action
		if(intent != null){
			String action = intent.getAction();
			if(action != null && action.equals(ACTION_CANCEL)){
				String uri = intent.getStringExtra(EXTRA_FROM_URI);
				// A cancel with no URI stops whatever is running. A non-empty URI cancels only if
				// it equals the download in progress, and an empty URI never matches.
				if(uri == null || (uri.length() > 0 && uri.equals(currentUri))) {
					cancelled = true;
					if( downloadTask != null ){
						downloadTask.cancelled = true;
					}
					broadcastCancelled(currentUri);
					// Stop service so if we get an unhandled case, such as when we receive this instruction before we have started processing any URI, consequent instructions are ignored.
					stopSelf();
				}
			}
		}
		// Cancel intents are still passed to the super call and queued. onHandleIntent then
		// rejects them because they carry no TO_PATH.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * The download service will attempt to download a file located at the URI
	 * contained in {@link #EXTRA_FROM_URI} to {@link #EXTRA_TO_PATH}. If
	 * EXTRA_TO_PATH is a directory, the file name is guessed from the URI.
	 * If {@link #EXTRA_OVERWRITE} is false, the download is skipped when the
	 * destination file exists already.
	 * 
	 * You can use {@link #EXTRA_ACCEPT_HEADER} and
	 * {@link #EXTRA_UNACCEPTABLE_MIME_TYPES} to prevent downloading of
	 * unwanted file types - such as between video and audio files. The
	 * {@link #EXTRA_AUTOPLAY} flag is passed on in the downloaded broadcast.
	 * Note that regardless of the EXTRA_AUTOPLAY flag the file will be
	 * downloaded to the destination.
	 * 
	 */
	static final String TAG = "kpop.sampleapp.FileDownloader";
	static final String EXTRA_FROM_URI = "kpop.sampleapp.extra.FROM_URI";
	static final String EXTRA_ACCEPT_HEADER = "kpop.sampleapp.extra.ACCEPT_HEADER";
	static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "kpop.sampleapp.extra.UNACCEPTABLE_MIME_TYPES";
	static final String EXTRA_TO_PATH = "kpop.sampleapp.extra.TO_PATH";
	static final String EXTRA_AUTOPLAY = "kpop.sampleapp.extra.AUTOPLAY";
	static final String EXTRA_OVERWRITE = "kpop.sampleapp.extra.OVERWRITE";
	static final String EXTRA_PROGRESS_BYTES = "kpop.sampleapp.extra.PROGRESS_BYTES";
	static final String EXTRA_TOTAL_BYTES = "kpop.sampleapp.extra.TOTAL_BYTES";
	static final String EXTRA_ERROR_MESSAGE = "kpop.sampleapp.extra.ERROR_MESSAGE";

	static final String BROADCAST_DOWNLOADING = TAG + ".broadcast.DOWNLOADING";
	static final String BROADCAST_PROGRESS = TAG + ".broadcast.PROGRESS";
	static final String BROADCAST_DOWNLOADED = TAG + ".broadcast.DOWNLOADED";
	static final String BROADCAST_ERROR = TAG + ".broadcast.ERROR";
	static final String BROADCAST_CANCELLED = TAG + ".broadcast.CANCELLED";

	static final String ACTION_CANCEL = TAG + ".action.CANCEL";
}
