package kpop.dutacristian;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks a live stream for its ICY metadata (request header Icy-MetaData: 1) off the UI thread.
 * When the song arrives while the track info dialog shows a title without a song, the title row
 * gains the song.
 */
final class TrackInfoTask extends AsyncTask
{
	private final Audio95940 audio;

	TrackInfoTask(Audio95940 audio)
	{
		this.audio = audio;
	}

	@Override
	protected final Object doInBackground(Object[] params)
	{
		HttpURLConnection connection = null;
		try
		{
			// Icy-MetaData must be set before getHeaderField, which opens the connection.
			connection = (HttpURLConnection)new URL((String)params[0]).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setRequestProperty("Icy-MetaData", "1");
			String metaInt = connection.getHeaderField("icy-metaint");
			if (metaInt == null)
				return null;
			// A non-numeric value throws NumberFormatException, caught below.
			int audioBytes = Integer.parseInt(metaInt.trim());
			String genre = connection.getHeaderField("icy-genre");
			InputStream in = connection.getInputStream();
			try
			{
				// The metadata block follows icy-metaint bytes of audio; its length byte counts
				// 16-byte units.
				byte[] buffer = new byte[4096];
				// Example: icy-metaint 16000 reads 4096 three times, then 3712.
				for (int left = audioBytes; left > 0; left -= buffer.length)
					readFully(in, buffer, Math.min(left, buffer.length));
				// At stream end read() gives -1, so length is -16. The largest, 255 units, is 4080
				// bytes and fits the buffer.
				int length = in.read() * 16;
				if (length < 0)
					return null;
				readFully(in, buffer, length);
				return new TrackInfoParser().parse(new String(buffer, 0, length, "UTF-8"), genre);
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException | RuntimeException e)
		{
			// RuntimeException: a bad icy-metaint value or a URL that is not http.
			return null;
		}
		finally
		{
			if (connection != null)
				connection.disconnect();
		}
	}

	private static void readFully(InputStream in, byte[] buffer, int length) throws IOException
	{
		int offset = 0;
		while (offset < length)
		{
			int count = in.read(buffer, offset, length - offset);
			if (count < 0)
				throw new IOException("Stream ended");
			offset += count;
		}
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		TrackInfo info = (TrackInfo)result;
		// Nothing changes when the request failed or the block held no title.
		if (isCancelled() || info == null || info.title.length() == 0)
			return;
		String lineSeparator = System.getProperty("line.separator");
		String title = audio.trackInfoTitle != null ? audio.trackInfoTitle : "";
		// A line separator in the title means the status line already gave the song.
		if (audio.showingTrackInfo && !title.contains(lineSeparator))
		{
			String song = info.artist.length() > 0 ? info.artist + " - " + info.title : info.title;
			audio.trackInfoTitle = title + lineSeparator + lineSeparator + song;
			// Shown again so the dialog picks up the longer title.
			audio.showDialog(Audio95940.DIALOG_TRACK_INFO);
		}
	}
}
