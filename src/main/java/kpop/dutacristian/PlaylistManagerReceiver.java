package kpop.dutacristian;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver that receives playlist events (such as load-completed) from
 * PlaylistManager background service
 */
public class PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio95940 audio;

	public PlaylistManagerReceiver(final Audio95940 audio) {
		this.audio = audio;
	}

	/**
	 * Dispatches on the full action string; an unknown or null action does nothing.
	 */
	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if ("kpop.dutacristian.Audio95940.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// needBind is true only when the service exists and either has no playlist or already
			// has this one. It is computed before audio.playlist is replaced, so it uses the old
			// value.
			boolean needBind = !(audio.audioService == null
					|| audio.audioService.getPlaylist() != null
					&& !audio.audioService.getPlaylist().isSameAs(
							audio.playlist));
			// Read before audio.playlist is replaced, then applied to the new playlist so the
			// user's shuffle and repeat win over what it carries.
			final RepeatMode newRepeatMode = audio.getRepeatMode();
			final PlaylistMode newPlaylistMode = audio.getPlaylistMode();
			// When this is null nothing is updated, and this branch never hides the progress
			// indicator.
			final Playlist newPlaylist = Audio95940_PlaylistManager.getPlaylist();
			// We use the loaded playlist
			if (newPlaylist != null) {
				audio.playlist = newPlaylist;

				// Enforce user settings for shuffle and loop
				audio.playlist.setRepeatMode(newRepeatMode);
				audio.playlist.setPlaylistMode(newPlaylistMode);

				// Set the playlist on the playback service (if possible)
				audio.syncServicePlaylist(audio.playlist);
				// Display the track list
				audio.bindPlaylistToList(audio.getListView());

				// Update indicators
				audio.updateIndicators();

				// Saving right after loading refreshes the file's age.
				audio.savePlaylist();

				// Safe to dereference: needBind implies audioService was not null.
				if (needBind) {
					audio.audioService.setPlaylist(audio.playlist);
					audio.audioService.refreshPlaylist();
				}
				audio.updateSeekBar();
				// The ticker is restarted only for a paused service playing this playlist; when
				// playing, it is left alone here.
				if (audio.audioService != null && audio.isPlayingPlaylist()
						&& audio.audioService.getState() == PlayerState.Paused) {
					audio.startProgressTicker();
				}
			}
		} else if ("kpop.dutacristian.Audio95940.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// When no saved playlist is found, expanding builds a new one.
			audio.expandPlaylist();
		} else if ("kpop.dutacristian.Audio95940.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same rule as in the LOADED branch, again taken before audio.playlist is replaced.
			boolean needBind = !(audio.audioService == null
					|| audio.audioService.getPlaylist() != null
					&& !audio.audioService.getPlaylist().isSameAs(audio.playlist));
			final RepeatMode newRepeatMode = audio.getRepeatMode();
			final PlaylistMode newPlaylistMode = audio.getPlaylistMode();
			final Playlist newPlaylist = Audio95940_PlaylistManager.getPlaylist();
			// We use the loaded playlist
			if (newPlaylist != null) {
				audio.playlist = newPlaylist;

				// Enforce user settings for shuffle and loop
				audio.playlist.setRepeatMode(newRepeatMode);
				audio.playlist.setPlaylistMode(newPlaylistMode);

				// Set the playlist on the playback service (if possible)
				audio.syncServicePlaylist(audio.playlist);
				// Display the track list
				audio.bindPlaylistToList(audio.getListView());

				// Update indicators
				audio.updateIndicators();

				// Unlike LOADED, an expanded playlist is not saved here and the seek bar and
				// ticker are not touched.
				if (needBind) {
					audio.audioService.setPlaylist(audio.playlist);
					audio.audioService.refreshPlaylist();
				}
			}
			// Hidden even when the manager returned no playlist, so the spinner never stays on.
			audio.hideProgressIndicator();
		} else if ("kpop.dutacristian.Audio95940.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do once the playlist is saved
		} else if ("kpop.dutacristian.Audio95940.PlaylistManager.broadcast.ERROR".equals(action)) {
			// Without a STATUS extra the error is ignored.
			final String playlistStatus = intent.getStringExtra("kpop.dutacristian.PlaylistManager.extra.STATUS");
			if (playlistStatus != null) {
				// valueOf throws if STATUS is not a PlaylistStatus name.
				final PlaylistStatus status = PlaylistStatus.valueOf(playlistStatus);
				// Only ERROR_EXPANDING hides the indicator; ERROR_SAVING and every other status
				// are ignored.
				switch (status) {
					case ERROR_EXPANDING:
						audio.hideProgressIndicator();
						break;
					default:
						break;
				}
			}
		}
	}
}
