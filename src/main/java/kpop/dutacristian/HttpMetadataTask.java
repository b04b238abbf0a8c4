/*
 * Reads title, artist, album, year, duration and genre from a URL with MediaMetadataRetriever in
 * doInBackground, then passes the TrackMetadata to the listener in onPostExecute. Cancelling
 * clears the listener, so a result that arrives late is dropped.
 */
package kpop.dutacristian;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads tag metadata from a remote file off the UI thread and hands the result to the listener on
 * the UI thread. Any failure gives TrackMetadata.empty().
 */
final class HttpMetadataTask extends AsyncTask
	implements BackgroundTask
{
	private MetadataLoadListener callback;

	HttpMetadataTask(MetadataLoadListener listener)
	{
		this.callback = listener;
	}

	private static TrackMetadata extractMetadata(String url)
	{
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try
		{
			retriever.setDataSource(url, new HashMap<String, String>());
			// Falls back to the album artist when the artist tag is missing; for any other missing
			// tag the builder gets null.
			String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
			if (artist == null)
				artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
			return new TrackMetadataBuilder()
				.title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
				.artist(artist)
				.album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
				.year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
				.duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
				.genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
				.build();
		}
		catch (RuntimeException e)
		{
			// A RuntimeException from setDataSource or from any extraction yields empty metadata
			// instead of ending the task with an exception.
			e.printStackTrace();
			return TrackMetadata.empty();
		}
		finally
		{
			try
			{
				// Runs on success and on failure alike; the IOException that release declares here
				// is only logged.
				retriever.release();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	protected final Object doInBackground(Object[] params)
	{
		return extractMetadata((String)params[0]);
	}

	@Override
	protected final void onCancelled()
	{
		this.callback = null;
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		if (isCancelled() || this.callback == null)
			return;
		this.callback.onMetadataLoaded((TrackMetadata)result);
	}
}
