package kpop.dutacristian;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the web page screen's loading flag and refresh spinner in step with page loads, and hands
 * non-web links (mailto:, tel:, market:) to the apps that view them.
 */
final class HtmlWebViewClient extends WebViewClient {
	private final Html35543 activity;

	HtmlWebViewClient(Html35543 activity) {
		this.activity = activity;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// The flag is set before the spinner shows, so both agree while a page loads.
		activity.loading = true;
		activity.showProgress();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		activity.loading = false;
		activity.hideProgress();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// These schemes go to other apps; returning true stops the WebView loading them.
		if (url.startsWith("mailto:") || url.startsWith("tel:") || url.startsWith("market:")) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			return true;
		}
		// False lets the WebView load every other URL itself.
		return false;
	}
}
