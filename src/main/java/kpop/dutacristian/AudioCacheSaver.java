package kpop.dutacristian;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the audio cache map it is given to a file in internal storage, then broadcasts SAVED
 * (or ERROR) with the file name.
 */
public class AudioCacheSaver extends IntentService
{
	private static final String EXTRA_FILENAME = "kpop.sampleapp.extra.FILENAME";
	private static final String EXTRA_AUDIO_CACHE = "kpop.sampleapp.extra.AUDIO_CACHE";

	public AudioCacheSaver()
	{
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		String filename = intent.getStringExtra(EXTRA_FILENAME);
		// The map arrives as a parcel copy without a listener; changes to it do not reach the
		// sender's map.
		AudioCacheMap map = intent.getParcelableExtra(EXTRA_AUDIO_CACHE);
		String action = "kpop.sampleapp.AudioCacheSaver.broadcast.SAVED";
		try
		{
			// The file's previous content is replaced; a failure partway leaves a partial file
			// that readFrom later rejects.
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(openFileOutput(filename, MODE_PRIVATE)));
			try
			{
				map.writeTo(out);
			}
			finally
			{
				// Closing flushes the buffer, so a write error there also leads to ERROR.
				out.close();
			}
		}
		catch (IOException | IllegalArgumentException e)
		{
			// IllegalArgumentException: a file name with a path separator.
			e.printStackTrace();
			action = "kpop.sampleapp.AudioCacheSaver.broadcast.ERROR";
		}
		Intent result = new Intent(action);
		result.addCategory(Intent.CATEGORY_DEFAULT);
		// The file name lets the receiver match the result to the save in progress.
		result.putExtra(EXTRA_FILENAME, filename);
		sendBroadcast(result);
	}
}
