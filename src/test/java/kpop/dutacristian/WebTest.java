/*
 * Robolectric tests that drive the Html35543 activity through its WebView shadow. Each test builds
 * the activity and feeds WebView callbacks, key events or menu clicks by hand. It then checks the
 * loaded URL, the loading flag, the refresh item's view, or the activity or service intent that
 * was started. The main looper is idled before the action bar is inspected, and the download test
 * serves the file from a local HTTP server.
 */
package kpop.dutacristian;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/** Issue 8: the web page screen. The launcher start is StartTest.webScreenLoadsTheBundledPage. */
@RunWith(RobolectricTestRunner.class)
public class WebTest {
	/**
	 * Base of every expected URL; a page name is appended, e.g. PAGES + "second.html".
	 */
	private static final String PAGES = "file:///android_asset/Html35543/";

	private static Html35543 open() {
		return Robolectric.buildActivity(Html35543.class).setup().get();
	}

	private static boolean spinning(final Html35543 html) {
		// Idling runs posted work such as a menu rebuild, so the refresh view reflects the latest
		// loading state before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		// The action bar shows the refresh item's view: the spinner's frame while loading
		return html.findViewById(R.id.refresh) instanceof FrameLayout;
	}

	private static void back(final Html35543 html) {
		// Both the down and the up event are sent, so the activity sees a complete back key press.
		html.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		html.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void navigationPageExtraLoadsThatPage() {
		final Intent intent = new Intent().putExtra("kpop.dutacristian.NAVIGATION_PAGE", "/second.html");
		final Html35543 html = Robolectric.buildActivity(Html35543.class, intent).setup().get();
		// The extra "/second.html" is expected to end up as PAGES + "second.html", with no doubled
		// slash after PAGES' trailing slash.
		assertEquals(PAGES + "second.html", shadowOf(html.webView).getLastLoadedUrl());
	}

	@Test
	public void recreatedScreenGetsItsWebViewStateBack() {
		final ActivityController<Html35543> controller = Robolectric.buildActivity(Html35543.class).setup();
		// Two history entries make canGoBack true after recreate only if the saved WebView state
		// carries the history across.
		shadowOf(controller.get().webView).pushEntryToHistory(PAGES + "index.html");
		shadowOf(controller.get().webView).pushEntryToHistory(PAGES + "second.html");
		final Html35543 html = controller.recreate().get();
		assertEquals(PAGES + "second.html", shadowOf(html.webView).getLastLoadedUrl());
		assertTrue(html.webView.canGoBack());
	}

	@Test
	public void spinnerShowsWhileAPageLoads() {
		final Html35543 html = open();
		final ShadowWebView web = shadowOf(html.webView);
		assertFalse(spinning(html));
		web.getWebViewClient().onPageStarted(html.webView, PAGES + "second.html", null);
		assertTrue(html.loading && spinning(html));
		// Progress 100 alone must end the loading state; the second start below is ended by
		// onPageFinished instead, so either callback stops the spinner.
		web.getWebChromeClient().onProgressChanged(html.webView, 100);
		assertFalse(html.loading || spinning(html));
		web.getWebViewClient().onPageStarted(html.webView, PAGES + "second.html", null);
		web.getWebViewClient().onPageFinished(html.webView, PAGES + "second.html");
		assertFalse(html.loading || spinning(html));
	}

	@Test
	public void spinnerShowsWhenTheMenuIsCreatedDuringALoad() {
		// Only create() runs here, so onPageStarted fires before the menu exists; the later
		// lifecycle steps build the menu, which must still show the ongoing load.
		final ActivityController<Html35543> controller = Robolectric.buildActivity(Html35543.class).create();
		final Html35543 html = controller.get();
		shadowOf(html.webView).getWebViewClient().onPageStarted(html.webView, PAGES + "index.html", null);
		controller.start().postCreate(null).resume().visible();
		assertTrue(spinning(html));
	}

	@Test
	public void refreshReloadsThePage() {
		final Html35543 html = open();
		shadowOf(html).clickMenuItem(R.id.refresh);
		assertEquals(1, shadowOf(html.webView).getReloadInvocations());
	}

	@Test
	public void backGoesBackInHistoryThenLeaves() {
		final Html35543 html = open();
		shadowOf(html.webView).pushEntryToHistory(PAGES + "index.html");
		shadowOf(html.webView).pushEntryToHistory(PAGES + "second.html");
		// The first back goes back one page instead of finishing; the second, with no earlier page
		// left, finishes the activity.
		back(html);
		assertEquals(1, shadowOf(html.webView).getGoBackInvocations());
		assertFalse(html.isFinishing());
		back(html);
		assertTrue(html.isFinishing());
	}

	@Test
	public void nonWebLinksOpenWithActionViewAndWebLinksLoadInPlace() {
		final Html35543 html = open();
		// Each non-web scheme must be consumed (true) and passed unchanged to an ACTION_VIEW
		// intent; the asset page checked after the loop stays in the WebView and starts no
		// activity.
		for (String link : new String[] { "mailto:info@example.org", "tel:5550100", "market://details?id=x" }) {
			assertTrue(shadowOf(html.webView).getWebViewClient().shouldOverrideUrlLoading(html.webView, link));
			final Intent view = shadowOf(html).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(link, view.getDataString());
		}
		assertFalse(shadowOf(html.webView).getWebViewClient().shouldOverrideUrlLoading(html.webView, PAGES + "second.html"));
		assertNull(shadowOf(html).getNextStartedActivity());
	}

	@Test
	public void downloadLinkFetchesTheFileIntoDownloads() throws Exception {
		// Port 0 lets the system pick a free port, which is read back when the URL is built.
		final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		server.createContext("/files/", exchange -> {
			// The content length of 5 matches the five bytes written.
			exchange.sendResponseHeaders(200, 5);
			exchange.getResponseBody().write("12345".getBytes());
			exchange.close();
		});
		server.start();
		try {
			final Host host = new Host();
			final Html35543 html = open();
			final String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/report.pdf";
			shadowOf(html.webView).getDownloadListener().onDownloadStart(url, "agent", null, "application/pdf", 5);
			// Peeking inspects the queued service start without removing it.
			final Intent started = shadowOf(html.getApplication()).peekNextStartedService();
			final File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			assertEquals(FileDownloader.class.getName(), started.getComponent().getClassName());
			assertEquals(url, started.getStringExtra(FileDownloader.EXTRA_FROM_URI));
			assertEquals(downloads.getPath(), started.getStringExtra(FileDownloader.EXTRA_TO_PATH));
			// The file is read only after host.run() returns, and the expected file name matches
			// the URL's last path segment.
			host.run();
			assertEquals("12345", new String(Files.readAllBytes(new File(downloads, "report.pdf").toPath())));
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop(0);
		}
	}
}
