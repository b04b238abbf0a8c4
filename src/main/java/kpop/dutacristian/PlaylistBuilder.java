/*
 * Collects a playlist id, its directory type, modes, activity class and tracks through chained
 * setters, and build then creates the Playlist from them. Tracks come only from loadTracks, which
 * appends on each call. readTracks turns four parallel resource arrays into AudioItems.
 */
package kpop.dutacristian;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist from an id, its settings and (optionally) the bundled track arrays.
 */
public class PlaylistBuilder {

	private String					id;
	private TrackDirectoryType		directoryType	= TrackDirectoryType.AUTOMATIC;
	private PlaylistMode			playlistMode	= PlaylistMode.SEQUENTIAL;
	private RepeatMode				repeatMode		= RepeatMode.OFF;
	private String					activityClass	= "";
	private final List<AudioItem>	tracks			= new ArrayList<AudioItem>();

	/**
	 * The context is not kept; resources are read in loadTracks.
	 */
	public PlaylistBuilder(final Context context) {
	}

	/**
	 * Reads the tracks from four parallel string arrays: files, titles, descriptions and types
	 * (StreamType names).
	 */
	static List<AudioItem> readTracks(final Resources res, final int filesResId,
			final int titlesResId, final int descriptionsResId, final int typesResId) {
		final String[] files = res.getStringArray(filesResId);
		final String[] titles = res.getStringArray(titlesResId);
		final String[] descriptions = res.getStringArray(descriptionsResId);
		final String[] types = res.getStringArray(typesResId);
		final List<AudioItem> list = new ArrayList<AudioItem>();
		// The files array sets the count. A missing title or description becomes empty through at,
		// but types must be at least as long as files or indexing throws, and each type must name
		// a StreamType or valueOf throws.
		for (int i = 0; i < files.length; i++) {
			list.add(new AudioItem(at(titles, i), files[i], at(descriptions, i),
					StreamType.valueOf(types[i])));
		}
		return list;
	}

	private static String at(final String[] values, final int index) {
		return index < values.length ? values[index] : "";
	}

	public PlaylistBuilder setId(final String id) {
		this.id = id;
		return this;
	}

	/**
	 * Adds the tracks of the bundled Audio95940_track_* arrays.
	 */
	public PlaylistBuilder loadTracks(final Context context) {
		tracks.addAll(readTracks(context.getResources(), R.array.Audio95940_track_files,
				R.array.Audio95940_track_titles, R.array.Audio95940_track_descriptions,
				R.array.Audio95940_track_types));
		return this;
	}

	public PlaylistBuilder setDirectoryType(final TrackDirectoryType directoryType) {
		this.directoryType = directoryType;
		return this;
	}

	public PlaylistBuilder setPlaylistMode(final PlaylistMode playlistMode) {
		this.playlistMode = playlistMode;
		return this;
	}

	public PlaylistBuilder setRepeatMode(final RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
		return this;
	}

	public PlaylistBuilder setActivityClass(final String activityClass) {
		this.activityClass = activityClass;
		return this;
	}

	public Playlist build() {
		final Playlist playlist = new Playlist(id);
		playlist.setDirectoryType(directoryType);
		playlist.setActivityClass(activityClass);
		playlist.setRepeatMode(repeatMode);
		// The mode is set before the tracks. setPlaylistMode only shuffles the still-empty list,
		// and setTracks then shuffles the new tracks when the mode is SHUFFLE.
		playlist.setPlaylistMode(playlistMode);
		// setTracks copies the list, so later loadTracks calls on this builder leave the built
		// playlist unchanged; its current index starts at -1.
		playlist.setTracks(tracks);
		return playlist;
	}
}
