package kpop.dutacristian;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Copies an audio item (a bundled asset or a local file) to the public folder of the ringtone
 * type, registers the copy in MediaStore and makes it the default of that type. Broadcasts
 * RINGTONE_SET, or ERROR for a live stream, a missing file or any other failure.
 */
public class SetRingtoneService extends IntentService
{
	private static final String TAG = "kpop.dutacristian.SetRingtoneService";

	public SetRingtoneService()
	{
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		// Stays ERROR unless setRingtone returns, so a stream item, a null item or any exception
		// all broadcast ERROR.
		String action = TAG + ".ERROR";
		try
		{
			AudioItem item = intent.getParcelableExtra(TAG + ".AUDIO_ITEM");
			String folder = intent.getStringExtra(TAG + ".AUDIO_FOLDER");
			// An unknown type sets no IS_ flag and lands in the Ringtones folder.
			int type = intent.getIntExtra(TAG + ".RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
			if (!item.getType().isStream())
			{
				setRingtone(item, folder, type);
				action = TAG + ".RINGTONE_SET";
			}
		}
		catch (IOException | RuntimeException e)
		{
			e.printStackTrace();
		}
		Intent result = new Intent(action);
		result.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(result);
	}

	private void setRingtone(AudioItem item, String folder, int type) throws IOException
	{
		String uri = item.getUri();
		String name;
		InputStream in;
		if (item.isAsset())
		{
			// Example: folder "a", uri "b/c.mp3" opens asset "a/b/c.mp3" and names the copy
			// "c.mp3".
			name = new File(uri).getName();
			in = getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + uri : uri);
		}
		else
		{
			// A "file:" URI is reduced to its path; anything else is taken as a plain path.
			File source = new File(uri.startsWith("file:") ? Uri.parse(uri).getPath() : uri);
			name = source.getName();
			in = new FileInputStream(source);
		}

		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
		values.put(MediaStore.MediaColumns.MIME_TYPE, getMimeType(name));
		// At most one of the three flags is true, matching the type.
		values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
		values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
		values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
		Uri ringtoneUri;
		// The finally closes the source on every path, including a failed insert or copy.
		try
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
			{
				// Scoped storage: MediaStore refuses _data, so it creates the copy in the public
				// folder of the type and the copy is written through it.
				values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
				values.put(MediaStore.MediaColumns.RELATIVE_PATH, getDirectoryType(type));
				ringtoneUri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
				// On a null Uri nothing is copied; the check after the finally turns it into an
				// IOException.
				if (ringtoneUri != null)
					copy(in, getContentResolver().openOutputStream(ringtoneUri));
			}
			else
			{
				File directory = Environment.getExternalStoragePublicDirectory(getDirectoryType(type));
				// If the folder cannot be made, the FileOutputStream below throws.
				directory.mkdirs();
				File dest = new File(directory, name);
				copy(in, new FileOutputStream(dest));
				String path = dest.getAbsolutePath();
				// Before Q the row points at the written file through its path.
				values.put(MediaStore.MediaColumns.DATA, path);
				Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(path);
				// An earlier copy at the same path is replaced, since MediaStore keeps one row per file.
				getContentResolver().delete(contentUri, MediaStore.MediaColumns.DATA + "=?", new String[] { path });
				ringtoneUri = getContentResolver().insert(contentUri, values);
			}
		}
		finally
		{
			in.close();
		}
		// Reached by both paths, so a refused insert always ends in ERROR, not a default set to
		// null.
		if (ringtoneUri == null)
			throw new IOException("MediaStore refused " + name);
		RingtoneManager.setActualDefaultRingtoneUri(this, type, ringtoneUri);
	}

	/**
	 * Closes out even on failure; in stays open for the caller to close.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException
	{
		try
		{
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1)
				out.write(buffer, 0, count);
		}
		finally
		{
			out.close();
		}
	}

	private static String getDirectoryType(int type)
	{
		switch (type)
		{
		case RingtoneManager.TYPE_NOTIFICATION:
			return Environment.DIRECTORY_NOTIFICATIONS;
		case RingtoneManager.TYPE_ALARM:
			return Environment.DIRECTORY_ALARMS;
		default:
			return Environment.DIRECTORY_RINGTONES;
		}
	}

	private static String getMimeType(String name)
	{
		String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		return mimeType != null ? mimeType : "audio/*";
	}
}
