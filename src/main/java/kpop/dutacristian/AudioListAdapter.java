/*
 * Shows the current playlist as list rows, reusing recycled row views. The row at the playlist's
 * current index gets a bold title and a tinted background. setPlaylist swaps the data and asks the
 * list to redraw, and with no playlist the list is empty.
 */
package kpop.dutacristian;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * List rows for the tracks of a playlist: title and description, the current track
 * highlighted with a bold title.
 */
public class AudioListAdapter extends BaseAdapter {

	private static final int	CURRENT_TRACK_BACKGROUND	= 0x55fb8c00;

	private final Audio95940	audio;
	private Playlist			playlist;

	public AudioListAdapter(final Audio95940 audio, final Playlist playlist) {
		this.audio = audio;
		this.playlist = playlist;
	}

	public void setPlaylist(final Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return playlist != null ? playlist.size() : 0;
	}

	@Override
	public Object getItem(final int position) {
		return playlist != null ? playlist.getItem(position) : null;
	}

	@Override
	public long getItemId(final int position) {
		// Ids are positions, so they change whenever the playlist changes.
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		final View row = convertView != null ? convertView : LayoutInflater.from(audio).inflate(
				R.layout.audio_list_row, parent, false);
		final AudioItem item = (AudioItem) getItem(position);
		final boolean current = playlist != null && playlist.isCurrentIndex(position);
		final TextView title = (TextView) row.findViewById(android.R.id.text1);
		final TextView description = (TextView) row.findViewById(android.R.id.text2);
		title.setText(item != null ? item.getTitle() : "");
		// Both the typeface and the background are set on every call, because a recycled row may
		// still carry another position's highlight.
		title.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
		description.setText(item != null ? item.getDescription() : "");
		row.setBackgroundColor(current ? CURRENT_TRACK_BACKGROUND : Color.TRANSPARENT);
		return row;
	}
}
