/*
 * Runs the cache service and the downloader against a local HttpServer that serves 200000 zero
 * bytes for any path and counts each request. @Before starts the server on a free port, creates
 * the host and obtains the cache service; player() builds the player activity with a one-track
 * playlist pointing at the server. select sends a context menu item of a group straight to the
 * activity, and results are checked through the broadcasts the shadow application recorded, the
 * cache's state and the files on disk. waitFor polls the main looper for work done on worker
 * threads.
 */
package kpop.dutacristian;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** Issue 7: the audio cache service and FileDownloader, files served from 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class CacheTest {
	/**
	 * S and X prefix actions and extra names; C and F are action fragments matched by sent() with
	 * endsWith, so they need no package prefix.
	 */
	private static final String S = "kpop.sampleapp.", X = S + "extra.", C = "AudioCache.broadcast.",
			F = "FileDownloader.broadcast.";
	/**
	 * go holds every /slow* response until counted down; begun is counted down by the first
	 * request of any path.
	 */
	private final CountDownLatch go = new CountDownLatch(1), begun = new CountDownLatch(1);
	/**
	 * Counts every request, so a test can prove a cached file is not fetched again.
	 */
	private final AtomicInteger hits = new AtomicInteger();
	private HttpServer server;
	private String base, u;
	private Host host;
	private AudioCacheService cache;
	private Audio95940 audio;

	@Before
	public void serve() throws Exception {
		// 200000 bytes: audio, or text/html for *.html; /slow* answers only once go is counted down
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			hits.incrementAndGet();
			final String path = x.getRequestURI().getPath();
			try {
				begun.countDown();
				if (path.startsWith("/slow")) {
					go.await(10, TimeUnit.SECONDS);
				}
				x.getResponseHeaders().set("Content-Type", path.endsWith(".html") ? "text/html" : "audio/mpeg");
				// The declared length matches the bytes written, so the client learns the total
				// size up front.
				x.sendResponseHeaders(200, 200000);
				x.getResponseBody().write(new byte[200000]);
			} catch (Exception e) {
				// the client went away
			}
			// Runs after success or a swallowed failure, so each exchange is closed.
			x.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		host = new Host();
		cache = host.service(AudioCacheService.class);
	}

	@After
	public void stop() {
		// Releases any handler still waiting on go, then stops without a delay.
		go.countDown();
		server.stop(0);
	}

	/** The player, bound to the cache, showing one remote file. */
	private void player(final String name) {
		audio = Robolectric.buildActivity(Audio95940.class).setup().get();
		host.run();
		u = base + name;
		// The playlist is replaced after setup, so the first row is this single file at base +
		// name.
		audio.playlist = new Playlist("test");
		audio.playlist.setTracks(Arrays.asList(new AudioItem(name, u, "", StreamType.FILE)));
	}

	/** A context menu item of the given group on the first row. */
	private void select(final int group) {
		// Only the group is set; the item id is 0 and the activity's handler is called directly,
		// not through a menu.
		final RoboMenuItem item = new RoboMenuItem(0);
		item.setGroupId(group);
		audio.onContextItemSelected(item);
	}

	private void start(final Intent intent) {
		host.app.startService(intent);
		host.run();
	}

	private List<Intent> sent(final String action) {
		final List<Intent> found = new ArrayList<>();
		for (Intent intent : shadowOf(host.app).getBroadcastIntents()) {
			if (intent.getAction().endsWith(action)) {
				found.add(intent);
			}
		}
		return found;
	}

	private List<String> statuses() {
		final List<String> found = new ArrayList<>();
		for (Intent intent : sent(C + "STATUS_CHANGE")) {
			found.add(intent.getStringExtra(X + "STATUS"));
		}
		return found;
	}

	private static void waitFor(final BooleanSupplier condition) throws InterruptedException {
		// Every 10 ms the main looper is idled so posted callbacks and broadcasts run; the
		// assertion fails once 10 seconds pass without the condition.
		for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue(System.currentTimeMillis() < end);
		}
	}

	@Test
	public void playerBindsTheCacheWhichLoadsAMissingFileAsEmpty() {
		// The entry exists before the player binds; its absence afterwards shows the load replaced
		// the whole map.
		cache.setStatus("old", DownloadStatus.QUEUED);
		player("a.mp3");
		assertSame(cache, audio.audioCacheService);
		assertEquals("Audio95940_cache.dat", sent(C + "LOADED").get(0).getStringExtra(X + "FILENAME"));
		assertFalse(cache.hasItem("old"));
	}

	@Test
	public void downloadIntentFetchesTheFileAndASecondDownloadFindsItCached() {
		player("a.mp3");
		audio.audioCacheService = null; // not bound yet: the player sends the DOWNLOAD intent
		select(11);
		host.run();
		// The statuses are listed in the order the STATUS_CHANGE broadcasts were sent.
		assertEquals(Arrays.asList("QUEUED", "DOWNLOADING", "DOWNLOADED"), statuses());
		final Intent done = sent(C + "DOWNLOADED").get(0);
		assertTrue(done.getBooleanExtra(X + "AUTOPLAY", false));
		assertEquals(cache.generateFilePath(u), done.getStringExtra(X + "TO_PATH"));
		assertEquals(200000, new File(cache.getFilePath(u)).length());
		audio.audioCacheService = cache;
		assertTrue(audio.isCached(u));

		select(12);
		host.run();
		assertEquals(1, sent(C + "ALREADY_IN_CACHE").size());
		// Still one request: the second select found the file cached and made no HTTP call.
		assertEquals(1, hits.get());
	}

	@Test
	public void downloadIntentWithOverwriteFetchesACachedFileAgainAndAnIntentWithNoActionIsIgnored() {
		player("a.mp3");
		select(12);
		host.run();
		start(new Intent(S + "AudioCache.action.DOWNLOAD", null, host.app, AudioCacheService.class)
				.putExtra(X + "FROM_URI", u).putExtra(X + "OVERWRITE", true));
		// OVERWRITE true makes the cached file be fetched a second time.
		assertEquals(2, hits.get());
		assertEquals(2, sent(C + "DOWNLOADED").size());
		// onStartCommand is called directly with an intent that has no action.
		assertEquals(Service.START_NOT_STICKY, cache.onStartCommand(new Intent(host.app, AudioCacheService.class), 0, 1));
	}

	@Test
	public void cancelDuringADownloadStopsIt() throws Exception {
		player("slow.mp3");
		select(12);
		host.deliverStarted(); // FileDownloader waits on its worker thread for the answer
		assertTrue(begun.await(10, TimeUnit.SECONDS));
		// DOWNLOADING is set while the response is held by go, so the cancel arrives mid-download.
		waitFor(() -> cache.getStatus(u) == DownloadStatus.DOWNLOADING);
		select(13);
		host.deliverStarted();
		assertTrue(shadowOf(host.service(FileDownloader.class)).isStoppedBySelf());
		host.stop(FileDownloader.class); // as the system does: the queued cancel intent is dropped
		// The held response is released only after the downloader is stopped, so the worker sees
		// the cancellation before the body arrives.
		go.countDown();
		waitFor(() -> sent(F + "CANCELLED").size() == 2); // from onStartCommand, then the worker
		assertEquals(Arrays.asList("QUEUED", "DOWNLOADING", "CANCELLED"), statuses());
		assertTrue(sent(C + "DOWNLOADED").isEmpty());
		// A cancelled download leaves no file at the cache's path.
		assertFalse(new File(cache.getFilePath(u)).exists());
	}

	@Test
	public void deleteByCallAndByIntentRemovesTheFile() throws Exception {
		player("a.mp3");
		for (int round = 1; round <= 2; round++) {
			select(12);
			host.run();
			final File file = new File(cache.getFilePath(u));
			assertTrue(file.exists());
			// Round 1 keeps the service bound before the delete; round 2 clears it so the activity
			// has no service to call.
			audio.audioCacheService = round == 1 ? cache : null;
			select(19);
			host.run();
			// A final copy of round for the lambda; the DELETED count grows by one each round.
			final int deleted = round;
			waitFor(() -> sent(C + "DELETED").size() == deleted);
			assertFalse(file.exists());
			assertFalse(cache.isCached(u));
			assertEquals(DownloadStatus.READY, cache.getStatus(u));
			// The binding is restored so the next round's download runs the same way.
			audio.audioCacheService = cache;
		}
	}

	@Test
	public void cacheMapIsSavedAndLoadedBack() {
		player("a.mp3");
		select(12);
		host.run();
		final String path = cache.getFilePath(u);
		// Priority 7, DOWNLOADED and the file path are saved to t.dat, then overwritten in memory
		// with 1, ERROR and ""; LOAD_CACHE must bring back all three.
		cache.setPriority(u, 7);
		start(new Intent(S + "AudioCache.action.SAVE_CACHE", null, host.app, AudioCacheService.class)
				.putExtra(X + "FILENAME", "t.dat"));
		cache.setPriorityAndStatus(u, 1, DownloadStatus.ERROR);
		cache.setFilePath(u, "");
		start(new Intent(S + "AudioCache.action.LOAD_CACHE", null, host.app, AudioCacheService.class)
				.putExtra(X + "FILENAME", "t.dat"));
		assertEquals(7, cache.getItem(u).priority);
		assertEquals(DownloadStatus.DOWNLOADED, cache.getStatus(u));
		assertEquals(path, cache.getFilePath(u));
		assertTrue(cache.isCached(u));

		cache.setPriority(u, 9);
		cache.loadOrQueue("other.dat"); // saves t.dat first
		host.run();
		// Loading other.dat leaves no entry for u, while the priority of 9 went into t.dat.
		assertFalse(cache.hasItem(u));
		cache.loadOrQueue("t.dat");
		host.run();
		// Getting 9 back shows the switch to other.dat saved t.dat with the value set just before.
		assertEquals(9, cache.getItem(u).priority);
	}

	private Intent fetch(final String name, final File to) {
		// The intent has no action; FROM_URI and TO_PATH are its only extras.
		return new Intent(host.app, FileDownloader.class).putExtra(X + "FROM_URI", base + name)
				.putExtra(X + "TO_PATH", to.getPath());
	}

	@Test
	public void downloaderReportsProgressAndNamesTheFileInAFolderAfterTheUri() {
		final File folder = host.app.getCacheDir();
		// TO_PATH is a folder here, so the file is expected to take the last segment of the URI as
		// its name.
		start(fetch("song.mp3", folder));
		final List<Intent> progress = sent(F + "PROGRESS");
		// A 200000-byte body must yield more than one PROGRESS broadcast, the last one reporting
		// the full size.
		assertTrue(progress.size() > 1);
		final Intent last = progress.get(progress.size() - 1);
		assertEquals(200000, last.getLongExtra(X + "PROGRESS_BYTES", 0));
		assertEquals(200000, last.getLongExtra(X + "TOTAL_BYTES", 0));
		assertEquals(200000, new File(folder, "song.mp3").length());
	}

	@Test
	public void downloaderKeepsAnExistingFileWithoutOverwrite() throws Exception {
		final File file = new File(host.app.getCacheDir(), "kept.mp3");
		Files.write(file.toPath(), "old".getBytes());
		// With the file present and OVERWRITE false, no request is made but DOWNLOADED is still
		// sent and the old content stays.
		start(fetch("a.mp3", file).putExtra(X + "OVERWRITE", false));
		assertEquals(1, sent(F + "DOWNLOADED").size());
		assertEquals("old", new String(Files.readAllBytes(file.toPath())));
		assertEquals(0, hits.get());
	}

	@Test
	public void downloaderErrors() {
		final File file = new File(host.app.getCacheDir(), "x");
		// The server answers page.html as text/html, which this intent lists as unacceptable.
		start(fetch("page.html", file).putStringArrayListExtra(X + "UNACCEPTABLE_MIME_TYPES",
				new ArrayList<>(Arrays.asList("text/html"))));
		assertFalse(file.exists());
		// An intent with neither URI nor path gives the invalid-parameters message.
		start(new Intent(host.app, FileDownloader.class));
		// With the server stopped, the next fetch is refused; the three messages come in the order
		// of the three starts.
		server.stop(0);
		start(fetch("a.mp3", file));
		final List<String> messages = new ArrayList<>();
		for (Intent intent : sent(F + "ERROR")) {
			messages.add(intent.getStringExtra(X + "ERROR_MESSAGE"));
		}
		assertEquals(Arrays.asList("Unacceptable content-type.",
				host.app.getString(R.string.error_invalid_parameters), "Connection refused"), messages);
		assertFalse(file.exists());
	}
}
