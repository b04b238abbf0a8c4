/*
 * Drives the player screen against a live AudioService run by Host and checks that the views, the
 * service state and the saved modes agree after taps, button and menu clicks, seek-bar drags,
 * clock advances and recreation. start() makes every media source last 65 s, creates the Host
 * before the activity and runs the Host once so the service starts made during setup are handled.
 * tap and click run the Host after acting, so started intents reach their services before an
 * assertion. idle only moves the main looper's clock, which drives timed work such as progress
 * updates, track completion and blinking.
 */
package kpop.dutacristian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

	private Host host;
	private ActivityController<Audio95940> controller;
	private Audio95940 audio;
	private AudioService service;

	@Before
	public void start() {
		// Every track, bundled or remote, plays for 1:05
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(65000, 0));
		// Must come before buildActivity: the Host registers the services' binders, so the bind
		// made during setup is answered.
		host = new Host();
		controller = Robolectric.buildActivity(Audio95940.class).setup();
		audio = controller.get();
		host.run();
		// The Host made this instance in its constructor and gave its binder to bindService, so it
		// is the same service the screen talks to.
		service = host.service(AudioService.class);
	}

	@Test
	public void tappedRowPlaysWithTitleTimesAndMark() {
		tap(1);
		// 3.1 s of clock puts the position near 3000 ms; the check below allows 100 ms either way,
		// and the label shows whole seconds, 0:03.
		idle(3100);
		assertEquals("Placeholder Tone Two", service.getCurrentItem().getTitle());
		assertEquals(PlayerState.Playing, service.getState());
		assertEquals("Placeholder Tone Two", text(R.id.track_title));
		assertEquals(65000, seekBar().getMax());
		assertEquals(3000, seekBar().getProgress(), 100);
		assertEquals("0:03", text(R.id.time_current));
		assertEquals("1:05", text(R.id.time_total));
		assertShown(R.id.pause, R.id.play);
		// The playing row's title is bold and the other rows keep the normal style.
		assertEquals(Typeface.BOLD, titleStyle(1));
		assertEquals(Typeface.NORMAL, titleStyle(0));
	}

	@Test
	public void pauseBlinksUntilPlayOrStop() {
		tap(0);
		idle(2000);
		click(R.id.pause);
		assertEquals(PlayerState.Paused, service.getState());
		assertShown(R.id.play, R.id.pause);
		// Pausing makes the current time blink; play, stop and the menu's stop below must leave it
		// steady.
		assertTrue(blinks());
		click(R.id.play);
		assertShown(R.id.pause, R.id.play);
		assertSteadyTime();
		click(R.id.pause);
		click(R.id.stop);
		assertEquals(PlayerState.Stopped, service.getState());
		assertSteadyTime();
		// Stop rewinds: progress 0 and 0:00, with play shown again.
		assertEquals(0, seekBar().getProgress());
		assertEquals("0:00", text(R.id.time_current));
		assertShown(R.id.play, R.id.pause);
		click(R.id.play);
		assertEquals(PlayerState.Playing, service.getState());
		// The menu's stop item is a separate path from the stop button; clickMenuItem does not run
		// the Host, hence the run below.
		shadowOf(audio).clickMenuItem(R.id.stop);
		host.run();
		assertEquals(PlayerState.Stopped, service.getState());
	}

	@Test
	public void prevNextChangeTrackWhilePlayingElseMoveHighlight() {
		// The service holds another screen's playlist: the buttons only move this list's highlighted row
		final Playlist other = new PlaylistBuilder(host.app).setId("Other/list").build();
		service.setPlaylist(other);
		click(R.id.next);
		click(R.id.next);
		// Two nexts then a prev move this screen's index to 1 and back to 0, while the service
		// keeps the other playlist and stays stopped.
		assertEquals(1, audio.playlist.getCurrentIndex());
		click(R.id.prev);
		assertEquals(0, audio.playlist.getCurrentIndex());
		assertSame(other, service.getPlaylist());
		assertEquals(PlayerState.Stopped, service.getState());

		// Once a row plays, the buttons change the service's track: from row 2, next plays row 3,
		// Remote Sample, and two prevs reach row 1, Placeholder Tone Two.
		tap(2);
		click(R.id.next);
		assertEquals("Remote Sample", service.getCurrentItem().getTitle());
		assertEquals(PlayerState.Playing, service.getState());
		click(R.id.prev);
		click(R.id.prev);
		assertEquals("Placeholder Tone Two", service.getCurrentItem().getTitle());
	}

	@Test
	public void draggedSeekBarSeeksAndTimeFollows() {
		tap(0);
		final View decor = audio.getWindow().getDecorView();
		// The seek bar needs a real width to map a touch to a progress, so the decor view is
		// measured and laid out at 480 by 800.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		final SeekBar bar = seekBar();
		// Middle of the track between the paddings: with, say, a width of 400 and paddings of 16,
		// x = 16 + 368 / 2 = 200, which maps to half of 65000, the 32500 asserted below.
		final float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 2f;
		final long now = SystemClock.uptimeMillis();
		// A down and an up at the same x seek to that point; the Host run then lets the service
		// seek.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 1, 0));
		host.run();
		assertEquals(32500, service.getPosition(), 100);
		// 32.5 s is shown in whole seconds, 0:32.
		assertEquals("0:32", text(R.id.time_current));
	}

	@Test
	public void completionFollowsRepeatAndShuffleModes() {
		// Row 4, Live Radio, is the last of five; idling 66000 ms passes its 65 s length, so with
		// repeat off playback stops at the end.
		tap(4);
		idle(66000);
		assertEquals(PlayerState.Stopped, service.getState());

		shadowOf(audio).clickMenuItem(R.id.repeat_mode_single);
		tap(4);
		// With repeat of one track, the completed track starts again, while next still moves on,
		// wrapping from the last row to row 0.
		idle(66000);
		assertEquals("Live Radio", service.getCurrentItem().getTitle());
		assertEquals(PlayerState.Playing, service.getState());
		click(R.id.next);
		assertEquals("Placeholder Tone One", service.getCurrentItem().getTitle());

		shadowOf(audio).clickMenuItem(R.id.repeat_mode_all);
		tap(4);
		// With repeat of all tracks, completing the last row wraps to Placeholder Tone One at row
		// 0.
		idle(66000);
		assertEquals("Placeholder Tone One", service.getCurrentItem().getTitle());

		// A shuffle where the track after the current one differs from the sequential order
		int next = 1;
		// Shuffle gives a random order, so it is switched off and on up to 50 times until the row
		// after the current index, taken modulo the 5 rows, is not Placeholder Tone Two, the
		// sequential successor of row 0; the assertion below fails if 50 tries are not enough.
		for (int i = 0; i < 50 && "Placeholder Tone Two".equals(((AudioItem) audio.getListAdapter().getItem(next)).getTitle()); i++) {
			shadowOf(audio).clickMenuItem(R.id.shuffle_mode_off);
			shadowOf(audio).clickMenuItem(R.id.shuffle_mode_on);
			next = (audio.playlist.getCurrentIndex() + 1) % 5;
		}
		assertNotEquals("Placeholder Tone Two", ((AudioItem) audio.getListAdapter().getItem(next)).getTitle());
		idle(66000);
		// Completion under repeat all then plays the very item that follows in the shuffled order.
		assertSame(audio.getListAdapter().getItem(next), service.getCurrentItem());
	}

	@Test
	public void shuffleBoxAndSubmenuSwitchAndSaveTheMode() {
		tap(0);
		click(R.id.indicator_shuffle_box);
		assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
		assertIndicator(R.id.indicator_shuffle, R.drawable.ic_indicator_shuffle_on);
		assertEquals(PlaylistMode.SHUFFLE, service.getPlaylistMode());
		// Switching shuffle also hands this screen's playlist to the service.
		assertSame(audio.playlist, service.getPlaylist());
		// Recreation reads the mode back, so the indicator and the new screen's playlist still
		// show shuffle.
		controller.recreate();
		audio = controller.get();
		host.run();
		assertIndicator(R.id.indicator_shuffle, R.drawable.ic_indicator_shuffle_on);
		assertEquals(PlaylistMode.SHUFFLE, audio.playlist.getPlaylistMode());

		shadowOf(audio).clickMenuItem(R.id.shuffle_mode_off);
		assertIndicator(R.id.indicator_shuffle, R.drawable.ic_indicator_shuffle_off);
		assertEquals(PlaylistMode.SEQUENTIAL, service.getPlaylistMode());
		// Switching shuffle off restores the sequential order, in which row 2 is Placeholder Tone
		// Three.
		assertEquals("Placeholder Tone Three", ((AudioItem) audio.getListAdapter().getItem(2)).getTitle());
	}

	@Test
	public void repeatBoxCyclesAndSubmenuSetsSavedModes() {
		// Parallel arrays indexed by click count: from the starting mode, each click of the box
		// advances one step through one track, all tracks and off.
		final String[] toasts = { "Repeating the current song", "Repeating all songs", "Repeat is off" };
		final int[] icons = { R.drawable.ic_indicator_repeat_one, R.drawable.ic_indicator_repeat_all,
				R.drawable.ic_indicator_repeat_off };
		final RepeatMode[] modes = { RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF };
		for (int i = 0; i < 3; i++) {
			click(R.id.indicator_repeat_box);
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			assertIndicator(R.id.indicator_repeat, icons[i]);
			assertEquals(modes[i], service.getRepeatMode());
		}
		shadowOf(audio).clickMenuItem(R.id.repeat_mode_all);
		assertEquals(RepeatMode.ALL_TRACKS, service.getRepeatMode());
		controller.recreate();
		audio = controller.get();
		host.run();
		assertIndicator(R.id.indicator_repeat, R.drawable.ic_indicator_repeat_all);
		// The submenu's choice survives recreation just as the box's does.
		assertEquals(RepeatMode.ALL_TRACKS, audio.playlist.getRepeatMode());
	}

	@Test
	public void rotationAndRestartShowTheServiceState() {
		tap(1);
		// Five seconds played, then paused, so the recreated screen must show 0:05 of 1:05 with
		// the time blinking.
		idle(5000);
		click(R.id.pause);
		controller.recreate();
		audio = controller.get();
		host.run();
		assertEquals("Placeholder Tone Two", text(R.id.track_title));
		assertEquals("0:05", text(R.id.time_current));
		assertEquals("1:05", text(R.id.time_total));
		assertShown(R.id.play, R.id.pause);
		assertTrue(blinks());

		click(R.id.play);
		// The screen goes to the background while the service plays on; after 3 more seconds the
		// restarted screen must show 5 + 3 = 0:08 and the pause button.
		controller.pause().stop();
		idle(3000);
		controller.restart().start().resume();
		host.run();
		assertShown(R.id.pause, R.id.play);
		assertEquals("0:08", text(R.id.time_current));
	}

	@Test
	public void failuresShowTheirMessage() throws IOException {
		// The shadow player throws on this data source, so tapping row 3, Remote Sample, leaves
		// the service stopped and the title line carries the failure.
		ShadowMediaPlayer.addException(
				DataSource.toDataSource("http://audio.example.org/music/remote-sample.mp3"), new IOException("unreachable"));
		tap(3);
		assertEquals(PlayerState.Stopped, service.getState());
		assertEquals("Unable to play Remote Sample", text(R.id.track_title));

		// A screen whose playlist is not there yet
		Robolectric.buildActivity(Audio95940.class).setup().get().findViewById(R.id.next).performClick();
		// The extra screen was set up without a Host run, so it has no playlist and next only
		// shows a toast.
		assertEquals(audio.getString(R.string.error_no_playlist), ShadowToast.getTextOfLatestToast());
	}

	private void tap(final int row) {
		final ListView list = audio.getListView();
		// A fresh row view stands in for the tapped one; position and id are both the row index.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		host.run();
	}

	private void click(final int id) {
		audio.findViewById(id).performClick();
		host.run();
	}

	private static void idle(final long millis) {
		// Only advances the main looper's clock and runs what falls due; unlike tap and click, it
		// delivers no started intents.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Samples the time label twice, 500 ms apart; a change in visibility between the two samples
	 * counts as blinking, and a steady label gives false.
	 */
	private boolean blinks() {
		final View time = audio.findViewById(R.id.time_current);
		idle(500);
		final int shown = time.getVisibility();
		idle(500);
		return shown != time.getVisibility();
	}

	private void assertSteadyTime() {
		assertFalse(blinks());
		assertEquals(View.VISIBLE, audio.findViewById(R.id.time_current).getVisibility());
	}

	private String text(final int id) {
		return ((TextView) audio.findViewById(id)).getText().toString();
	}

	private SeekBar seekBar() {
		return (SeekBar) audio.findViewById(R.id.seekbar);
	}

	private int titleStyle(final int row) {
		final ListView list = audio.getListView();
		final TextView title = (TextView) list.getAdapter().getView(row, null, list).findViewById(android.R.id.text1);
		// A view with no typeface set counts as normal.
		return title.getTypeface() == null ? Typeface.NORMAL : title.getTypeface().getStyle();
	}

	private void assertShown(final int shown, final int gone) {
		assertEquals(View.VISIBLE, audio.findViewById(shown).getVisibility());
		assertEquals(View.GONE, audio.findViewById(gone).getVisibility());
	}

	private void assertIndicator(final int id, final int drawable) {
		// Compares the resource id the shown drawable was created from, as recorded by its shadow.
		assertEquals(drawable, shadowOf(((ImageView) audio.findViewById(id)).getDrawable()).getCreatedFromResId());
	}
}
