package kpop.dutacristian;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads an audio cache map that AudioCacheSaver wrote and broadcasts LOADED with the file name
 * and the map. A missing file loads as an empty map; a broken one broadcasts ERROR.
 */
public class AudioCacheLoader extends IntentService
{
	private static final String EXTRA_FILENAME = "kpop.sampleapp.extra.FILENAME";
	private static final String EXTRA_AUDIO_CACHE = "kpop.sampleapp.extra.AUDIO_CACHE";

	public AudioCacheLoader()
	{
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		String filename = intent.getStringExtra(EXTRA_FILENAME);
		Intent result;
		try
		{
			AudioCacheMap map;
			// A missing file loads as an empty map, so the first run is not an error.
			if (!getFileStreamPath(filename).exists())
			{
				map = new AudioCacheMap();
			}
			else
			{
				DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(filename)));
				try
				{
					// readFrom rejects trailing bytes, so the file must hold exactly one map.
					map = AudioCacheMap.readFrom(in);
				}
				finally
				{
					in.close();
				}
			}
			// LOADED and ERROR both carry the file name so that the receiver can match them to the
			// load in progress.
			result = new Intent("kpop.sampleapp.AudioCacheLoader.broadcast.LOADED");
			result.putExtra(EXTRA_AUDIO_CACHE, map);
		}
		catch (IOException | IllegalArgumentException e)
		{
			// IllegalArgumentException: a file name with a path separator.
			e.printStackTrace();
			result = new Intent("kpop.sampleapp.AudioCacheLoader.broadcast.ERROR");
		}
		// Receivers' filters must include the DEFAULT category to get this broadcast.
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.putExtra(EXTRA_FILENAME, filename);
		sendBroadcast(result);
	}
}
