package kpop.dutacristian;

import android.content.Intent;
import android.os.Environment;
import android.webkit.DownloadListener;

import java.io.File;

/**
 * Downloads a file the web page links to into the public Downloads folder with FileDownloader,
 * which names the file after the URI.
 */
final class HtmlDownloadListener implements DownloadListener {
	private final Html35543 activity;

	HtmlDownloadListener(Html35543 activity) {
		this.activity = activity;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition,
			String mimetype, long contentLength) {
		// TO_PATH gets the folder, not a file path. FileDownloader chooses the file name from the
		// URI.
		File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		// The public Downloads folder may not exist yet.
		folder.mkdirs();
		Intent intent = new Intent(activity, FileDownloader.class);
		intent.putExtra(FileDownloader.EXTRA_FROM_URI, url);
		intent.putExtra(FileDownloader.EXTRA_TO_PATH, folder.getPath());
		activity.startService(intent);
	}
}
