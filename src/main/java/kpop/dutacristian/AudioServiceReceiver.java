/*
 * Relays playback service broadcasts to the activity's views, but only while the service is using
 * the activity's playlist. State changes update the title, buttons, seek bar and pause blinking,
 * then redraw the list. Position broadcasts move the seek bar and the time, now-playing text sets
 * the title, and an error shows its message as the title.
 */
package kpop.dutacristian;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receiver that updates the current activity with status changes from the
 * playback service
 */
public class AudioServiceReceiver extends BroadcastReceiver {

	final Audio95940 audio;

	public AudioServiceReceiver(final Audio95940 audio) {
		this.audio = audio;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();

		// Ignore broadcasts for playlists other than the one shown here
		if (audio.isPlayingPlaylist()) {
			if ("kpop.dutacristian.broadcast.STATE_CHANGED".equals(action)) {
				final String statusValue = intent
						.getStringExtra("kpop.dutacristian.extra.STATE");
				intent.getIntExtra("kpop.dutacristian.extra.PLAYER_TYPE", 0);

				// The STATE extra must name a PlayerState constant, because valueOf throws for a
				// missing or unknown name.
				final PlayerState status = PlayerState
						.valueOf(statusValue);
				switch (status) {
				// Preparing shows the pause button and resets the time to "0:00" before playback
				// starts.
				case Preparing:
					if (audio.audioService != null) {
						audio.setTrackTitle(audio.audioService.getNowPlayingText());
					}
					audio.updatePlayPauseButtons(true);
					audio.stopProgressTicker();
					if (audio.seekBar != null) {
						audio.seekBar.setProgress(0);
					}
					audio.setCurrentTime("0:00");
					break;
				case Stopped:
					audio.resetSeekBar();
					audio.updatePlayPauseButtons(false);
					audio.stopProgressTicker();
					// A stop blanks the title unless it already shows the no-track text.
					if (audio.statusText != null && !audio.statusText.equals(audio.getString(R.string.no_track))) {
						audio.setTrackTitle("");
					}
					break;
				case Playing:
					audio.updateSeekBar();
					audio.updatePlayPauseButtons(true);
					audio.stopProgressTicker();
					break;
				// A pause shows play and starts the blinking time label.
				case Paused:
					audio.updatePlayPauseButtons(false);
					audio.startProgressTicker();
					break;
				default:
					break;
				}
				// Redraws every row after any state change.
				final BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("kpop.dutacristian.broadcast.POSITION_CHANGED".equals(action)) {
				if (audio.seekBar != null) {
					final int position = intent.getIntExtra("kpop.dutacristian.extra.SEEK_POSITION", 0);
					audio.seekBar.setProgress(position);
					// Update with current playback time
					audio.setCurrentTime(Audio95940.formatTime(position));
				}
			} else if ("kpop.dutacristian.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlaying = intent.getStringExtra("kpop.dutacristian.extra.NOW_PLAYING_TEXT");

				// While stopped, a new title is blanked unless the title already shows the
				// no-track text. Empty or missing text shows the no-track string.
				if (nowPlaying != null && nowPlaying.length() != 0) {
					// While stopped, clear the title unless it already shows
					// the no-track text
					if (audio.audioService != null && audio.audioService.getState() == PlayerState.Stopped
							&& audio.statusText != null
							&& !audio.statusText.equals(audio.getString(R.string.no_track))) {
						nowPlaying = "";
					}
				} else {
					nowPlaying = audio.getString(R.string.no_track);
				}

				audio.setTrackTitle(nowPlaying);
			} else if ("kpop.dutacristian.broadcast.TRACK_CHANGED".equals(action)) {
				// Track changes need no handling here
			} else if ("kpop.dutacristian.broadcast.ERROR".equals(action)) {
				final String extra = intent.getStringExtra("kpop.dutacristian.extra.ERROR_MESSAGE");
				if (extra != null) {
					audio.setTrackTitle(extra);
				}
			}
		}
	}
}
