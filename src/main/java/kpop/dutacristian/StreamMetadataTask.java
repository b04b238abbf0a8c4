/*
 * Reads a stream server's status page on a worker thread and turns it into a StreamMetadata for
 * the listener. doInBackground builds the status URL from the stream's host and port, fetches it
 * with a browser user agent, reads at most about 8 KB and hands the text to parse, which splits
 * what lies between the body tags into seven fields. streamUrl and errorCode are written on the
 * worker and read back in onPostExecute, where a null result means failure. Cancelling clears the
 * listener, so no callback follows.
 */
package kpop.dutacristian;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Reads the status line of a stream's server (http://host:port/7.html) off the UI thread:
 * CURRENTLISTENERS,STATUS,PEAKLISTENERS,MAXLISTENERS,UNIQUELISTENERS,BITRATE,SONGTITLE.
 * On the UI thread a failure goes to onError (-1: cannot connect, -3: not a stream server),
 * followed by onSuccess(StreamMetadata.empty()).
 */
final class StreamMetadataTask extends AsyncTask
	implements BackgroundTask
{
	static final int ERROR_CONNECT = -1;
	static final int ERROR_FORMAT = -3;
	/**
	 * The cap is checked before each 1024-byte read, so the body can reach up to 1023 bytes past
	 * it.
	 */
	private static final int MAX_BODY_BYTES = 8192;

	private StreamLoadListener listener;
	private String streamUrl;
	/**
	 * Set only on the paths that return null; onPostExecute reads it only when the result is null.
	 */
	private int errorCode;

	StreamMetadataTask(StreamLoadListener listener)
	{
		this.listener = listener;
	}

	@Override
	protected final Object doInBackground(Object[] params)
	{
		streamUrl = (String)params[0];
		String body;
		HttpURLConnection connection = null;
		try
		{
			URL stream = new URL(streamUrl);
			// The stream's path is dropped and the scheme is always http. A stream on port 8000
			// with any path becomes the same host, port 8000, path /7.html; with no port, getPort
			// gives -1 and the URL uses http's default port.
			String statusUrl = new URL("http", stream.getHost(), stream.getPort(), "/7.html").toString();
			// Stream servers answer a browser with the status page, anything else with audio.
			connection = HttpDownloader.openConnection(statusUrl, null, "Mozilla/5.0", 5000, 5000);
			// A reachable server that does not answer 200 is counted as not a stream server, not
			// as a connect failure.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				errorCode = ERROR_FORMAT;
				return null;
			}
			body = readBody(connection.getInputStream());
		}
		catch (IOException e)
		{
			// A malformed stream URL is also an IOException here, so it reports ERROR_CONNECT.
			errorCode = ERROR_CONNECT;
			return null;
		}
		finally
		{
			if (connection != null)
				connection.disconnect();
		}
		StreamMetadata metadata = parse(body);
		if (metadata == null)
			errorCode = ERROR_FORMAT;
		return metadata;
	}

	private static String readBody(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try
		{
			byte[] buffer = new byte[1024];
			int count;
			// The size test comes first, so once the cap is reached no further read is made.
			while (out.size() < MAX_BODY_BYTES && (count = in.read(buffer)) != -1)
				out.write(buffer, 0, count);
		}
		finally
		{
			in.close();
		}
		return out.toString("UTF-8");
	}

	private static StreamMetadata parse(String html)
	{
		String lower = html.toLowerCase(Locale.US);
		int start = lower.indexOf("<body");
		// start moves to the '>' that closes the body tag, so attributes are skipped and the
		// fields begin at start + 1.
		start = start < 0 ? -1 : lower.indexOf('>', start);
		// A body of "12,1,40,100,30,128,A, B" gives listener counts 12, 40, 100 and 30, status 1,
		// bitrate 128 and the title "A, B".
		int end = start < 0 ? -1 : lower.indexOf("</body>", start);
		if (end < 0)
			return null;
		// The song title is everything after the sixth comma, so it may hold commas itself.
		String[] fields = html.substring(start + 1, end).split(",", 7);
		// Fewer than six commas means too few fields; doInBackground then sets ERROR_FORMAT.
		if (fields.length < 7)
			return null;
		try
		{
			// The numbers are trimmed but the title keeps its spacing, and because it is cut from
			// html, not lower, it keeps its case.
			return new StreamMetadata(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
				Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
				Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6]);
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	@Override
	protected final void onCancelled()
	{
		// With the listener gone, a late onPostExecute returns at its null check.
		this.listener = null;
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		if (isCancelled() || this.listener == null)
			return;
		if (result == null)
		{
			this.listener.onError(streamUrl, errorCode);
			// The empty instance follows the error so the listener can reset whatever it shows.
			this.listener.onSuccess(StreamMetadata.empty());
		}
		else
		{
			this.listener.onSuccess((StreamMetadata)result);
		}
	}
}
