/*
 * Shows the playlist's tracks in a list, with play, pause, previous, next, shuffle and repeat
 * controls, and drives playback by sending intents to AudioService and by calling its methods once
 * bound. The playlist is either built straight from resources in onCreate, or loaded or expanded
 * by the playlist manager service, with the result arriving through PlaylistManagerReceiver
 * broadcasts. onStart binds the playback and cache services and registers three receivers, and
 * onStop undoes each of these, so any code that uses the services must cope with audioService and
 * audioCacheService being null. Shuffle and repeat modes live in shared preferences and are copied
 * onto both the activity's playlist and the service's playlist. A track info dialog is filled by
 * background metadata tasks whose results come back through the handler.
 */
package kpop.dutacristian;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * Activity that lists the tracks of the playlist and controls playback
 * through AudioService.
 */
public class Audio95940 extends SherlockListActivity implements View.OnClickListener {
	private static boolean				DEBUG							= true;
	/**
	 * Dialog ids passed to showDialog; onCreateDialog builds each dialog and onPrepareDialog fills
	 * it. Id 0 is taken by DialogFactory in onCreateDialog, so these ids must stay different from
	 * 0.
	 */
	protected static final int			DIALOG_TRACK_INFO				= 2;
	protected static final int			DIALOG_GETTING_TRACK_INFO		= 3;
	/**
	 * Context menu group ids. onContextItemSelected switches on the group to choose the action,
	 * and each item's own id carries the list position. onCreateContextMenu adds only the
	 * get-info, ringtone, notification, alarm and share groups; the other groups are still handled
	 * if an item in them is selected.
	 */
	private static final int			CONTEXT_MENU_GROUP_RINGTONE		= 1;
	private static final int			CONTEXT_MENU_GROUP_NOTIFICATION	= 2;
	private static final int			CONTEXT_MENU_GROUP_ALARM		= 3;
	private static final int			CONTEXT_MENU_GROUP_SHARE		= 4;
	private static final int			CONTEXT_MENU_GROUP_GET_INFO		= 6;
	private static final int			CONTEXT_MENU_GROUP_DOWNLOAD_AND_PLAY	= 11;
	private static final int			CONTEXT_MENU_GROUP_DOWNLOAD		= 12;
	private static final int			CONTEXT_MENU_GROUP_CANCEL		= 13;
	private static final int			CONTEXT_MENU_GROUP_PLAY			= 14;
	private static final int			CONTEXT_MENU_GROUP_RESTART		= 15;
	private static final int			CONTEXT_MENU_GROUP_PAUSE		= 16;
	private static final int			CONTEXT_MENU_GROUP_STOP			= 17;
	private static final int			CONTEXT_MENU_GROUP_PRIORITY		= 18;
	private static final int			CONTEXT_MENU_GROUP_DELETE		= 19;

	/**
	 * Shared by every instance; onCreate asks it for the action bar background resource.
	 */
	private static ThemeStyler			themeHelper						= new ThemeStyler();

	/**
	 * -1 means the theme id has not been resolved yet. onCreate fills it from ActionBarHelper, and
	 * the share code uses it to get the fallback title text.
	 */
	int									themeId							= -1;

	// Receiver used for notification broadcasts from the playlist manager
	private PlaylistManagerReceiver		playlistManagerReceiver;
	// Background task, cancelled when the activity stops
	private TrackInfoTask				trackInfoTask;
	/**
	 * Inflated when the track info dialog is created. onPrepareDialog fills its rows, and
	 * onSaveInstanceState reads the scroll offset from it while the dialog is showing.
	 */
	private View						trackInfoView;
	/**
	 * Scroll offset of the info dialog's scroll view. It is saved in the bundle and restored in
	 * onCreate, and updateTrackInfoDialog resets it to 0.
	 */
	int									trackInfoScrollY;
	/**
	 * The trackInfo strings are filled by setStreamTrackInfo or by the metadata callbacks, survive
	 * rotation in the bundle, and are read by onPrepareDialog. A null or empty field hides that
	 * field's heading, divider line and text.
	 */
	String								trackInfoTitle;
	String								trackInfoAlbum;
	String								trackInfoArtist;
	String								trackInfoYear;
	String								trackInfoShoutcast;
	String								trackInfoDescription;
	// Visibility the blinking time label takes on the next tick while paused
	boolean								blinkVisible;
	/**
	 * Item whose info is still being fetched. While it is non-null, onSaveInstanceState stores it
	 * under "GettingTrackInfo", so that a recreated activity treats the fetch as still pending.
	 */
	AudioItem							pendingItem;
	/**
	 * The running metadata task. cancelPendingTasks and onDestroy cancel it, and fetchTrackInfo
	 * drops it once a result is delivered.
	 */
	BackgroundTask						pendingTask;
	/**
	 * Stream URI for which no new metadata lookup is made: isNewUri returns false for it. It
	 * survives rotation through the bundle.
	 */
	volatile String						lastBadUri;
	// If playlist is manually expandable, show the menu item that allows it to
	// be expanded on request
	private boolean						playlistExpandable;
	// If true, playback may start automatically once the playlist is bound
	boolean								initialLoad;
	// Set while the activity is retained across a configuration change
	private boolean						retainingConfig;
	/**
	 * ListView state saved in onSaveInstanceState and read back in onRestoreInstanceState.
	 * onResume applies it once and then clears it, so a later resume does not jump back to an old
	 * scroll position.
	 */
	private Parcelable					listState;
	// Progress indicator menu item. Used to hide/show indeterminate progress
	// indicator
	private MenuItem					refreshMenuItem;
	/**
	 * Records a request to show the progress indicator that arrived before the refresh menu item
	 * existed. onCreateOptionsMenu honours it once the item is found, and the flag is carried
	 * across rotation in the bundle.
	 */
	private boolean						startProgressWhenReady;
	// If true, refresh playlist will be enabled. If false, menu item will be
	// hidden.
	private boolean						needRefresh;
	// If true, we are showing the track info dialog
	boolean								showingTrackInfo;
	// Offset added to list positions to get playlist indexes
	private int							listOffset;
	// Current playlist
	Playlist							playlist;
	AudioCacheStore						playlistTask;
	/**
	 * Cached views. Each setter looks its view up by id while the field is null. onStop clears
	 * seekBar and trackTitleView so they are found again on the next start.
	 */
	SeekBar								seekBar;
	TextView							currentTimeView;
	private TextView					totalTimeView;
	private TextView					trackTitleView;
	private ImageView					backgroundImage;
	private ImageButton					playButton;
	private ImageButton					pauseButton;
	/**
	 * The last text passed to setTrackTitle, even when the title view was missing. It is saved in
	 * the bundle, and AudioServiceReceiver compares it with the no-track string.
	 */
	String								statusText;
	/**
	 * Playback service. It is null until the service is bound and again after onDestroy, so
	 * callers check it first, either directly or through isPlayingPlaylist.
	 */
	AudioService						audioService;
	// Receiver that listens for state change broadcasts
	private AudioServiceReceiver		audioServiceReceiver;
	/**
	 * onStart binds the cache service only while this is false, and onStop unbinds it only while
	 * it is true, so the two calls stay paired.
	 */
	boolean								cacheConnected;
	/**
	 * When this is null, the download and delete actions in the context menu go through
	 * startService intents instead of direct calls.
	 */
	AudioCacheService					audioCacheService;
	// Receiver that listens for has-set-ringtone broadcasts
	private SetRingtoneReceiver			setRingtoneReceiver;
	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private StreamType					streamType						= StreamType.STREAM;
	// Toast used to display status messages
	private Toast						toast							= null;
	// We will be binding to the playback service
	boolean								serviceBound					= false;
	/**
	 * Stops onStart and playTrack from starting a second bind while one is already requested.
	 * onStop clears it together with serviceBound.
	 */
	private boolean						bindRequested					= false;
	// If true, buttons and menu items related to setting song as ringtone are
	// enabled
	private boolean						ringtoneEnabled					= false;
	/**
	 * These flags gate both the context menu entries and their handlers. They start false and
	 * nothing in this class sets them, so those entries are not added.
	 */
	private boolean						notificationSoundEnabled		= false;
	private boolean						alarmSoundEnabled				= false;
	// If true, buttons and menu items related to sharing are enabled
	private boolean						shareEnabled					= true;
	/**
	 * When false, onCreateOptionsMenu removes the share action from the action bar.
	 */
	private boolean						shareMenuEnabled				= true;
	boolean								pending							= false;
	/**
	 * Created with the activity on the UI thread, so runnables that task callbacks post through it
	 * run on the UI thread.
	 */
	private final Handler				handler							= new Handler();
	/**
	 * Display rotation recorded in onCreate; -1 until then.
	 */
	private int							displayRotation					= -1;
	// Connection used to bind the activity to the playback service
	private ServiceConnection			serviceConnection				= new PlaybackServiceConnection(
																				this);
	// Connection to the audio cache service
	private ServiceConnection			audioConnection					= new CacheServiceConnection(
																				this);
	// Blinks the current-time view while playback is paused
	ProgressTicker						progressTicker					= new ProgressTicker(
																				new BlinkRunnable(
																						this));
	// Updates the seek bar while playing
	Runnable							progressRunnable				= new ProgressUpdateRunnable(
																				this);

	/**
	 * Used by AudioServiceReceiver to format the position carried by a broadcast.
	 */
	static String formatTime(final int millis) {
		return TimeFormatter.format(millis);
	}

	/**
	 * Fixed tag; getStateDescription returns the same value.
	 */
	static String getApplicationTag() {
		return "Audio95940";
	}

	static String getStateDescription() {
		return getApplicationTag();
	}

	/**
	 * Cancels with interruption allowed and clears both fields. After this, onSaveInstanceState
	 * stores no item, so a recreated activity does not restart the fetch.
	 */
	void cancelPendingTasks() {
		if (pendingTask != null) {
			pendingTask.cancel(true);
		}
		pendingTask = null;
		pendingItem = null;
	}

	// Detaches the pending task from the getting-info dialog, so cancelling it cancels nothing
	void clearTrackInfoCancelListener() {
		pendingTask = null;
	}

	// New content starts at the top; rotation restores the saved scroll through onCreate
	void updateTrackInfoDialog() {
		trackInfoScrollY = 0;
	}

	void clearAudioCacheService() {
		audioCacheService = null;
	}

	/**
	 * Shows the play button and starts the blinking of the time label.
	 */
	void updateUIWithPausedState() {
		updatePlayPauseButtons(false);
		startProgressTicker();
	}

	/**
	 * updatePlayPauseButtons still shows play unless this activity's playlist is the one the
	 * service is using.
	 */
	void updatePlayerState() {
		updatePlayPauseButtons(audioService != null && audioService.isPlaying());
		updateIndicators();
	}

	// On the first load, puts back the track that was current when the activity last paused
	void restoreLastTrack() {
		// Skipped while the service plays this playlist, so the service's own current track is not
		// overridden. The index stored by savePreferences is applied only if isValidIndex accepts
		// it, so a missing key (-1) or a shorter playlist leaves the index unchanged.
		if (playlist != null && !isPlayingPlaylist()) {
			final int index = getPreferences(MODE_PRIVATE).getInt("currentTrack", -1);
			if (playlist.isValidIndex(index)) {
				playlist.setCurrentIndex(index);
			}
		}
	}

	// Scrolls the list to the playlist's current track
	void scrollToCurrentTrack() {
		if (playlist != null && playlist.isValidIndex(playlist.getCurrentIndex())) {
			// List positions are playlist indexes minus listOffset, the inverse of the offset that
			// the click handlers add.
			getListView().setSelection(playlist.getCurrentIndex() - listOffset);
		}
	}

	// Asks the live stream for its ICY title; the track info dialog gains the song when it returns
	void fetchTrackDetails(final String uri) {
		// Cancels any earlier lookup so only the task for the newest URI is kept; onStop also
		// cancels it.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
		}
		trackInfoTask = new TrackInfoTask(this);
		trackInfoTask.execute(uri);
	}

	/**
	 * Builds "title (category, subcategory, label)", adds the URI when the item allows sharing it,
	 * and wraps the result in the listening_to string. When the title is empty, the URI alone is
	 * used, without categories; a null item gives an empty argument.
	 */
	private String getNowPlayingText(final AudioItem item) {
		String text = "";
		if (item != null) {
			text = item.getTitle();
			if (text == null || text.length() <= 0) {
				text = item.getUri();
				if (text == null || text.length() <= 0) {
					text = "";
				} else {
					text = item.getUri();
				}
			} else {
				// Include the item's details in parentheses if available
				final String category1 = item.getCategory();
				final String category2 = item.getSubcategory();
				final String category3 = item.getLabel();

				final boolean hasCategory1 = (category1 != null && category1
						.length() > 0);
				final boolean hasCategory2 = (category2 != null && category2
						.length() > 0);
				final boolean hasCategory3 = (category3 != null && category3
						.length() > 0);

				// Only non-empty parts are joined with ", ". For example, title "Song", category
				// "Pop", no subcategory and label "Live" give "Song (Pop, Live)". With no parts at
				// all, no parentheses are added.
				if (hasCategory1 || hasCategory2 || hasCategory3) {
					text += " (";
					if (hasCategory1) {
						text += category1;
						if (hasCategory2) {
							text += ", " + category2;
							if (hasCategory3) {
								text += ", " + category3;
							}
						} else if (hasCategory3) {
							text += ", " + category3;
						}
					} else if (hasCategory2) {
						text += category2;
						if (hasCategory3) {
							text += ", " + category3;
						}
					} else if (hasCategory3) {
						text += category3;
					}
					text += ")";
				}
				if (item.isUriShareable()) {
					if (text.length() > 0) {
						text += " ";
					}
					text += item.getUri();
				}
			}
		}
		return getString(R.string.listening_to, text);
	}

	/**
	 * offset is a playlist index; the callers have already added listOffset. The request is
	 * refused with a toast when external storage is not mounted, when there is no playlist or no
	 * item, when the item is a live stream, or when a ringtone is requested on a device with no
	 * phone. Otherwise SetRingtoneService is started, and its outcome arrives as a broadcast to
	 * SetRingtoneReceiver.
	 */
	private void setRingtone(final int offset, final int ringtoneType) {

		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem selectedItem = null;
				if (playlist.isValidIndex(offset)) {
					selectedItem = playlist.getItem(offset);
				}
				if (selectedItem != null) {
					if (selectedItem.getType().isStream()) {
						Toast.makeText(
								this,
								getString(
										R.string.unable_to_set_live_stream,
										getRingtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					} else {
						// A device with no phone radio cannot use a ringtone. Notification and
						// alarm sounds are still allowed on such a device.
						if (isWifiOnly() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							// Start the background service that sets the
							// selected item as ringtone.
							final Intent intent = new Intent(this,
									SetRingtoneService.class);
							// The extras carry the item, the folder its asset sits under, and the
							// RingtoneManager type.
							intent.putExtra(
									"kpop.dutacristian.SetRingtoneService.AUDIO_ITEM",
									selectedItem);
							intent.putExtra(
									"kpop.dutacristian.SetRingtoneService.AUDIO_FOLDER",
									playlist.getFolder());
							intent.putExtra(
									"kpop.dutacristian.SetRingtoneService.RINGTONE_TYPE",
									ringtoneType);

							startService(intent);
						}
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					this,
					getString(
							R.string.unable_to_set_no_external_storage,
							getRingtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist, passing maxAge as the age limit.
	 * onCreate passes 0 when a track info dialog was open and a day otherwise. The outcome comes
	 * back as broadcasts handled by PlaylistManagerReceiver, where PLAYLIST_NOT_LOADED leads to
	 * expandPlaylist.
	 */
	private void loadPlaylist(final long maxAge) {
		final Intent intent = new Intent(
				"kpop.dutacristian.Audio95940.PlaylistManager.action.LOAD", null, this,
				Audio95940_PlaylistManager.class);
		intent.putExtra("kpop.dutacristian.PlaylistManager.extra.FILENAME", "Audio95940_playlist.json");
		intent.putExtra("kpop.dutacristian.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Creates the adapter on the first call and only swaps its playlist afterwards. It then
	 * restores the scroll position that savePreferences stored.
	 */
	void bindPlaylistToList(final ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new AudioListAdapter(this, playlist));
			} else {
				final AudioListAdapter adapter = (AudioListAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Restore saved list position
			final SharedPreferences sp = getPreferences(MODE_PRIVATE);
			if (sp != null) {
				final int index = sp.getInt("listIndex", 0);
				final int offset = sp.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, offset);
			}
			// On the initial load, start playing the first track if the
			// service asks for it
			if (initialLoad && playlist != null && audioService != null) {
				// && binds tighter than ||: the track starts if the service has an auto-start
				// pending, or if auto-play is on and the service does not already hold this
				// playlist.
				final boolean isLoaded = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isAutoStartPending() || audioService.isAutoPlayEnabled() && !isLoaded) {
					playTrack(0);
				}
				// Cleared only once a playlist and a bound service were both present, so a later
				// call, made after the service connects, can still auto-start.
				initialLoad = false;
			}
		}
	}

	/**
	 * Fills the track info fields for a stream from its metadata.
	 */
	void setStreamTrackInfo(final AudioItem item, final StreamMetadata metadata) {
		// StreamMetadata.empty() is compared by reference and means that no metadata was obtained.
		// In that case only the item's title and description are used.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			final String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				// For example, title "Radio" and song "Band - Tune" give "Radio", a blank line,
				// then "Band - Tune". With no song title, the stream title alone is used.
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// A non-zero status counts as online. The listener counts and the bitrate each take
			// one line in the shoutcast section.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							metadata.getCurrentListeners(), metadata.getUniqueListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, metadata.getBitrate()))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// A stream has no artist, album or year, so these are emptied and onPrepareDialog hides
		// those rows.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Clears the pending request and posts the track info result to the UI
	 * thread.
	 */
	void fetchTrackInfo(final AudioItem item,
			final StreamMetadata metadata) {
		// Clears the pending fields first, so the getting-info dialog no longer refers to a task,
		// and a save after this point stores no pending item. The result is posted through the
		// handler so it is applied on the UI thread, whichever thread calls this.
		pendingTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new PlayTrackRunnable(this, item, metadata));
		}
	}

	private void updateShuffleIndicator(final PlaylistMode mode) {
		final ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			// Any mode other than SHUFFLE shows the shuffle-off icon.
			switch (mode) {
			case SEQUENTIAL:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Sets the mode on the activity's playlist, shuffling it when the mode is SHUFFLE, and then on
	 * the service's playlist.
	 */
	private void setPlaylistMode(final PlaylistMode mode,
			final String actionText) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
			// Shuffle the service playlist unless it already matches this one
			if (mode == PlaylistMode.SHUFFLE) {
				if (playlist != null ? !servicePlaylist.hasSameShuffle(playlist) : true) {
					servicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(mode);

		// Save playlist mode to preferences
		final SharedPreferences preferences = getSharedPreferences(
				"kpop.dutacristian.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			final SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if (actionText != null && actionText.length() > 0) {
			showToast(actionText);
		}
	}

	private void updateRepeatIndicator(final RepeatMode mode) {
		final ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (mode) {
			case OFF:
				repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Same flow as setPlaylistMode but without shuffling: the service, the playlist, the indicator
	 * and then REPEAT_MODE in the shared preferences file.
	 */
	private void setRepeatMode(final RepeatMode mode, final String actionText) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);

		// Save repeat mode to preferences
		final SharedPreferences preferences = getSharedPreferences(
				"kpop.dutacristian.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			final SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (actionText != null && actionText.length() > 0) {
			showToast(actionText);
		}
	}

	/**
	 * Exactly one of the two buttons is visible. Pause shows only when isPlaying is true and the
	 * service is using this playlist. For example, if the service is playing a different playlist,
	 * play stays visible.
	 */
	void updatePlayPauseButtons(final boolean isPlaying) {
		final boolean playing = isPlaying && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns false for a null URI or for lastBadUri, and true otherwise, including for an empty
	 * string.
	 */
	boolean isNewUri(final String uri) {
		boolean returnValue = true;
		if (uri == null || uri.equals(lastBadUri)) {
			returnValue = false;
		}

		return returnValue;
	}

	// True if the audio cache holds a local file for the given URI
	boolean isCached(final String uri) {
		// Requires a connected cache service and a non-empty URI. It then checks whether a file
		// exists at the path that the cache service gives for that URI.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Reuses one Toast, so quick successive mode changes replace its text instead of queuing
	 * several toasts.
	 */
	private void showToast(final String text) {
		if (text != null && text.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	/**
	 * Start playback of the track with the given index in the menu
	 */
	void playTrack(final int index) {
		// index is used both as the playlist index and as the adapter position.
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		final AudioItem playItem = (AudioItem) getListAdapter().getItem(index);
		if (playItem != null) {
			if (audioService != null) {
				// Set the playlist for the playback service
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				audioService.setStopOnIdle(false);
				final Intent intent = new Intent(audioService.getPlayAction(), null, this,
						audioService.getClass());
				intent.putExtra("kpop.dutacristian.extra.TRACK_INDEX", index);
				startService(intent);

				// Request title view by ID
				trackTitleView = null;
				if (!serviceBound) {
					bindRequested = true;
					bindService(intent, serviceConnection,
							Context.BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}

	/**
	 * Hands the given playlist to the playback service, keeping the track the
	 * service is currently on.
	 */
	void syncServicePlaylist(final Playlist newPlaylist) {
		// Gives newPlaylist to the service while keeping the track the service is on. When the
		// service has no playlist, newPlaylist is set directly.
		if (audioService != null && newPlaylist != null) {
			final Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepareMerge();
				// If the service holds a playlist other than this activity's and other than
				// newPlaylist, the method returns and the service keeps its own playlist.
				if (!servicePlaylist.isEqualTo(playlist)) {
					if (!servicePlaylist.isSameAs(newPlaylist)) {
						return;
					}
					int currentTrackIndex = servicePlaylist.getCurrentIndex();
					// The service's index is kept only if it points at the service's current item.
					// Otherwise the item is searched for in newPlaylist, first as an item and then
					// by URI. For example, a track that moves from index 3 to index 5 ends up
					// current at index 5.
					if (currentTrackIndex == -1
							|| !AudioItem.isSameItem(servicePlaylist.getItem(currentTrackIndex),
									audioService.getCurrentItem())) {
						final AudioItem currentTrack = audioService.getCurrentItem();
						if (currentTrack != null) {
							currentTrackIndex = newPlaylist.indexOf(currentTrack);
							if (currentTrackIndex == -1) {
								currentTrackIndex = newPlaylist.indexOfUri(currentTrack.getUri());
							}
						} else {
							currentTrackIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(currentTrackIndex)) {
						newPlaylist.setCurrentIndex(currentTrackIndex);
					}
				}
				// Copies the service's playback state onto the new playlist whenever the service
				// had a playlist.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * Throws for any type other than the three RingtoneManager constants that the context menu
	 * handlers pass.
	 */
	private String getRingtoneTypeName(final int ringtoneType) {
		String name = null;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return name;
	}

	private void setTotalTime(final String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}

	final void setCurrentTime(final String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	/**
	 * Builds a playlist without loadTracks, using the fixed id and the current modes, and hands it
	 * to the manager through its static setter. The resource array ids sent with it let the
	 * manager fill it, and the manager saves it after expanding. The progress indicator stays up
	 * until PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast hides it.
	 */
	final void expandPlaylist() {
		final Intent intent = new Intent("kpop.dutacristian.Audio95940.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio95940_PlaylistManager.class);

		final Playlist tempPlaylist = new PlaylistBuilder(this)
				.setId("Audio95940/playlist_531684_271569_95940")
				.setDirectoryType(TrackDirectoryType.AUTOMATIC).setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode()).setActivityClass(getClass().getName()).build();
		if (tempPlaylist != null) {
			Audio95940_PlaylistManager.setPlaylist(tempPlaylist);
			intent.putExtra("kpop.dutacristian.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio95940_track_files);
			intent.putExtra("kpop.dutacristian.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio95940_track_titles);
			intent.putExtra("kpop.dutacristian.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio95940_track_descriptions);
			intent.putExtra("kpop.dutacristian.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio95940_track_types);
			intent.putExtra("kpop.dutacristian.PlaylistManager.extra.FILENAME", "Audio95940_playlist.json");
			intent.putExtra("kpop.dutacristian.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(intent);

			// Show progress indicator while downloading and expanding the
			// playlist
			showProgressIndicator();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			final ListView list = getListView();
			bindPlaylistToList(list);
		}
	}

	/**
	 * statusText is recorded even when no title view is found, so the text can still be saved and
	 * restored.
	 */
	final void setTrackTitle(final String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Reads REPEAT_MODE, defaulting to the name of OFF. The fallbacks to the playlist, the service
	 * and OFF are reached only when no preferences object is returned.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		// Set repeat mode according to preferences
		final SharedPreferences preferences = getSharedPreferences(
				"kpop.dutacristian.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			repeatMode = RepeatMode.valueOf(preferences.getString(
					"REPEAT_MODE", RepeatMode.OFF.name()));
		}

		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else {
				if (audioService != null) {
					repeatMode = audioService.getRepeatMode();
				} else {
					repeatMode = RepeatMode.OFF;
				}
			}
		}
		return repeatMode;
	}

	/**
	 * Same lookup as getRepeatMode for PLAYLIST_MODE, defaulting to SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		// Set playlist playback mode according to preferences
		final SharedPreferences preferences = getSharedPreferences(
				"kpop.dutacristian.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			playlistMode = PlaylistMode.valueOf(preferences.getString(
					"PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		}

		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			} else {
				if (audioService != null) {
					playlistMode = audioService.getPlaylistMode();
				} else {
					playlistMode = PlaylistMode.SEQUENTIAL;
				}
			}
		}
		return playlistMode;
	}

	/**
	 * Stores the first visible row and its pixel top for setSelectionFromTop in
	 * bindPlaylistToList. For example, row 12 scrolled 30 px up stores listIndex 12 and listTop
	 * -30. The current track is read back by restoreLastTrack.
	 */
	private void savePreferences() {
		int index = getListView().getFirstVisiblePosition();
		final View v = getListView().getChildAt(0);
		int offset = v == null ? 0 : v.getTop();
		SharedPreferences sp = getPreferences(MODE_PRIVATE);
		if (sp != null) {
			final SharedPreferences.Editor editor = sp.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", offset);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only when the service is bound and its playlist isSameAs this one. Many controls use
	 * this to decide whether to act on the service or only on the local index.
	 */
	final boolean isPlayingPlaylist() {
		final boolean isPlaying = audioService != null && playlist != null ? playlist
				.isSameAs(audioService.getPlaylist()) : false;
		return isPlaying;
	}

	/**
	 * A missing TelephonyManager counts as having a phone; only PHONE_TYPE_NONE gives true.
	 */
	private boolean isWifiOnly() {
		boolean wifiOnly = true;
		final TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
			wifiOnly = false;
		}
		return wifiOnly;
	}

	/**
	 * While the service runs, the text is its now-playing text, skipped when it equals the
	 * no-track string, plus the current item's URI when that may be shared. Otherwise the
	 * playlist's current item is described. If the text is still empty, the app title is used.
	 */
	private Intent createShareIntent() {
		String text = "";
		if (audioService != null && audioService.isRunning()) {
			final String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0
					&& !title.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isUriShareable()) {
				if (text.length() > 0) {
					text += " ";
				}
				text += item.getUri();
			}
		} else {
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				text = getNowPlayingText(playlist.getCurrentItem());
			}
		}
		if (text.length() == 0) {
			text = getString(R.string.listening_to, ActionBarHelper
					.getTitle(this, themeId));
		}

		final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);

		return shareIntent;
	}

	/**
	 * Before the options menu exists, the request is only remembered, and onCreateOptionsMenu
	 * applies it later.
	 */
	private void showProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	final void hideProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}

	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	// Stops the blinking of the current-time view and leaves it visible
	void stopProgressTicker() {
		// Does nothing until the time view has been found. When it acts, it also forces the view
		// visible, because a blink may have left it hidden.
		if (progressTicker != null && currentTimeView != null) {
			progressTicker.handler.removeCallbacks(progressTicker.tickRunnable);
			progressTicker.running = false;
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The running flag stops a second tick from being posted while one is already scheduled.
	 */
	void startProgressTicker() {
		if (progressTicker != null) {
			if (!progressTicker.running) {
				progressTicker.handler.postDelayed(progressTicker.tickRunnable, progressTicker.delayMillis);
				progressTicker.running = true;
			}
		}
	}

	void updateIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * Looks the seek bar up again on every call. It is enabled only while the service plays this
	 * playlist; its maximum is the duration, and a position or duration of -1 shows "0:00".
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.isRunning()) {
					seekBar.setMax(audioService.getDuration());
					// The title is set only when the view has been cleared, for example by
					// playTrack or onStop.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					final int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					final int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					} else {
						setTotalTime("0:00");
					}

					if (audioService.isPlaying()) {
						// While playing, the first progress update is scheduled one second later.
						seekBar.postDelayed(progressRunnable, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				// The listener is installed only while the service plays this playlist; otherwise
				// the bar is just disabled.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				// We are not playing the current playlist, so disable the seek
				// bar
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The playlist is passed through the manager's static setter before the SAVE intent, so the
	 * service can find it when it handles the intent.
	 */
	final void savePlaylist() {
		final Intent intent = new Intent("kpop.dutacristian.Audio95940.PlaylistManager.action.SAVE",
				null, this, Audio95940_PlaylistManager.class);
		intent.putExtra("kpop.dutacristian.PlaylistManager.extra.FILENAME", "Audio95940_playlist.json");
		Audio95940_PlaylistManager.setPlaylist(playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Runs the helper before super, which may finish the activity.
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(final View v) {
		if (v != null) {
			final int id = v.getId();
			// Play hands this playlist to the service and starts its current index, or 0 when
			// there is no playlist.
			if (id == R.id.play) {
				if (audioService != null) {
					// Set the playlist for the playback service
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					final Intent intent = new Intent(audioService.getPlayAction(), null,
							this, audioService.getClass());
					intent.putExtra("kpop.dutacristian.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("kpop.dutacristian.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					// Pause current playback
					final Intent intent = new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					// Stop current playback
					final Intent intent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// When the service plays this playlist, previous and next go to the service;
				// otherwise only the local current index moves and the list is redrawn.
				if (isPlayingPlaylist()) {
					final Intent intent = new Intent(audioService.getPreviousAction(),
							null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						// Move the current playlist index back by one
						playlist.moveToPrevious();
						final BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					final Intent intent = new Intent(audioService.getNextAction(),
							null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						// Move the current playlist index to the next track
						playlist.moveToNext(TrackSkipTrigger.MANUAL);
						final BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Tapping the shuffle indicator toggles between SEQUENTIAL and SHUFFLE with a
				// toast.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				final RepeatMode mode = getRepeatMode();
				// The repeat indicator cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a
				// toast for each step.
				switch (mode) {
				case OFF:
					// Single track will be repeated
					setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					// All tracks will be repeated
					setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					// Turn repeat OFF
					setRepeatMode(RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		boolean handled = false;
		// The item id is the list position given in onCreateContextMenu. Adding listOffset turns
		// it into a playlist index; an id of -1 goes to super.
		final int offset = item.getItemId();
		if (offset != -1) {
			handled = true;
			final int position = offset + listOffset;
			switch (item.getGroupId()) {
			case CONTEXT_MENU_GROUP_RINGTONE:
				if (ringtoneEnabled) {
					setRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case CONTEXT_MENU_GROUP_NOTIFICATION:
				if (notificationSoundEnabled) {
					setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case CONTEXT_MENU_GROUP_ALARM:
				if (alarmSoundEnabled) {
					setRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case CONTEXT_MENU_GROUP_SHARE:
				if (shareEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						final AudioItem shareItem = playlist.getItem(position);
						if (shareItem != null) {
							String text = getNowPlayingText(shareItem);
							if (text.length() == 0) {
								text = getString(R.string.listening_to, ActionBarHelper
										.getTitle(this, themeId));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, text);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			case CONTEXT_MENU_GROUP_GET_INFO:
				if (playlist != null) {
					final AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null) {
						selectedItem.getType().isStream();
						// onPrepareDialog for the getting-info dialog reads pendingItem and starts
						// the fetch.
						pendingItem = selectedItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			case CONTEXT_MENU_GROUP_DOWNLOAD_AND_PLAY:
				if (playlist != null) {
					final AudioItem selectedItem = playlist.getItem(position);
					// Only cacheable items that are not streams are downloaded. The last argument
					// of the direct call matches the AUTOPLAY extra used on the intent path.
					if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getType().isStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(selectedItem.getUri(), false, true);
						} else {
							final Intent downloadIntent = new Intent("kpop.sampleapp.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("kpop.sampleapp.extra.FROM_URI", selectedItem.getUri());
							downloadIntent.putExtra("kpop.sampleapp.extra.AUTOPLAY", true);

							startService(downloadIntent);
						}
					}
				}
				break;
			case CONTEXT_MENU_GROUP_DOWNLOAD:
				if (playlist != null) {
					final AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getType().isStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(selectedItem.getUri(), false, false);
						} else {
							final Intent downloadIntent = new Intent("kpop.sampleapp.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("kpop.sampleapp.extra.FROM_URI", selectedItem.getUri());
							downloadIntent.putExtra("kpop.sampleapp.extra.AUTOPLAY", false);

							startService(downloadIntent);
						}
					}
				}
				break;
			case CONTEXT_MENU_GROUP_CANCEL:
				if (playlist != null && audioCacheService != null) {
					final AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null) {
						audioCacheService.cancelDownload(selectedItem.getUri());
					}
				}
				break;
			case CONTEXT_MENU_GROUP_PLAY:
				playTrack(position);
				break;
			case CONTEXT_MENU_GROUP_RESTART:
				playTrack(position);
				break;
			case CONTEXT_MENU_GROUP_PAUSE:
				// Pause and stop act only when the chosen row is the current track of the playlist
				// the service is playing.
				if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist())
						&& playlist.isCurrentIndex(position)) {
					audioService.refreshPlaylist();
					audioService.setStopOnIdle(false);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;
			case CONTEXT_MENU_GROUP_STOP:
				if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist())
						&& playlist.isCurrentIndex(position)) {
					audioService.refreshPlaylist();
					audioService.setStopOnIdle(false);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			case CONTEXT_MENU_GROUP_PRIORITY:
				if (audioService != null && playlist != null) {
					boolean needListUpdate = false;
					// For the current track of the playing playlist, the service's priority is set
					// as well. In both branches, the cache priority for the item's key is set to 0
					// when the cache service is connected, and the list is redrawn.
					if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.refreshPlaylist();
						audioService.setStopOnIdle(false);
						audioService.setPriority(0);
						if (audioCacheService != null) {
							audioCacheService.setPriority(playlist.getItemKey(position), 0);
						}
						needListUpdate = true;
					} else if (audioCacheService != null) {
						audioCacheService.setPriority(playlist.getItemKey(position), 0);
						needListUpdate = true;
					}
					if (needListUpdate) {
						final BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case CONTEXT_MENU_GROUP_DELETE:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null) {
						// Without a connected cache service, the delete request goes to the cache
						// service as an intent.
						if (audioCacheService != null) {
							audioCacheService.deleteCache(selectedItem.getUri());
						} else {
							final Intent removeIntent = new Intent("kpop.sampleapp.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							removeIntent.putExtra("kpop.sampleapp.extra.FROM_URI", selectedItem.getUri());

							startService(removeIntent);
						}
					}
				}
				break;
			default:
				handled = super.onContextItemSelected(item);
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The music controls are inflated from a ViewStub; if inflation yields nothing, the stub
		// is hidden.
		setContentView(R.layout.audio_list);

		final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// View.NO_ID keeps the inflated layout's own id, so findViewById(R.id.track_title) below
			// still works.
			stub.setInflatedId(View.NO_ID);
			final View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				final TextView statusView = (TextView) inflated
						.findViewById(R.id.track_title);
				if (statusView != null) {
					String bgColor = null;
					try {
						// Expand a 3-char incomplete value, e.g. #FFF, before
						// parsing it
						bgColor = "#fb8c00";
						if (bgColor.charAt(0) == '#') {
							switch (bgColor.length()) {
							case 4:
							case 5:
								// If color is a three-value, we repeat each
								// number
								final StringBuilder buf = new StringBuilder();
								buf.append("#");
								for (int i = 1; i < bgColor.length(); i++) {
									char c = bgColor.charAt(i);
									buf.append(c);
									buf.append(c);
								}
								bgColor = buf.toString();
								break;
							default:
								break;
							}
						}
						// parseColor throws IllegalArgumentException for a malformed value, and
						// the catch keeps the layout's color.
						statusView.setTextColor(Color.parseColor(bgColor));
					} catch (IllegalArgumentException e) {
						// Keep the default text color
					}
				}
			}
		}

		// Every control routes its clicks to onClick, which switches on the view id.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		final ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		final ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		final View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}
		final View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}

		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setBackground(actionBar, themeHelper.getBackgroundResId(this, "none"));
		}
		final ListView listView = getListView();
		// Long-pressing a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(listView);

		// Set image here
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			final ImageView finalView = backgroundImage;
			final Resources res = getResources();
			if (finalView != null) {
				final BitmapFactory.Options options = new BitmapFactory.Options();
				// First pass reads only the bounds. SampleSizeCalculator then picks a sample size
				// for a 1024 by 1024 target, and the second pass decodes the subsampled bitmap to
				// limit memory.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeResource(res,
						R.drawable.audio95940_background_image, options);
				options.inSampleSize = SampleSizeCalculator
						.calculate(options, 1024, 1024);
				options.inJustDecodeBounds = false;
				final Bitmap bitmap = BitmapFactory.decodeResource(res,
						R.drawable.audio95940_background_image, options);
				if (bitmap != null) {
					finalView.setImageBitmap(bitmap);
				}
			}
		}
		// Set layout frosting on background picture
		final View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			// Gives 0x7f333333: dark grey at about half opacity over the background picture.
			frosting.setBackgroundColor(0x7f000000 | 0x00333333);
		}

		boolean gettingTrackInfo = false;
		// The keys read here must match the ones written in onSaveInstanceState.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadUri = savedInstanceState.getString("LastBad7Html");
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingItem != null) {
				gettingTrackInfo = true;
			}
			// A pending fetch or an open dialog both mean the info dialog will reappear, which
			// makes the playlist load below pass a maxAge of 0.
			gettingTrackInfo = gettingTrackInfo || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// Only a fresh start may auto-play, so a rotation does not restart playback.
		initialLoad = savedInstanceState == null;

		// Unless the playlist manager is already busy, load the saved
		// playlist or build the default one
		if (!Audio95940_PlaylistManager.isBusy(this)) {
			playlistExpandable = Playlist.isExpandable(this);
			if (playlistExpandable) {
				needRefresh = true;
				// Load playlist asynchronously as it might be large.
				loadPlaylist(showingTrackInfo || gettingTrackInfo
						? 0
						: DateUtils.DAY_IN_MILLIS);
			} else {
				// A playlist that cannot be expanded is built from resources at once and bound to
				// the list.
				playlist = new PlaylistBuilder(this)
						.setId("Audio95940/playlist_531684_271569_95940")
						.loadTracks(this)
						.setDirectoryType(TrackDirectoryType.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setActivityClass(getClass().getName()).build();
				bindPlaylistToList(listView);
			}
		} else {
			// After a rotation, the expandable and refresh flags come from the bundle instead.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this);
				needRefresh = playlistExpandable;
			}

			if (Audio95940_PlaylistManager.isExpanding(this)) {
				showProgressIndicator();
			}
		}
		// Hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityLifecycleHelper.onCreate(this,
				(LinearLayout) findViewById(R.id.contentLayout));
		ActivityTracker.register(this);

		final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}

	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v,
			final ContextMenu.ContextMenuInfo menuInfo) {
		// The list position is used as each item's id, and onContextItemSelected adds listOffset
		// back. The ringtone entry is left out on devices with no phone, matching setRingtone.
		super.onCreateContextMenu(menu, v, menuInfo);
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final int index = info.position + listOffset;
		if (playlist != null) {
			if (playlist.isValidIndex(index)) {
				final AudioItem item = playlist.getItem(index);
				if (item != null) {
					menu.setHeaderTitle(item.getTitle());

					menu.add(CONTEXT_MENU_GROUP_GET_INFO, info.position, 0,
							R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				if (ringtoneEnabled && !isWifiOnly()) {
					menu.add(CONTEXT_MENU_GROUP_RINGTONE, info.position, 0,
							R.string.audio_context_menu_ringtone);
				}
				if (notificationSoundEnabled) {
					menu.add(CONTEXT_MENU_GROUP_NOTIFICATION, info.position,
							0, R.string.audio_context_menu_notification_sound);
				}
				if (alarmSoundEnabled) {
					menu.add(CONTEXT_MENU_GROUP_ALARM, info.position, 0,
							R.string.audio_context_menu_alarm_sound);
				}
				if (shareEnabled) {
					menu.add(CONTEXT_MENU_GROUP_SHARE, info.position, 0,
							R.string.audio_context_menu_share);
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		// Id 0 comes from DialogFactory. The info dialog keeps its inflated view in trackInfoView
		// for onPrepareDialog. The getting-info dialog is an indeterminate progress dialog with a
		// cancel listener bound to this activity.
		Dialog dialog = null;
		switch (id) {
		case 0: {
			dialog = DialogFactory
					.create(this);
			break;
		}
		case DIALOG_TRACK_INFO: {
			final LayoutInflater factory = LayoutInflater.from(this);
			trackInfoView = factory.inflate(
					R.layout.audio_track_info, null);
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new DialogClickListener(this))
					.setOnCancelListener(
							new DialogCancelListener(this));
			dialog = builder.create();
			break;
		}
		case DIALOG_GETTING_TRACK_INFO: {
			final ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTaskListener(this));
			break;
		}
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		// The share provider gets an intent built now, from whatever is playing when the menu is
		// created.
		if (shareMenuEnabled) {
			final MenuItem shareItem = menu
					.findItem(R.id.share);
			if (shareItem != null) {
				final ShareActionProvider mShareActionProvider = (ShareActionProvider) shareItem
						.getActionProvider();
				if (mShareActionProvider != null) {
					mShareActionProvider.setShareHistoryFileName("share_history.xml");
					final Intent intent = createShareIntent();
					mShareActionProvider.setShareIntent(intent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		// The default menu is inflated after the share part, so the refresh item exists when
		// findItem looks for it below.
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only for an expandable playlist, and any progress request that
		// arrived early is shown on it now.
		if (needRefresh) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showProgressIndicator();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Cancels any metadata task and drops the service reference. Clearing the background
		// image's drawables releases the large bitmap decoded in onCreate.
		ActivityLifecycleHelper
				.onDestroy(this);
		super.onDestroy();
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		pendingItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage
					.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(final ListView l, final View v,
			final int position, final long id) {
		// The row position plus listOffset gives the playlist index; a negative result is ignored.
		final int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				// Stop current playback
				final Intent intent = new Intent(audioService.getStopAction(),
						null, this, audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;
		case R.id.refresh:
			savePreferences();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
		// The shuffle items leave handled false, so the result still comes from ActionBarHelper or
		// super. The repeat items count as handled only when a playlist exists.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			handled = true;
			break;
		default:
			break;
		}
		// Short-circuits: ActionBarHelper and super are consulted only for items not handled
		// above.
		return handled || ActionBarHelper.handleOptionsItem(this, item)
				|| super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityLifecycleHelper
				.onPause(this);
		super.onPause();
		// Saves list position and current track every time the activity leaves the foreground.
		savePreferences();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(final int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			TextView textView = null;
			// The info dialog is filled only while showingTrackInfo is set and the view exists. An
			// empty title shows the track_has_no_title string.
			if (showingTrackInfo && trackInfoView != null) {
				textView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					String title = "";
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						title = trackInfoTitle;
						textView.setText(title);
					} else {
						title = getString(R.string.track_has_no_title);
						textView.setText(title);
					}
				}
				View artistHeading = trackInfoView
						.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView
						.findViewById(R.id.artist_line);
				textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				// Each optional section shows its heading, divider and text only when its field is
				// non-empty; otherwise all three are hidden.
				if (trackInfoArtist != null
						&& trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null
						&& trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null
						&& trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null
						&& trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Deferred with post, so it runs after this pass has set the
							// description text.
							scrollView.post(new ScrollRunnable(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			final AudioItem item = pendingItem;
			if (item != null) {
				// Streams use a StreamMetadataTask, assets a MetadataLoadTask on an asset file
				// descriptor, and other items an HttpMetadataTask. Each task is kept in
				// pendingTask so it can be cancelled.
				if (item.getType().isStream()) {
					// Streams: fetch the stream metadata, unless this address
					// already failed before
					if (isNewUri(item.getUri())) {
						pendingItem = item;
						final PlaybackErrorListener callback = new PlaybackErrorListener(
								this, item);
						final StreamMetadataTask metadataTask = new StreamMetadataTask(
								callback);
						pendingTask = metadataTask;
						metadataTask.execute(item.getUri());
					} else {
						// A URI rejected by isNewUri gets empty metadata at once, without a new
						// lookup.
						fetchTrackInfo(item,
								StreamMetadata.empty());
					}
				} else {
					pendingItem = item;
					final MetadataCallback callback = new MetadataCallback(
							this, item);

					if (item.isAsset()) {
						final MetadataLoadTask metadataTask = new MetadataLoadTask(
								callback);
						pendingTask = metadataTask;
						try {
							final String mediaFilename = item.getUri();
							final String audioFolder = playlist != null ? playlist
									.getFolder() : null;
							// Assets sit under the playlist folder when one is set; null or ""
							// means the asset root. A playlist still loading after a rotation
							// gives none, and the title alone is shown.
							final String filename = audioFolder != null
									&& !"".equals(audioFolder) ? audioFolder
									+ "/"
									+ mediaFilename : mediaFilename;
							final AssetFileDescriptor fd = getAssets()
									.openFd(filename);
							metadataTask.execute(fd);
						} catch (IOException e) {
							// When the asset cannot be opened, the pending state is cleared and
							// ShowTrackRunnable is posted for the item.
							e.printStackTrace();
							pendingTask = null;
							pendingItem = null;
							if (handler != null) {
								handler
										.post(new ShowTrackRunnable(
												this, item));
							}
						}
					} else {
						final HttpMetadataTask metadataTask = new HttpMetadataTask(
								callback);
						pendingTask = metadataTask;
						metadataTask.execute(item.getUri());
					}
				}
			} else {
				// With no pending item, the error runnable is posted.
				if (handler != null) {
					handler.post(new ShowTrackErrorRunnable(
							this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// Checks the submenu entries that match the stored shuffle and repeat modes each time the
		// menu opens; an unknown repeat mode checks "off".
		MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
		if (menuItem != null) {
			SubMenu subMenu = menuItem.getSubMenu();
			if (subMenu != null) {
				final PlaylistMode mode = getPlaylistMode();
				final int itemId = mode == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on;
				menuItem = subMenu.findItem(itemId);
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}
		menuItem = menu.findItem(R.id.repeat_mode);
		if (menuItem != null) {
			SubMenu subMenu = menuItem.getSubMenu();
			if (subMenu != null) {
				int itemId = R.id.repeat_mode_off;
				final RepeatMode mode = getRepeatMode();
				switch (mode) {
				case OFF:
					itemId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					itemId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					itemId = R.id.repeat_mode_all;
					break;
				default:
					itemId = R.id.repeat_mode_off;
					break;
				}
				menuItem = subMenu.findItem(itemId);
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		// For an expandable playlist, an EXPANDED status triggers expandPlaylist and a SAVED
		// status reloads with a one-day age limit; other statuses do nothing.
		super.onRestart();

		// Re-expand or reload the playlist depending on its saved status
		if (playlistExpandable) {
			ActivityLifecycleHelper.onRestart();
			final PlaylistStatus playlistStatus = Audio95940_PlaylistManager
					.getStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Only stored here; onResume applies it once the list exists.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityLifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is being kept across a configuration change; onPause resets it.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(final Bundle savedInstanceState) {
		// The scroll offset is read from the live dialog only while it is showing; otherwise the
		// last stored value is not written.
		super.onSaveInstanceState(savedInstanceState);
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		if (pendingItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
		}
		savedInstanceState.putString("LastBad7Html", lastBadUri);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefresh);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityLifecycleHelper.onStart(this);

		// Fetches the action bar without using the result.
		getSupportActionBar();

		streamType = PodcastPreferences
				.getStreamType(this);
		// Binds with the START action. serviceBound and bindRequested together prevent a second
		// bind when onStart runs again.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			final Intent service = new Intent(
					"kpop.dutacristian.audio.action.START", null,
					this, AudioService.class);
			service.putExtra("kpop.dutacristian.extra.PLAYER_TYPE", 0);
			bindService(service, serviceConnection, BIND_AUTO_CREATE);
		}
		if (!cacheConnected) {
			bindService(new Intent(this, AudioCacheService.class), audioConnection, BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered once per start. onStop unregisters it and clears
		// the field, so the next start registers a fresh one.
		if (audioServiceReceiver == null) {
			final IntentFilter filter = new IntentFilter(
					"kpop.dutacristian.broadcast.STATE_CHANGED");
			filter.addAction("kpop.dutacristian.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("kpop.dutacristian.broadcast.POSITION_CHANGED");
			filter.addAction("kpop.dutacristian.broadcast.TRACK_CHANGED");
			filter.addAction("kpop.dutacristian.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			final IntentFilter filter = new IntentFilter(
					"kpop.dutacristian.SetRingtoneService.RINGTONE_SET");
			filter.addAction("kpop.dutacristian.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			final IntentFilter filter = new IntentFilter(
					"kpop.dutacristian.Audio95940.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("kpop.dutacristian.Audio95940.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("kpop.dutacristian.Audio95940.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("kpop.dutacristian.Audio95940.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("kpop.dutacristian.Audio95940.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Brings the seek bar, times and buttons in line with the service's current state.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saves an expandable playlist on every stop, unless the manager is already saving.
		if (playlistExpandable && !Audio95940_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}

		if (trackInfoTask != null) {
			// Avoid running when activity is not active
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		// Unbinding and unregistering mirror onStart; the flags are reset so the next onStart
		// binds again.
		if (serviceBound) {
			unbindService(serviceConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (cacheConnected) {
			unbindService(audioConnection);
			cacheConnected = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// Cached views are dropped so they are looked up again after restart.
		trackTitleView = null;
		seekBar = null;
		hideProgressIndicator();
		ActivityLifecycleHelper
				.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}
}
