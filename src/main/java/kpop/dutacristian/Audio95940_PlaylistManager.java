/*
 * Runs playlist work on the IntentService's worker thread, one intent at a time. LOAD reads a
 * saved JSON playlist from internal storage if the file is young enough. SAVE writes the shared
 * playlist as JSON. EXPAND fills the shared playlist's tracks from four resource arrays, replacing
 * each playlist-type entry with the entries read from its .m3u or .pls text. The playlist passes
 * between callers and the service through one static volatile field, while progress is kept as a
 * status name in shared preferences that other components read through getStatus, and each outcome
 * is broadcast with the default category.
 */
package kpop.dutacristian;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Background service that loads, saves and expands the activity's playlist. The playlist goes
 * in and out through the static playlist field; results are broadcast.
 */
public class Audio95940_PlaylistManager extends IntentService {

	/**
	 * Intent actions are this prefix plus LOAD, SAVE or EXPAND, and broadcasts are
	 * BROADCAST_PREFIX plus PLAYLIST_LOADED, PLAYLIST_NOT_LOADED, PLAYLIST_SAVED,
	 * PLAYLIST_EXPANDED or ERROR; extras are EXTRA_PREFIX plus the names read in onHandleIntent
	 * and expand.
	 */
	private static final String		ACTION_PREFIX		= "kpop.dutacristian.Audio95940.PlaylistManager.action.";
	private static final String		BROADCAST_PREFIX	= "kpop.dutacristian.Audio95940.PlaylistManager.broadcast.";
	private static final String		EXTRA_PREFIX		= "kpop.dutacristian.PlaylistManager.extra.";
	private static final String		PREFERENCES			= "kpop.dutacristian.Audio95940.PlaylistManager";
	private static final String		KEY_STATUS			= "status";

	/**
	 * volatile so that a playlist stored by the worker thread in load or expand is seen by
	 * getPlaylist callers on other threads; expand also changes the object it finds here in place.
	 */
	private static volatile Playlist	playlist;

	public Audio95940_PlaylistManager() {
		super("Audio95940_PlaylistManager");
	}

	public static Playlist getPlaylist() {
		return playlist;
	}

	public static void setPlaylist(final Playlist newPlaylist) {
		playlist = newPlaylist;
	}

	/**
	 * Reads the status that setStatus stored, or IDLE when none has been stored yet.
	 */
	public static PlaylistStatus getStatus(final Context context) {
		return PlaylistStatus.valueOf(context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
				.getString(KEY_STATUS, PlaylistStatus.IDLE.name()));
	}

	/**
	 * Busy while loading or expanding: a playlist will be broadcast when done.
	 */
	public static boolean isBusy(final Context context) {
		final PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	public static boolean isExpanding(final Context context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	public static boolean isSaving(final Context context) {
		return getStatus(context) == PlaylistStatus.SAVING;
	}

	/**
	 * commit writes synchronously, so the status is stored before the broadcast that follows, and
	 * a receiver calling getStatus sees the new value.
	 */
	private void setStatus(final PlaylistStatus status) {
		getSharedPreferences(PREFERENCES, MODE_PRIVATE).edit().putString(KEY_STATUS, status.name())
				.commit();
	}

	private void broadcast(final String name) {
		final Intent intent = new Intent(BROADCAST_PREFIX + name);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(intent);
	}

	/**
	 * The error status is both stored and sent as the STATUS extra, so a receiver can tell a
	 * failed save from a failed expansion.
	 */
	private void broadcastError(final PlaylistStatus status) {
		setStatus(status);
		final Intent intent = new Intent(BROADCAST_PREFIX + "ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_PREFIX + "STATUS", status.name());
		sendBroadcast(intent);
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		// A null intent carries no action, so there is nothing to do.
		if (intent == null) {
			return;
		}
		final String action = intent.getAction();
		// The file name is read for every action: SAVE writes to it, and EXPAND uses it only when
		// asked to save afterwards; unknown actions are ignored.
		final String filename = intent.getStringExtra(EXTRA_PREFIX + "FILENAME");
		if ((ACTION_PREFIX + "LOAD").equals(action)) {
			// A missing MAX_AGE extra gives 0, so no file with a modification time in the past is
			// young enough, and the result is PLAYLIST_NOT_LOADED.
			load(filename, intent.getLongExtra(EXTRA_PREFIX + "MAX_AGE_MILLISECS", 0L));
		} else if ((ACTION_PREFIX + "SAVE").equals(action)) {
			// SAVE writes whatever the static field holds when this intent is handled, not what it
			// held when the intent was sent.
			save(playlist, filename);
		} else if ((ACTION_PREFIX + "EXPAND").equals(action)) {
			expand(intent, filename);
		}
	}

	/**
	 * Loads the saved playlist if the file is younger than maxAge; otherwise (missing, too old or
	 * unreadable) reports it as not loaded.
	 */
	private void load(final String filename, final long maxAge) {
		// LOADING is stored first so that isBusy reports true while the file is read.
		setStatus(PlaylistStatus.LOADING);
		Playlist loaded = null;
		final File file = getFileStreamPath(filename);
		// With maxAge 86400000 (one day), a file modified 2 hours ago has an age of 7200000 and is
		// read, while one modified 25 hours ago is skipped.
		if (file.exists() && System.currentTimeMillis() - file.lastModified() < maxAge) {
			try {
				final InputStream in = openFileInput(filename);
				try {
					loaded = Playlist.fromJson(readText(in));
				} finally {
					in.close();
				}
			} catch (IOException | JSONException | RuntimeException e) {
				loaded = null;
			}
		}
		if (loaded != null) {
			// Only a parsed playlist replaces the shared field; otherwise the previous value
			// stays.
			playlist = loaded;
			setStatus(PlaylistStatus.LOADED);
			broadcast("PLAYLIST_LOADED");
		} else {
			setStatus(PlaylistStatus.IDLE);
			broadcast("PLAYLIST_NOT_LOADED");
		}
	}

	private void save(final Playlist toSave, final String filename) {
		// With nothing to save, no status is stored and nothing is broadcast.
		if (toSave == null) {
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		try {
			// The JSON is built before the file is opened, so a JSONException leaves the existing
			// file untouched.
			final String json = toSave.toJson();
			final OutputStream out = openFileOutput(filename, MODE_PRIVATE);
			try {
				out.write(json.getBytes("UTF-8"));
			} finally {
				out.close();
			}
			// The stream is closed in finally before SAVED is stored, so an IOException from close
			// also ends in ERROR_SAVING.
			setStatus(PlaylistStatus.SAVED);
			broadcast("PLAYLIST_SAVED");
		} catch (IOException | JSONException e) {
			broadcastError(PlaylistStatus.ERROR_SAVING);
		}
	}

	/**
	 * Fills the playlist shell with the tracks of the four arrays, each playlist entry replaced
	 * by the entries it lists.
	 */
	private void expand(final Intent intent, final String filename) {
		// The field is read once, so the whole expansion works on one object even if setPlaylist
		// replaces the field meanwhile; with no playlist there is no status change and no
		// broadcast.
		final Playlist shell = playlist;
		if (shell == null) {
			return;
		}
		setStatus(PlaylistStatus.EXPANDING);
		final List<AudioItem> tracks = new ArrayList<AudioItem>();
		try {
			// Order is kept: for tracks [A, P, B], where P lists X and Y, the result is [A, X, Y,
			// B].
			for (final AudioItem item : PlaylistBuilder.readTracks(getResources(),
					intent.getIntExtra(EXTRA_PREFIX + "FILES_RES_ID", 0),
					intent.getIntExtra(EXTRA_PREFIX + "TITLES_RES_ID", 0),
					intent.getIntExtra(EXTRA_PREFIX + "DESCRIPTIONS_RES_ID", 0),
					intent.getIntExtra(EXTRA_PREFIX + "TRACK_TYPES_RES_ID", 0))) {
				if (item.getType() == StreamType.PLAYLIST) {
					// Entries are looked up under the shell's asset folder, the same folder
					// AudioService plays assets from.
					tracks.addAll(readEntries(item, shell.getFolder()));
				} else {
					tracks.add(item);
				}
			}
		} catch (IOException | RuntimeException e) {
			broadcastError(PlaylistStatus.ERROR_EXPANDING);
			return;
		}
		// The tracks are set before EXPANDED is broadcast, so receivers see the full list.
		shell.setTracks(tracks);
		playlist = shell;
		setStatus(PlaylistStatus.EXPANDED);
		broadcast("PLAYLIST_EXPANDED");
		// Saving runs on the same thread right after the expansion, so the file holds the expanded
		// list, and SAVING then replaces EXPANDED as the status.
		if (intent.getBooleanExtra(EXTRA_PREFIX + "SAVE_AFTER_EXPANDING", false)) {
			save(shell, filename);
		}
	}

	/**
	 * Reads a .m3u or .pls playlist (an asset under the folder, or a URL) into its entries.
	 */
	private List<AudioItem> readEntries(final AudioItem entry, final String folder)
			throws IOException {
		final String uri = entry.getUri();
		final String text;
		if (entry.isAsset()) {
			final InputStream in = getAssets().open(
					folder != null && folder.length() > 0 ? folder + "/" + uri : uri);
			try {
				text = readText(in);
			} finally {
				in.close();
			}
		} else {
			final HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
			// With both timeouts at 15 s, a silent server raises a SocketTimeoutException, which
			// is an IOException and fails the expansion.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			try {
				// Any status other than 200, such as a 404, becomes an IOException.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + connection.getResponseCode() + " for " + uri);
				}
				final InputStream in = connection.getInputStream();
				try {
					text = readText(in);
				} finally {
					in.close();
				}
			} finally {
				// disconnect is in the outer finally, so it also runs when the status check
				// throws.
				connection.disconnect();
			}
		}
		// The split accepts CRLF, CR and LF line endings alike.
		final String[] lines = text.split("\r\n|\r|\n");
		final List<AudioItem> entries = new ArrayList<AudioItem>();
		// The format is chosen by content, not by extension: text whose first non-blank characters
		// are [playlist], in any case, is read as PLS, and anything else as M3U.
		if (text.trim().toLowerCase().startsWith("[playlist]")) {
			readPls(lines, entry, entries);
		} else {
			readM3u(lines, entry, entries);
		}
		return entries;
	}

	/**
	 * In M3U text, an #EXTINF line sets the title and live flag for the next non-comment line
	 * only, and other # lines are skipped. For example, "#EXTINF:-1,Radio One" followed by a URL
	 * gives a STREAM titled Radio One, while "#EXTINF:215,Song" gives a FILE.
	 */
	private static void readM3u(final String[] lines, final AudioItem entry,
			final List<AudioItem> entries) throws IOException {
		String title = null;
		boolean live = false;
		for (final String rawLine : lines) {
			final String line = rawLine.trim();
			if (line.length() == 0) {
				continue;
			}
			if (line.startsWith("#EXTINF:")) {
				final int comma = line.indexOf(',');
				// The length is the text after the 8 characters of "#EXTINF:", up to the comma;
				// only its first whitespace-separated token is compared, so "-1 extra" still
				// counts as live.
				final String length = comma >= 0 ? line.substring(8, comma) : line.substring(8);
				live = "-1".equals(length.trim().split("\\s+")[0]);
				// Without a comma the title is null, and newEntry falls back to the uri.
				title = comma >= 0 ? line.substring(comma + 1).trim() : null;
			} else if (!line.startsWith("#")) {
				entries.add(newEntry(resolve(entry.getUri(), line), title, live, entry));
				// Both values are reset so that a title is not carried onto the next uri.
				title = null;
				live = false;
			}
		}
	}

	/**
	 * In PLS text, File, Title and Length keys are matched by their number, and keys are
	 * lowercased, so FILE1 and file1 are the same. The TreeMaps give numeric order, so File10
	 * comes after File2; when a number repeats, the later line wins.
	 */
	private static void readPls(final String[] lines, final AudioItem entry,
			final List<AudioItem> entries) throws IOException {
		final TreeMap<Integer, String> files = new TreeMap<Integer, String>();
		final TreeMap<Integer, String> titles = new TreeMap<Integer, String>();
		final TreeMap<Integer, String> lengths = new TreeMap<Integer, String>();
		for (final String rawLine : lines) {
			final String line = rawLine.trim();
			final int equals = line.indexOf('=');
			if (equals < 0) {
				continue;
			}
			final String key = line.substring(0, equals).trim().toLowerCase();
			final String value = line.substring(equals + 1).trim();
			// For key "file3" the suffix is "3"; the value is the trimmed text after the first
			// '='.
			if (key.startsWith("file")) {
				putNumbered(files, key.substring(4), value);
			} else if (key.startsWith("title")) {
				putNumbered(titles, key.substring(5), value);
			} else if (key.startsWith("length")) {
				putNumbered(lengths, key.substring(6), value);
			}
		}
		// Only numbers with a File key make entries, so a lone Title or Length is ignored; a
		// Length of -1 marks a live stream, and a missing one gives a FILE.
		for (final Integer number : files.keySet()) {
			entries.add(newEntry(resolve(entry.getUri(), files.get(number)), titles.get(number),
					"-1".equals(lengths.get(number)), entry));
		}
	}

	private static void putNumbered(final TreeMap<Integer, String> map, final String number,
			final String value) {
		try {
			// An empty suffix, as in "file=", does not parse either and is dropped.
			map.put(Integer.valueOf(number), value);
		} catch (NumberFormatException e) {
			// Not a numbered key (such as NumberOfEntries): ignored
		}
	}

	private static AudioItem newEntry(final String uri, final String title, final boolean live,
			final AudioItem entry) {
		// Each entry takes the description of the playlist entry it came from; a null or empty
		// title shows the uri instead.
		return new AudioItem(title != null && title.length() > 0 ? title : uri, uri,
				entry.getDescription(), live ? StreamType.STREAM : StreamType.FILE);
	}

	/**
	 * Entries of a remote playlist may be relative to its URL; those of an asset playlist stay as
	 * they are (asset file names).
	 */
	private static String resolve(final String playlistUri, final String entryUri)
			throws IOException {
		if (playlistUri.startsWith("http://") || playlistUri.startsWith("https://")) {
			return new URL(new URL(playlistUri), entryUri).toString();
		}
		return entryUri;
	}

	/**
	 * Reads to the end of the stream in 8 KB chunks and decodes the bytes as UTF-8; the caller
	 * closes the stream.
	 */
	private static String readText(final InputStream in) throws IOException {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		return out.toString("UTF-8");
	}
}
