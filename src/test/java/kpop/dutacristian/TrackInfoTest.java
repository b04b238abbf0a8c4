/*
 * Tests the Track info dialog that the player's context menu opens for bundled files, remote files
 * and live streams, including cancelling it and recreating the screen under it. A local HTTP
 * server on a free port serves a status page with the text in status, holding each reply until
 * gate opens, and a stream that carries one ICY title. File tags come from
 * ShadowMediaMetadataRetriever, keyed by data source. The info is gathered off the main thread, so
 * trackInfo and await poll the main looper until the dialog or the condition appears. RealDialogs
 * gives the activity the framework's showDialog and removeDialog.
 */
package kpop.dutacristian;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.reflector.*;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
// A package that holds no class gives this test its own sandbox: in one shared with other tests the
// activity keeps the ShadowActivity it was given there
@Config(shadows = TrackInfoTest.RealDialogs.class, instrumentedPackages = "kpop.dutacristian.trackinfo")
public class TrackInfoTest {
	/** Robolectric's showDialog prepares a dialog only once, its removeDialog leaves it shown: use Android's. */
	@Implements(Activity.class)
	public static class RealDialogs extends ShadowActivity {
		@RealObject
		private Activity activity;

		@Implementation
		protected boolean showDialog(final int id, final Bundle args) {
			// A @Direct reflector call runs the framework's own Activity method rather than this
			// shadow again, so the dialog is created or prepared as Android does it.
			return reflector(Dialogs.class, activity).showDialog(id, args);
		}

		@Implementation
		protected void removeDialog(final int id) {
			reflector(Dialogs.class, activity).removeDialog(id);
		}
	}

	@ForType(Activity.class)
	interface Dialogs {
		@Direct
		boolean showDialog(int id, Bundle args);

		@Direct
		void removeDialog(int id);
	}

	private final Host host = new Host();
	/**
	 * Built here but set up in setUp.
	 */
	private final ActivityController<Audio95940> controller = Robolectric.buildActivity(Audio95940.class);
	private Audio95940 audio;
	private HttpServer server;
	private String url;
	/**
	 * Read on the server's thread, hence volatile; tests change it between requests, and null
	 * makes the page answer 404.
	 */
	private volatile String status = "12,1,30,100,9,128,Song A";
	/**
	 * A count of 0 lets replies through at once; tests that must hold a reply set a count of 1 and
	 * count down later, and the handler stops waiting after 10 s.
	 */
	private volatile CountDownLatch gate = new CountDownLatch(0);
	/**
	 * Counts requests to the status page, so a test can check that the page is not asked again.
	 */
	private final AtomicInteger statusHits = new AtomicInteger();

	@Before
	public void setUp() throws Exception {
		audio = controller.setup().get();
		host.run();
		// Port 0 lets the system choose a free port, which is read back below to build url.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/7.html", x -> {
			statusHits.incrementAndGet();
			try {
				gate.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			// The body is sent even with a 404, wrapping the text null.
			final byte[] body = ("<html><body>" + status + "</body></html>").getBytes("UTF-8");
			x.sendResponseHeaders(status == null ? 404 : 200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		server.createContext("/live", x -> {
			// ICY metadata interval of 16: every 16 audio bytes are followed by a length byte that
			// counts 16-byte blocks, so 2 announces 32 bytes, filled by the title padded with
			// zeros.
			x.getResponseHeaders().add("icy-metaint", "16");
			// A length of 0 makes the server send the body chunked, with no length stated.
			x.sendResponseHeaders(200, 0);
			try (OutputStream out = x.getResponseBody()) {
				out.write(new byte[16]);
				out.write(2);
				out.write(Arrays.copyOf("StreamTitle='Band - Song B';".getBytes("UTF-8"), 32));
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		// Stops at once, which also frees the port between tests.
		server.stop(0);
	}

	@Test
	public void bundledTrackShowsItsTags() throws Exception {
		// Every file descriptor opened for a bundled asset maps to the key asset, so the tags
		// added under that key are found for row 0.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
		ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_ARTIST, "Artist");
		ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_ALBUM, "Album");
		ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_YEAR, "2001");
		final Dialog dialog = trackInfo(0);
		assertEquals("Placeholder Tone One", row(dialog, R.id.title_text));
		assertEquals("Artist", row(dialog, R.id.artist_text));
		assertEquals("Album", row(dialog, R.id.album_text));
		assertEquals("2001", row(dialog, R.id.year_text));
		// A file has no stream status, so that row is hidden.
		assertNull(row(dialog, R.id.shoutcast_text));
	}

	@Test
	public void remoteFileShowsTheTagsReadFromItsUrl() throws Exception {
		show(new AudioItem("Remote", url + "/a.mp3", "", StreamType.FILE));
		// Only the album artist is set, and it fills the artist row; the album row stays hidden.
		ShadowMediaMetadataRetriever.addMetadata(url + "/a.mp3", MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "Band");
		final Dialog dialog = trackInfo(0);
		assertEquals("Remote", row(dialog, R.id.title_text));
		assertEquals("Band", row(dialog, R.id.artist_text));
		assertNull(row(dialog, R.id.album_text));
	}

	@Test
	public void liveStreamShowsTheStatusLineThenGainsTheIcyTitle() throws Exception {
		show(new AudioItem("Live", url + "/live", "Radio", StreamType.STREAM));
		final Dialog dialog = trackInfo(0);
		// With status 12,1,30,100,9,128,Song A, the title gains the last field after a blank line,
		// and the status row reads listeners 12 with 9 unique, peak 30, maximum 100, bitrate 128,
		// with the second field 1 read as online.
		assertEquals("Live\n\nSong A", row(dialog, R.id.title_text));
		assertEquals("Server is online\nListeners: 12 (9 unique)\nPeak listeners: 30\nMaximum listeners: 100\n"
				+ "Bitrate: 128 kbps", row(dialog, R.id.shoutcast_text));
		assertEquals("Radio", row(dialog, R.id.description_text));
		assertNull(row(dialog, R.id.artist_text));
		dialog.cancel();
		// A second field of 0 reads as offline and the song field is empty, so the title is
		// expected from the stream's own ICY title, which may arrive later, hence the await.
		status = "12,0,30,100,9,128,";
		trackInfo(0);
		await(() -> "Live\n\nBand - Song B".equals(row(dialog, R.id.title_text)));
		assertTrue(row(dialog, R.id.shoutcast_text).startsWith("Server is offline"));
	}

	@Test
	public void fileAfterAStreamShowsItsOwnDescription() throws Exception {
		show(new AudioItem("Live", url + "/live", "Radio", StreamType.STREAM),
				new AudioItem("Placeholder Tone Two", "placeholder_tone_two.ogg", "Tone", StreamType.FILE),
				new AudioItem("Missing", "missing.ogg", "Gone", StreamType.FILE));
		// Each pass opens the stream's dialog first, so a file's dialog, even for a missing asset,
		// must replace the stream's description with its own.
		for (int i = 1; i < 3; i++) {
			assertEquals("Radio", row(trackInfo(0), R.id.description_text));
			ShadowDialog.getLatestDialog().cancel();
			final Dialog dialog = trackInfo(i);
			assertEquals(i == 1 ? "Tone" : "Gone", row(dialog, R.id.description_text));
			dialog.cancel();
		}
	}

	@Test
	public void cancellingTheProgressDialogCancelsTheTask() throws Exception {
		// Holding the status reply keeps the task running while the progress dialog is cancelled.
		gate = new CountDownLatch(1);
		show(new AudioItem("Live", url + "/live", "", StreamType.STREAM));
		chooseTrackInfo(0);
		// The task the screen keeps while the dialog is being prepared.
		final AsyncTask<?, ?, ?> task = (AsyncTask<?, ?, ?>) audio.pendingTask;
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(getMainLooper()).idle();
		// Released only after the cancel, so the task finishes cancelled and the screen shows no
		// info dialog.
		gate.countDown();
		await(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		assertTrue(task.isCancelled());
		assertFalse(audio.showingTrackInfo);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void rotationKeepsTheDialogTextAndScroll() throws Exception {
		final char[] lines = new char[200];
		Arrays.fill(lines, '\n');
		// Two hundred line breaks make the description tall enough to scroll 300 pixels.
		show(new AudioItem("Live", url + "/live", "Radio" + new String(lines), StreamType.STREAM));
		trackInfo(0).findViewById(R.id.scrollview).scrollTo(0, 300);
		// After recreation the dialog must be showing again, with the same text and the same
		// scroll offset.
		audio = controller.recreate().get();
		host.run();
		final Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Live\n\nSong A", row(dialog, R.id.title_text));
		assertEquals(300, dialog.findViewById(R.id.scrollview).getScrollY());
	}

	@Test
	public void rotationWhileABundledTrackIsReadShowsItsTitleBeforeThePlaylistIsBack() throws Exception {
		gate = new CountDownLatch(1);
		// Blocks reading the bundled file until the gate opens or 10 s pass, so the recreation
		// happens in the middle of the read.
		DataSource.setFileDescriptorTransform((fd, offset) -> {
			try {
				gate.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				// cancelled with the old screen
			}
			return "asset";
		});
		chooseTrackInfo(0);
		audio = controller.recreate().get();
		// The recreated screen has had no Host run, so it has no playlist, yet the dialog still
		// gets the title.
		assertNull(audio.playlist);
		await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.title_text) != null);
		assertEquals("Placeholder Tone One", row(ShadowDialog.getLatestDialog(), R.id.title_text));
	}

	@Test
	public void badStreamServersShowNoStatusAndAreNotAskedAgain() throws Exception {
		status = null;
		show(new AudioItem("Live", url + "/live", "", StreamType.STREAM));
		// A 404 from the status page hides the status row and records the stream's uri as bad.
		assertNull(row(trackInfo(0), R.id.shoutcast_text));
		assertEquals(url + "/live", audio.lastBadUri);
		ShadowDialog.getLatestDialog().cancel();
		assertNull(row(trackInfo(0), R.id.shoutcast_text));
		// Reopening the same stream does not query the status page again, so the count stays at 1.
		assertEquals(1, statusHits.get());
		server.stop(0);
		// With the server stopped, an unreachable stream is recorded as bad too, and its dialog
		// still shows the title.
		show(new AudioItem("Gone", url + "/gone", "", StreamType.STREAM));
		assertEquals("Gone", row(trackInfo(0), R.id.title_text));
		assertEquals(url + "/gone", audio.lastBadUri);
	}

	@Test
	public void missingAssetAndUnreadableRemoteFileShowTheTitleOnly() throws Exception {
		// The shadow retriever throws on this remote file's source.
		ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(url + "/b.mp3"), new IllegalArgumentException());
		show(new AudioItem("Missing", "missing.ogg", "", StreamType.FILE),
				new AudioItem("Bad", url + "/b.mp3", "", StreamType.FILE));
		for (int i = 0; i < 2; i++) {
			final Dialog dialog = trackInfo(i);
			// Both dialogs fall back to the title alone.
			assertEquals(i == 0 ? "Missing" : "Bad", row(dialog, R.id.title_text));
			assertNull(row(dialog, R.id.artist_text));
			assertNull(row(dialog, R.id.year_text));
			dialog.cancel();
		}
	}

	private void show(final AudioItem... items) {
		final Playlist playlist = new Playlist("Audio95940/test");
		playlist.setTracks(Arrays.asList(items));
		audio.playlist = playlist;
		((AudioListAdapter) audio.getListAdapter()).setPlaylist(playlist);
		// Lays out the list so the rows are children that chooseTrackInfo can long-press.
		shadowOf(getMainLooper()).idle();
	}

	/** Long-presses the row and chooses "Track info" in its context menu. */
	private void chooseTrackInfo(final int position) {
		final ListView list = audio.getListView();
		assertTrue(list.showContextMenuForChild(list.getChildAt(position)));
		// Robolectric shows the context menu as an AlertDialog list; its first entry must be Track
		// info.
		final ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals("Track info", menu.getAdapter().getItem(0).toString());
		shadowOf(menu).performItemClick(0);
	}

	private Dialog trackInfo(final int position) throws InterruptedException {
		chooseTrackInfo(position);
		// The dialog with the title row replaces the progress dialog only once the info is ready.
		await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.title_text) != null);
		return ShadowDialog.getLatestDialog();
	}

	private static String row(final Dialog dialog, final int id) {
		final TextView view = dialog.findViewById(id);
		// null stands for a hidden row; a view that does not exist would throw.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	private static void await(final BooleanSupplier condition) throws InterruptedException {
		// Each pass runs the main looper so that results posted from background threads arrive,
		// then checks the condition, fails once 10 s have passed since the first pass, and sleeps
		// 10 ms.
		for (final long end = System.currentTimeMillis() + 10000; ; Thread.sleep(10)) {
			shadowOf(getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
		}
	}
}
