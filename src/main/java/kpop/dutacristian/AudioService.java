package kpop.dutacristian;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Bound and started service that plays the tracks of the playlist it is given with a
 * MediaPlayer and broadcasts its state changes.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	private static final String	ACTION_PLAY			= "kpop.dutacristian.audio.action.PLAY";
	private static final String	ACTION_PAUSE		= "kpop.dutacristian.audio.action.PAUSE";
	private static final String	ACTION_STOP			= "kpop.dutacristian.audio.action.STOP";
	private static final String	ACTION_NEXT			= "kpop.dutacristian.audio.action.NEXT";
	private static final String	ACTION_PREVIOUS		= "kpop.dutacristian.audio.action.PREVIOUS";
	private static final String	EXTRA_TRACK_INDEX	= "kpop.dutacristian.extra.TRACK_INDEX";

	private MediaPlayer			player;
	// True once the player has prepared the current track
	private boolean				prepared;
	private Playlist			playlist;
	// The track the player holds; kept when the playlist is replaced
	private AudioItem			currentItem;
	private PlayerState			state				= PlayerState.Stopped;
	private boolean				stopOnIdle;
	private int					priority;
	private boolean				autoPlayEnabled;
	private boolean				autoStartPending;
	private String				tag					= "AudioService";

	@Override
	public IBinder onBind(final Intent intent) {
		// Each bind gets a new binder on this service.
		return new ServiceBinder(this);
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// A null intent does nothing.
		final String action = intent != null ? intent.getAction() : null;
		if (ACTION_PLAY.equals(action)) {
			// Without an index, -1 plays the playlist's current track.
			play(intent.getIntExtra(EXTRA_TRACK_INDEX, -1));
		} else if (ACTION_PAUSE.equals(action)) {
			// Pause works only while Playing; a track still preparing goes on to play.
			if (state == PlayerState.Playing) {
				player.pause();
				setState(PlayerState.Paused);
			}
		} else if (ACTION_STOP.equals(action)) {
			stop();
		} else if (ACTION_NEXT.equals(action)) {
			// A track is played only when moveToNext reports one.
			if (playlist != null && playlist.moveToNext(TrackSkipTrigger.MANUAL)) {
				playTrack(playlist.getCurrentIndex());
			}
		} else if (ACTION_PREVIOUS.equals(action)) {
			// Previous is ignored on an empty playlist.
			if (playlist != null && playlist.size() > 0) {
				playlist.moveToPrevious();
				playTrack(playlist.getCurrentIndex());
			}
		}
		// Not recreated after being killed, so playback never resumes on its own.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (player != null) {
			// release frees the native player; null makes playTrack build a new one.
			player.release();
			player = null;
		}
		prepared = false;
		super.onDestroy();
	}

	public String getPlayAction() {
		return ACTION_PLAY;
	}

	public String getPauseAction() {
		return ACTION_PAUSE;
	}

	public String getStopAction() {
		return ACTION_STOP;
	}

	public String getNextAction() {
		return ACTION_NEXT;
	}

	public String getPreviousAction() {
		return ACTION_PREVIOUS;
	}

	public Playlist getPlaylist() {
		return playlist;
	}

	public void setPlaylist(final Playlist playlist) {
		this.playlist = playlist;
	}

	/**
	 * Brings the playlist in step with the player: while a track is loaded, its index becomes the
	 * playlist's current index; the playlist takes the player's state.
	 */
	public void refreshPlaylist() {
		if (playlist != null) {
			if (state != PlayerState.Stopped && currentItem != null) {
				final int index = playlist.indexOf(currentItem);
				// -1 when the track is not in this playlist; the current index is then left as it
				// was.
				if (index != -1) {
					playlist.setCurrentIndex(index);
				}
			}
			playlist.setPlayerState(state);
		}
	}

	public AudioItem getCurrentItem() {
		return currentItem;
	}

	public String getNowPlayingText() {
		return currentItem != null && currentItem.getTitle() != null ? currentItem.getTitle() : "";
	}

	public PlayerState getState() {
		return state;
	}

	public boolean isRunning() {
		return state != PlayerState.Stopped;
	}

	public boolean isPlaying() {
		return state == PlayerState.Playing;
	}

	/**
	 * Length of the current track in ms, -1 when unknown.
	 */
	public int getDuration() {
		// The player gives duration and position only after preparing; -1 avoids asking it in the
		// wrong state.
		return prepared ? player.getDuration() : -1;
	}

	/**
	 * Playback position in ms, -1 when unknown.
	 */
	public int getPosition() {
		return prepared ? player.getCurrentPosition() : -1;
	}

	public void seekTo(final int millis) {
		// Seeks before preparing are ignored; the broadcast carries the requested position in ms.
		if (prepared) {
			player.seekTo(millis);
			final Intent intent = newBroadcast("kpop.dutacristian.broadcast.POSITION_CHANGED");
			intent.putExtra("kpop.dutacristian.extra.SEEK_POSITION", millis);
			sendBroadcast(intent);
		}
	}

	public RepeatMode getRepeatMode() {
		return playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
	}

	public void setRepeatMode(final RepeatMode mode) {
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
	}

	public PlaylistMode getPlaylistMode() {
		return playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
	}

	/**
	 * If set, the service stops itself once playback stops (it lives on while bound).
	 */
	public void setStopOnIdle(final boolean stopOnIdle) {
		this.stopOnIdle = stopOnIdle;
	}

	public void setPriority(final int priority) {
		this.priority = priority;
	}

	public void setApplicationTag(final String tag) {
		this.tag = tag;
	}

	public boolean isAutoPlayEnabled() {
		return autoPlayEnabled;
	}

	public boolean isAutoStartPending() {
		return autoStartPending;
	}

	/**
	 * PLAY: resumes the paused track when it is the one asked for; otherwise plays the track at
	 * index from the start (-1: the playlist's current track, or the first).
	 */
	private void play(int index) {
		if (playlist == null) {
			return;
		}
		if (index == -1) {
			index = playlist.getCurrentIndex() != -1 ? playlist.getCurrentIndex() : 0;
		}
		// Resumes only a prepared, paused player holding the same item (same uri and title);
		// otherwise the track restarts from the beginning.
		if (state == PlayerState.Paused && prepared
				&& AudioItem.isSameItem(playlist.getItem(index), currentItem)) {
			playlist.setCurrentIndex(index);
			player.start();
			setState(PlayerState.Playing);
		} else {
			playTrack(index);
		}
	}

	/**
	 * Loads the track at index into the player and prepares it; playback starts once prepared.
	 */
	private void playTrack(final int index) {
		final AudioItem item = playlist.getItem(index);
		if (item == null) {
			return;
		}
		playlist.setCurrentIndex(index);
		currentItem = item;
		// Created lazily with its listeners once; later tracks reuse it after reset.
		if (player == null) {
			player = new MediaPlayer();
			player.setOnPreparedListener(this);
			player.setOnCompletionListener(this);
			player.setOnErrorListener(this);
		} else {
			// reset returns the player to its idle state, where setDataSource is allowed again.
			player.reset();
		}
		// Cleared before the new source, so duration and position read -1 until onPrepared.
		prepared = false;
		// Sent before loading the source, so receivers learn of the new track even if it fails to
		// load.
		sendBroadcast(newBroadcast("kpop.dutacristian.broadcast.TRACK_CHANGED"));
		final Intent textIntent = newBroadcast("kpop.dutacristian.broadcast.NOW_PLAYING_TEXT_CHANGED");
		textIntent.putExtra("kpop.dutacristian.extra.NOW_PLAYING_TEXT", getNowPlayingText());
		sendBroadcast(textIntent);
		try {
			setDataSource(item);
			// Preparing is set before prepareAsync, so the Playing state from onPrepared always
			// comes after it.
			setState(PlayerState.Preparing);
			player.prepareAsync();
		} catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException e) {
			Log.w(tag, "Unable to play " + item.getUri(), e);
			fail(item);
		}
	}

	/**
	 * Assets play from the playlist's asset folder, remote files from their cached copy if there
	 * is one, and everything else from its URI.
	 */
	private void setDataSource(final AudioItem item) throws IOException {
		final String uri = item.getUri();
		if (item.isAsset()) {
			final String folder = playlist.getFolder();
			// openFd works only for assets stored uncompressed in the APK; a compressed one throws
			// and the track fails.
			final AssetFileDescriptor fd = getAssets().openFd(
					folder != null && folder.length() > 0 ? folder + "/" + uri : uri);
			try {
				player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			} finally {
				// The player keeps its own reference, so the descriptor can be closed once
				// setDataSource returns.
				fd.close();
			}
		} else {
			// The path is derived as AudioCacheMap derives it, so a cached copy is found without
			// loading the cache map.
			final String cachedPath = new AudioCacheMap().generateFilePath(uri);
			if (new File(cachedPath).exists()) {
				player.setDataSource(cachedPath);
			} else {
				player.setDataSource(uri);
			}
		}
	}

	/**
	 * Stops and reports that the item could not be played; the error comes after the Stopped
	 * state, so that the message stays shown.
	 */
	private void fail(final AudioItem item) {
		stop();
		final Intent intent = newBroadcast("kpop.dutacristian.broadcast.ERROR");
		intent.putExtra("kpop.dutacristian.extra.ERROR_MESSAGE",
				getString(R.string.playback_error_track, item.getTitle()));
		sendBroadcast(intent);
	}

	private void stop() {
		if (player != null) {
			// reset rather than release keeps the player for the next track.
			player.reset();
		}
		prepared = false;
		setState(PlayerState.Stopped);
		if (stopOnIdle) {
			// stopSelf does not end the service while clients are still bound.
			stopSelf();
		}
	}

	private void setState(final PlayerState newState) {
		state = newState;
		if (playlist != null) {
			// The playlist mirrors every state, so its state always matches the service's.
			playlist.setPlayerState(newState);
		}
		final Intent intent = newBroadcast("kpop.dutacristian.broadcast.STATE_CHANGED");
		intent.putExtra("kpop.dutacristian.extra.STATE", newState.name());
		sendBroadcast(intent);
	}

	private static Intent newBroadcast(final String action) {
		final Intent intent = new Intent(action);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		return intent;
	}

	@Override
	public void onPrepared(final MediaPlayer mp) {
		// Set before the Playing broadcast, so its receivers can already read duration and
		// position.
		prepared = true;
		mp.start();
		setState(PlayerState.Playing);
	}

	/**
	 * Moves on by the repeat mode: the same track again (ONE_TRACK), the next one, the first
	 * after the last (ALL_TRACKS), or stops after the last (OFF).
	 */
	@Override
	public void onCompletion(final MediaPlayer mp) {
		// COMPLETED lets the playlist apply the repeat mode; manual skips pass MANUAL.
		if (playlist != null && playlist.moveToNext(TrackSkipTrigger.COMPLETED)) {
			playTrack(playlist.getCurrentIndex());
		} else {
			stop();
		}
	}

	@Override
	public boolean onError(final MediaPlayer mp, final int what, final int extra) {
		Log.w(tag, "Player error " + what + "/" + extra);
		fail(currentItem);
		// Returning true marks the error handled, so MediaPlayer does not also call onCompletion
		// and move to the next track.
		return true;
	}
}
