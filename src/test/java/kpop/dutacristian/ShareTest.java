/*
 * Covers the share text, the ringtone service, the About dialog and ActivityStarter. open() fixes
 * a 60 s track length, sets up the player and runs the Host so the playlist is loaded. Share text
 * is read in two ways: from the intent held by ActionBarSherlock's ActivityChooserModel, which the
 * action-bar share item uses, and from the ACTION_SEND activity started by the share item or a
 * context-menu share. The ringtone tests start SetRingtoneService directly and judge it by the
 * action of the last broadcast it sent.
 */
package kpop.dutacristian;

import static android.media.RingtoneManager.*;
import static kpop.dutacristian.StreamType.FILE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** Issue 6: share, ringtone service, About, ActivityStarter. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	/**
	 * Common prefix of the ringtone service's extra names and of the broadcast actions that ring()
	 * strips.
	 */
	private static final String RING = "kpop.dutacristian.SetRingtoneService.";
	/**
	 * JUnit makes a new test instance for each test, so each test gets its own Host and services.
	 */
	private final Host host = new Host();

	private Audio95940 open() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		final Audio95940 audio = Robolectric.buildActivity(Audio95940.class).setup().get();
		host.run();
		return audio;
	}

	// The share item's intent: ActionBarSherlock keeps it by history file
	private static String shared(final Context context) throws Exception {
		// The model class is a library class reached by name; its static get returns the model for
		// this context and history file name, so the name must match the one the share item uses.
		final Method get = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel")
				.getMethod("get", Context.class, String.class);
		get.setAccessible(true);
		final Object model = get.invoke(null, context, "share_history.xml");
		final Method intent = model.getClass().getMethod("getIntent");
		intent.setAccessible(true);
		return ((Intent) intent.invoke(model)).getStringExtra(Intent.EXTRA_TEXT);
	}

	private static String started(final Activity activity) {
		// Takes the next started activity off the queue, so each call checks a different start,
		// and fails if it is not ACTION_SEND.
		final Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		return intent.getStringExtra(Intent.EXTRA_TEXT);
	}

	private static RoboMenuItem share(final int row) {
		// Context-menu item whose id is the row and whose group is 4, the group the tests use for
		// sharing; id 9 lies past the five rows.
		final RoboMenuItem item = new RoboMenuItem(row);
		item.setGroupId(4);
		return item;
	}

	@Test
	public void shareCarriesNowPlayingTextWhileTheServiceRuns() throws Exception {
		open().getListView().performItemClick(null, 3, 3);
		host.run();
		// A second screen opened while the service still plays row 3 takes its share text from the
		// service: the title and the address.
		final Audio95940 again = open();
		final String text = "Listening to: Remote Sample http://audio.example.org/music/remote-sample.mp3";
		assertEquals(text, shared(again));
		shadowOf(again).clickMenuItem(R.id.share);
		assertEquals(text, started(again));
	}

	@Test
	public void shareFallsBackToTheCurrentItemThenToTheTitle() throws Exception {
		final Audio95940 audio = open();
		// With nothing played, the text falls back to the app's title.
		assertEquals("Listening to: Audio Player", shared(audio));
		shadowOf(audio).clickMenuItem(R.id.share);
		assertEquals("Listening to: Audio Player", started(audio));
		audio.getListView().performItemClick(null, 1, 1);
		shadowOf(audio).clickMenuItem(R.id.stop);
		host.run();
		shadowOf(audio).clickMenuItem(R.id.share);
		// After playing and stopping, the current item gives the text: its title, without an
		// address.
		assertEquals("Listening to: Placeholder Tone Two", started(audio));
	}

	@Test
	public void contextMenuSharesTheRowOrToasts() {
		final Audio95940 audio = open();
		final ListView list = audio.getListView();
		list.setSelection(4);
		// setSelection scrolls to row 4 and the looper pass lays it out, so its child index is 4
		// minus the first visible position.
		ShadowLooper.idleMainLooper();
		list.getChildAt(4 - list.getFirstVisiblePosition()).performLongClick();
		final AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// Track info and Share: no ringtone entries
		assertEquals(2, menu.getListView().getAdapter().getCount());
		// The second entry shares the row, here a stream, together with its address.
		shadowOf(menu).clickOnItem(1);
		assertEquals("Listening to: Live Radio http://stream.example.org:8000/live", started(audio));
		audio.onContextItemSelected(share(9));
		assertEquals("Could not get the selected track.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(audio).getNextStartedActivity());
		// A screen set up without a Host run has no playlist yet.
		Robolectric.buildActivity(Audio95940.class).setup().get().onContextItemSelected(share(0));
		assertEquals("No playlist is loaded.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareTextRules() {
		final Audio95940 audio = open();
		final AudioItem gaps = new AudioItem("Song", "https://example.org/b.mp3", "", FILE);
		gaps.setCategory("Pop");
		gaps.setLabel("Live");
		final AudioItem local = new AudioItem("Tone", "file:///sdcard/tone.ogg", "", FILE);
		local.setSubcategory("Calm");
		audio.playlist = new Playlist("Audio95940/rules");
		// Expected texts below, row by row: an empty title leaves only the address; category and
		// label follow the title in parentheses, joined by a comma; a file uri is left out,
		// leaving the title and subcategory.
		audio.playlist.setTracks(Arrays.asList(new AudioItem("", "http://example.org/a.mp3", "", FILE), gaps, local));
		int row = 0;
		for (String text : new String[] { "http://example.org/a.mp3", "Song (Pop, Live) https://example.org/b.mp3", "Tone (Calm)" }) {
			audio.onContextItemSelected(share(row++));
			assertEquals("Listening to: " + text, started(audio));
		}
	}

	private String ring(final AudioItem item, final int type) {
		host.app.startService(new Intent(host.app, SetRingtoneService.class).putExtra(RING + "AUDIO_ITEM", item)
				.putExtra(RING + "AUDIO_FOLDER", "Audio95940").putExtra(RING + "RINGTONE_TYPE", type));
		host.run();
		final List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
		// The last broadcast's action with the prefix stripped, such as RINGTONE_SET or ERROR.
		return sent.get(sent.size() - 1).getAction().replace(RING, "");
	}

	private byte[] read(final int type) throws Exception {
		// Reads the content behind the default uri set for that ringtone type.
		try (InputStream in = host.app.getContentResolver().openInputStream(getActualDefaultRingtoneUri(host.app, type))) {
			return in.readAllBytes();
		}
	}

	@Test
	public void ringtoneServiceCopiesRegistersAndSetsTheDefault() throws Exception {
		final Audio95940 audio = open();
		assertEquals("RINGTONE_SET", ring(audio.playlist.getItem(0), TYPE_NOTIFICATION));
		try (InputStream asset = audio.getAssets().open("Audio95940/placeholder_tone_one.ogg")) {
			// The notification default holds the same bytes as row 0's bundled asset.
			assertArrayEquals(asset.readAllBytes(), read(TYPE_NOTIFICATION));
		}
		// MediaStore names the copy
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Notifications").list()[0].startsWith("placeholder_tone_one"));
		final File file = new File(audio.getFilesDir(), "mine.ogg");
		Files.write(file.toPath(), new byte[] { 1, 2, 3 });
		// A local file given by a file uri is copied and set the same way, byte for byte.
		assertEquals("RINGTONE_SET", ring(new AudioItem("Mine", "file://" + file, "", FILE), TYPE_ALARM));
		assertArrayEquals(new byte[] { 1, 2, 3 }, read(TYPE_ALARM));
	}

	@Test
	public void ringtoneServiceRefusesAStreamAndAMissingFile() {
		final Audio95940 audio = open();
		// Row 4 is a stream, which the service refuses, as it refuses a file that does not exist;
		// neither sets a default ringtone.
		assertEquals("ERROR", ring(audio.playlist.getItem(4), TYPE_RINGTONE));
		assertEquals("ERROR", ring(new AudioItem("Gone", "file:///nowhere/gone.ogg", "", FILE), TYPE_RINGTONE));
		assertNull(getActualDefaultRingtoneUri(audio, TYPE_RINGTONE));
	}

	@Test
	public void aboutShowsNameAndVersionInBothScreens() {
		// The player and the web screen must both show the same About title and message.
		for (Activity screen : new Activity[] { open(), Robolectric.buildActivity(Html35543.class).setup().get() }) {
			shadowOf(screen).clickMenuItem(R.id.about);
			final AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Player and Pages", shadowOf(about).getTitle());
			assertEquals("Version 1.0", shadowOf(about).getMessage());
		}
	}

	@Test
	public void activityStarterStartsTheActivity() {
		final Audio95940 audio = open();
		ActivityStarter.startActivityWithIntent(audio, new Intent(audio, Html35543.class));
		assertEquals(Html35543.class.getName(), shadowOf(audio).getNextStartedActivity().getComponent().getClassName());
	}
}
