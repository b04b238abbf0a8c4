package kpop.dutacristian;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;

/**
 * Plain HTTP helpers for FileDownloader.
 */
final class HttpDownloader
{
	/**
	 * At most 5 redirects are followed; the response after the fifth is returned as it is, even if
	 * it is a 3xx.
	 */
	private static final int MAX_REDIRECTS = 5;
	/**
	 * With the 8192-byte buffer, progress goes out about every 8 reads.
	 */
	private static final long PROGRESS_STEP = 64 * 1024;

	private HttpDownloader()
	{
	}

	/**
	 * Opens and connects an HTTP connection, following redirects (also between http and https).
	 * acceptHeader and userAgent are sent when not null.
	 */
	static HttpURLConnection openConnection(String spec, String acceptHeader, String userAgent,
		int connectTimeout, int readTimeout) throws IOException
	{
		URL url = new URL(spec);
		for (int redirects = 0; ; redirects++)
		{
			URLConnection opened = url.openConnection();
			if (!(opened instanceof HttpURLConnection))
				throw new IOException("Not an HTTP URL: " + url);
			HttpURLConnection connection = (HttpURLConnection)opened;
			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(readTimeout);
			// The connection follows same-protocol redirects itself. The loop handles those it
			// does not, such as http to https.
			connection.setInstanceFollowRedirects(true);
			if (acceptHeader != null && acceptHeader.length() > 0)
				connection.setRequestProperty("Accept", acceptHeader);
			if (userAgent != null)
				connection.setRequestProperty("User-Agent", userAgent);
			int code = connection.getResponseCode();
			String location = connection.getHeaderField("Location");
			// A 3xx without Location is also returned to the caller.
			if (code < 300 || code > 399 || location == null || redirects >= MAX_REDIRECTS)
				return connection;
			connection.disconnect();
			// Location may be relative, so it is resolved against the current URL.
			url = new URL(url, location);
		}
	}

	/**
	 * True when the content type (without parameters) is one of the unacceptable ones.
	 */
	static boolean matchesContentType(HttpURLConnection connection, Collection unacceptable)
	{
		String contentType = connection.getContentType();
		if (contentType == null)
			return false;
		int semicolon = contentType.indexOf(';');
		if (semicolon >= 0)
			contentType = contentType.substring(0, semicolon);
		contentType = contentType.trim();
		for (Object type : unacceptable)
		{
			if (contentType.equalsIgnoreCase(String.valueOf(type)))
				return true;
		}
		return false;
	}

	/**
	 * Streams the body to a temporary file beside dest and renames it to dest when complete.
	 * Progress goes to the task's downloader every 64 KB and at the end. When the task is
	 * cancelled the partial file is deleted and dest is left alone.
	 */
	static void download(HttpURLConnection connection, File dest, DownloadTask task) throws IOException
	{
		File parent = dest.getAbsoluteFile().getParentFile();
		if (parent != null)
			parent.mkdirs();
		// Writing goes to dest plus ".part", so dest never holds a partial body.
		File temp = new File(dest.getPath() + ".part");
		// -1 when the server sends no length; it is passed on as the total.
		long total = connection.getContentLengthLong();
		long bytes = 0;
		boolean complete = false;
		try
		{
			InputStream in = connection.getInputStream();
			try
			{
				OutputStream out = new FileOutputStream(temp);
				try
				{
					byte[] buffer = new byte[8192];
					long reported = 0;
					int count;
					// Cancellation is checked between reads, so a stalled read ends only at the
					// read timeout.
					while (!task.cancelled && (count = in.read(buffer)) != -1)
					{
						out.write(buffer, 0, count);
						bytes += count;
						if (bytes - reported >= PROGRESS_STEP)
						{
							task.downloader.broadcastProgress(task.uri, bytes, total);
							reported = bytes;
						}
					}
				}
				finally
				{
					out.close();
				}
			}
			finally
			{
				in.close();
				connection.disconnect();
			}
			// On cancel, complete stays false and the finally block deletes the partial file.
			if (task.cancelled)
				return;
			task.downloader.broadcastProgress(task.uri, bytes, total);
			// dest is removed first because renameTo may fail when the target exists.
			if (dest.exists())
				dest.delete();
			if (!temp.renameTo(dest))
				throw new IOException("Cannot rename " + temp + " to " + dest);
			complete = true;
		}
		finally
		{
			// Any exception or cancel leaves no .part file behind.
			if (!complete)
				temp.delete();
		}
	}
}
