package kpop.dutacristian;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The tracks of one playlist, in their original order and in play order (the same unless
 * shuffled), with the current track, the player state and the repeat and playlist modes.
 */
public class Playlist {

	/**
	 * One generator is shared by all playlists for shuffling.
	 */
	private static final Random		random			= new Random();

	private final String			id;
	private TrackDirectoryType		directoryType	= TrackDirectoryType.AUTOMATIC;
	private String					activityClass	= "";
	// Tracks in their original order
	private List<AudioItem>			tracks			= new ArrayList<AudioItem>();
	// Tracks in play (and list) order
	private List<AudioItem>			items			= new ArrayList<AudioItem>();
	/**
	 * -1 means no current track; setTracks resets it to -1.
	 */
	private int						currentIndex	= -1;
	private PlayerState				playerState		= PlayerState.Stopped;
	private RepeatMode				repeatMode		= RepeatMode.OFF;
	private PlaylistMode			playlistMode	= PlaylistMode.SEQUENTIAL;

	Playlist(final String id) {
		this.id = id;
	}

	/**
	 * True when the track types array holds a playlist entry, which must be expanded into the
	 * entries it lists.
	 */
	public static boolean isExpandable(final Context context) {
		return Arrays.asList(context.getResources().getStringArray(R.array.Audio95940_track_types))
				.contains(StreamType.PLAYLIST.name());
	}

	/**
	 * Called before a playlist is merged with the service's one. Playlists share no state, so
	 * there is nothing to prepare.
	 */
	public static void prepareMerge() {
	}

	void setDirectoryType(final TrackDirectoryType directoryType) {
		this.directoryType = directoryType;
	}

	void setActivityClass(final String activityClass) {
		this.activityClass = activityClass;
	}

	/**
	 * Replaces the tracks; the current track is cleared. A shuffled playlist is shuffled again.
	 */
	void setTracks(final List<AudioItem> newTracks) {
		// Both lists are copies, so later changes to newTracks do not reach the playlist.
		tracks = new ArrayList<AudioItem>(newTracks);
		items = new ArrayList<AudioItem>(newTracks);
		currentIndex = -1;
		if (playlistMode == PlaylistMode.SHUFFLE) {
			shuffle();
		}
	}

	/**
	 * The asset folder of the tracks: the id's part before '/'.
	 */
	public String getFolder() {
		switch (directoryType) {
		case AUTOMATIC:
		default:
			// Example: id "rock/top" gives "rock"; a null id or one without a slash gives an empty
			// folder.
			final int slash = id != null ? id.indexOf('/') : -1;
			return slash >= 0 ? id.substring(0, slash) : "";
		}
	}

	public boolean isSameAs(final Playlist other) {
		// Only ids are compared; a null id matches only a null id.
		return other != null && (id == null ? other.id == null : id.equals(other.id));
	}

	/**
	 * Same id, the same tracks in the same play order and the same current track.
	 */
	public boolean isEqualTo(final Playlist other) {
		return isSameAs(other) && hasSameShuffle(other) && currentIndex == other.currentIndex;
	}

	/**
	 * Same tracks in the same play order.
	 */
	public boolean hasSameShuffle(final Playlist other) {
		if (other == null || other.items.size() != items.size()) {
			return false;
		}
		for (int i = 0; i < items.size(); i++) {
			if (!AudioItem.isSameItem(items.get(i), other.items.get(i))) {
				return false;
			}
		}
		return true;
	}

	public int size() {
		return items.size();
	}

	public boolean isValidIndex(final int index) {
		return index >= 0 && index < items.size();
	}

	public boolean isCurrentIndex(final int index) {
		// -1 never counts as current, even when currentIndex is -1.
		return index != -1 && index == currentIndex;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(final int index) {
		currentIndex = index;
	}

	public AudioItem getItem(final int index) {
		// Any out-of-range index, including -1, gives null.
		return isValidIndex(index) ? items.get(index) : null;
	}

	public AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	/**
	 * The cache key of the item at index: its uri.
	 */
	public String getItemKey(final int index) {
		final AudioItem item = getItem(index);
		return item != null ? item.getUri() : null;
	}

	public int indexOf(final AudioItem item) {
		for (int i = 0; i < items.size(); i++) {
			if (AudioItem.isSameItem(items.get(i), item)) {
				return i;
			}
		}
		return -1;
	}

	public int indexOfUri(final String uri) {
		for (int i = 0; i < items.size(); i++) {
			final String itemUri = items.get(i).getUri();
			if (itemUri == null ? uri == null : itemUri.equals(uri)) {
				return i;
			}
		}
		return -1;
	}

	public PlayerState getPlayerState() {
		return playerState;
	}

	public void setPlayerState(final PlayerState playerState) {
		this.playerState = playerState;
	}

	public RepeatMode getRepeatMode() {
		return repeatMode;
	}

	public void setRepeatMode(final RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
	}

	public PlaylistMode getPlaylistMode() {
		return playlistMode;
	}

	/**
	 * Turning shuffle on shuffles the tracks; turning it off restores their original order. The
	 * current track stays current.
	 */
	public void setPlaylistMode(final PlaylistMode mode) {
		if (mode == playlistMode) {
			return;
		}
		playlistMode = mode;
		if (mode == PlaylistMode.SHUFFLE) {
			shuffle();
		} else {
			final AudioItem current = getCurrentItem();
			items = new ArrayList<AudioItem>(tracks);
			if (current != null) {
				// If the current item is not in the original list, currentIndex becomes -1.
				currentIndex = items.indexOf(current);
			}
		}
	}

	/**
	 * Puts the tracks in a new random order; the current track stays current.
	 */
	public void shuffle() {
		final AudioItem current = getCurrentItem();
		// Only items is shuffled; tracks keeps the original order to restore later.
		Collections.shuffle(items, random);
		if (current != null) {
			currentIndex = items.indexOf(current);
		}
	}

	/**
	 * Moves to the previous track, from the first to the last.
	 */
	public void moveToPrevious() {
		if (items.size() > 0) {
			// Example with 3 tracks: index 0 or -1 goes to 2, index 2 goes to 1. An empty playlist
			// keeps its index.
			currentIndex = currentIndex <= 0 ? items.size() - 1 : currentIndex - 1;
		}
	}

	/**
	 * Moves to the track to play next. A user always moves on, from the last track to the first.
	 * A completed track is repeated (ONE_TRACK), followed by the first track after the last
	 * (ALL_TRACKS), or ends the playlist after the last (OFF). Returns false when there is no
	 * track to play next.
	 */
	public boolean moveToNext(final TrackSkipTrigger trigger) {
		if (items.size() == 0) {
			return false;
		}
		// Repeat-one keeps the index, but only for a completed track when one is current.
		if (trigger == TrackSkipTrigger.COMPLETED && repeatMode == RepeatMode.ONE_TRACK
				&& isValidIndex(currentIndex)) {
			return true;
		}
		// From -1 the next track is the first.
		int next = currentIndex + 1;
		// Example with 3 tracks at index 2: MANUAL or ALL_TRACKS goes to 0. A completed track with
		// OFF returns false and keeps index 2.
		if (next >= items.size()) {
			if (trigger == TrackSkipTrigger.MANUAL || repeatMode == RepeatMode.ALL_TRACKS) {
				next = 0;
			} else {
				return false;
			}
		}
		currentIndex = next;
		return true;
	}

	String toJson() throws JSONException {
		final JSONArray trackArray = new JSONArray();
		// Tracks are saved in original order, so after loading, shuffle can still be turned off.
		for (final AudioItem item : tracks) {
			final JSONObject track = new JSONObject();
			track.put("title", item.getTitle());
			track.put("uri", item.getUri());
			track.put("description", item.getDescription());
			track.put("type", item.getType().name());
			track.put("category", item.getCategory());
			track.put("subcategory", item.getSubcategory());
			track.put("label", item.getLabel());
			trackArray.put(track);
		}
		// Play order as positions in the original order
		final JSONArray order = new JSONArray();
		for (final AudioItem item : items) {
			// Example: tracks A, B, C played as C, A, B give order [2, 0, 1].
			order.put(tracks.indexOf(item));
		}
		final JSONObject json = new JSONObject();
		json.put("id", id);
		json.put("directoryType", directoryType.name());
		json.put("activityClass", activityClass);
		json.put("repeatMode", repeatMode.name());
		json.put("playlistMode", playlistMode.name());
		json.put("currentIndex", currentIndex);
		json.put("tracks", trackArray);
		json.put("order", order);
		return json.toString();
	}

	/**
	 * playerState is not saved, so a loaded playlist starts Stopped.
	 */
	static Playlist fromJson(final String text) throws JSONException {
		final JSONObject json = new JSONObject(text);
		// id, directoryType, repeatMode, playlistMode, tracks, order, currentIndex and each
		// track's uri and type are required. An unknown enum name throws, and the other fields
		// default to empty.
		final Playlist playlist = new Playlist(json.getString("id"));
		playlist.directoryType = TrackDirectoryType.valueOf(json.getString("directoryType"));
		playlist.activityClass = json.optString("activityClass", "");
		playlist.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
		playlist.playlistMode = PlaylistMode.valueOf(json.getString("playlistMode"));
		final JSONArray trackArray = json.getJSONArray("tracks");
		for (int i = 0; i < trackArray.length(); i++) {
			final JSONObject track = trackArray.getJSONObject(i);
			final AudioItem item = new AudioItem(track.optString("title", ""),
					track.getString("uri"), track.optString("description", ""),
					StreamType.valueOf(track.getString("type")));
			item.setCategory(track.optString("category", ""));
			item.setSubcategory(track.optString("subcategory", ""));
			item.setLabel(track.optString("label", ""));
			playlist.tracks.add(item);
		}
		final JSONArray order = json.getJSONArray("order");
		for (int i = 0; i < order.length(); i++) {
			// Each order entry is a position in tracks; an out-of-range entry throws.
			playlist.items.add(playlist.tracks.get(order.getInt(i)));
		}
		// An order longer or shorter than the tracks is rejected.
		if (playlist.items.size() != playlist.tracks.size()) {
			throw new JSONException("Track order does not match the tracks");
		}
		playlist.currentIndex = json.getInt("currentIndex");
		return playlist;
	}
}
