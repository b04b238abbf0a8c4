package kpop.dutacristian;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a cached file off the UI thread, then runs the callback on the UI thread.
 */
final class CacheFileTask extends AsyncTask
{
	private final CacheLoadCallback callback;

	CacheFileTask(CacheLoadCallback callback)
	{
		this.callback = callback;
	}

	@Override
	protected final Object doInBackground(Object[] params)
	{
		// params[0] is the file path; the callback runs whether or not the delete succeeded.
		new File((String)params[0]).delete();
		return null;
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		callback.run();
	}
}
