package kpop.dutacristian;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Ends the refresh spinner of the web page screen when a page has fully loaded.
 */
final class HtmlChromeClient extends WebChromeClient {
	private final Html35543 activity;

	HtmlChromeClient(Html35543 activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// 100 means the page has fully loaded. Either this or onPageFinished may end the spinner
		// first.
		if (newProgress == 100) {
			activity.loading = false;
			activity.hideProgress();
		}
	}
}
