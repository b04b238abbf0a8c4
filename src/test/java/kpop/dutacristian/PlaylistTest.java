/*
 * Covers how the player screen fills, saves and reloads its playlist file,
 * Audio95940_playlist.json in the app's files directory. launch acts like a fresh process with a
 * new Host while the files persist, and finish tears the screen down and runs the Host. The tests
 * read and rewrite the file directly, to check what was saved and to feed back edited, stale or
 * corrupt content. spinning lays out the window and looks for a progress bar in the refresh item.
 */
package kpop.dutacristian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp") // room for the refresh item in the action bar
public class PlaylistTest {

	private Host host;
	private ActivityController<Audio95940> controller;
	private Audio95940 audio;

	/** Starts the app, as in a new process: with its own services. */
	@Before
	public void launch() {
		host = new Host();
		controller = Robolectric.buildActivity(Audio95940.class).setup();
		audio = controller.get();
		host.run();
	}

	@Test
	public void firstStartExpandsTheEntryAndSaves() throws Exception {
		assertEquals(5, audio.getListAdapter().getCount());
		assertEquals("http://stream.example.org:8000/live", item(4).getUri());
		assertEquals("Remote Sample", item(3).getTitle());
		// The saved file holds the same titles in the same order as the list.
		assertEquals(titles(), titles(Playlist.fromJson(read())));
		assertFalse(spinning());
	}

	@Test
	public void nextStartLoadsSavedTracksOrderAndModes() throws Exception {
		audio.findViewById(R.id.indicator_shuffle_box).performClick();
		audio.findViewById(R.id.indicator_repeat_box).performClick();
		tap(2);
		final List<String> titles = titles();
		finish();
		// The relaunch reads the file: the shuffled order, the played row 2, and shuffle plus
		// repeat of one track from one click of each box all come back.
		launch();
		assertEquals(titles, titles());
		assertEquals(2, audio.playlist.getCurrentIndex());
		assertEquals(PlaylistMode.SHUFFLE, audio.playlist.getPlaylistMode());
		assertEquals(RepeatMode.ONE_TRACK, audio.playlist.getRepeatMode());
	}

	@Test
	public void refreshShowsSpinnerUntilExpanded() {
		final Playlist shown = audio.playlist;
		shadowOf(audio).clickMenuItem(R.id.refresh);
		// The spinner shows as soon as refresh is chosen, before the Host has handled the
		// expansion.
		assertTrue(spinning());
		host.run();
		assertFalse(spinning());
		// Expansion replaces the playlist object with a new one.
		assertNotSame(shown, audio.playlist);
		assertEquals(5, audio.getListAdapter().getCount());
	}

	@Test
	public void stopSavesAndRestartReloads() throws Exception {
		tap(1);
		controller.pause().stop();
		host.run();
		assertEquals(1, Playlist.fromJson(read()).getCurrentIndex());
		// Editing the file between stop and restart shows that the restarted screen reloads from
		// disk rather than keeping its list in memory.
		write(read().replace("Placeholder Tone One", "Saved Tone One"));
		controller.restart().start().resume();
		host.run();
		assertEquals("Saved Tone One", item(0).getTitle());
	}

	@Test
	public void failedExpansionHidesSpinner() {
		shadowOf(audio).clickMenuItem(R.id.refresh);
		// Files named by the titles array: the playlist entry names an asset that is missing
		final Intent expand = shadowOf(host.app).getNextStartedService();
		expand.putExtra("kpop.dutacristian.PlaylistManager.extra.FILES_RES_ID", R.array.Audio95940_track_titles);
		host.app.startService(expand);
		host.run();
		assertEquals(PlaylistStatus.ERROR_EXPANDING, Audio95940_PlaylistManager.getStatus(audio));
		assertFalse(spinning());
	}

	@Test
	public void staleOrCorruptFileIsExpandedAgain() throws Exception {
		tap(1);
		finish();
		// A file two days old is treated as stale: the list is expanded again, so the saved index
		// 1 is gone and no row is current, -1.
		file().setLastModified(System.currentTimeMillis() - 2 * DateUtils.DAY_IN_MILLIS);
		launch();
		assertEquals(-1, audio.playlist.getCurrentIndex());

		finish();
		// Truncated JSON cannot be parsed, so the launch expands again and rewrites the file with
		// all 5 tracks.
		write("{\"id\":");
		launch();
		assertEquals(5, audio.getListAdapter().getCount());
		assertEquals(5, Playlist.fromJson(read()).size());
	}

	private void finish() {
		controller.pause().stop().destroy();
		// The Host run handles work started by the teardown before the file is read or the app is
		// relaunched.
		host.run();
	}

	private void tap(final int row) {
		final ListView list = audio.getListView();
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		host.run();
	}

	private AudioItem item(final int row) {
		return (AudioItem) audio.getListAdapter().getItem(row);
	}

	private List<String> titles() {
		return titles(audio.playlist);
	}

	private static List<String> titles(final Playlist playlist) {
		final List<String> titles = new ArrayList<>();
		for (int i = 0; i < playlist.size(); i++) {
			titles.add(playlist.getItem(i).getTitle());
		}
		return titles;
	}

	private File file() {
		return audio.getFileStreamPath("Audio95940_playlist.json");
	}

	private String read() throws Exception {
		return new String(Files.readAllBytes(file().toPath()), StandardCharsets.UTF_8);
	}

	private void write(final String text) throws Exception {
		Files.write(file().toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private boolean spinning() {
		final View decor = audio.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		final View refresh = decor.findViewById(R.id.refresh);
		// Once the layout is done, a refreshing item's action view is a ViewGroup whose first
		// child is a ProgressBar; anything else counts as not spinning.
		return refresh instanceof ViewGroup && ((ViewGroup) refresh).getChildAt(0) instanceof ProgressBar;
	}
}
