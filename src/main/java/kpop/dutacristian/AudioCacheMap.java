/*
 * Keeps, for each remote uri, the local path, download status, priority and downloaded flag, in
 * insertion order. Setters create an entry on first use, while getters never do and give neutral
 * values for unknown uris: an empty path, NONE, or CacheItem.empty(). Status changes go through
 * changeStatus, which tells the listener only when the status really differs. The items can be
 * written to a DataOutputStream for the saver and read back, or written to and read from a Parcel
 * for intents, both in the order uri, path, status name, priority, downloaded.
 */
package kpop.dutacristian;

import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The audio cache as a map from remote uri to CacheItem. Each status change is told to the
 * listener. Parcelable, so the cache services can hand it over in intents.
 */
public final class AudioCacheMap
	implements AudioCacheStore, Parcelable
{
	static final AudioCacheMap EMPTY = new AudioCacheMap();

	/**
	 * Fields are read back in the order writeToParcel wrote them; the new map has no listener, so
	 * filling it notifies no one.
	 */
	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>()
	{
		@Override
		public AudioCacheMap createFromParcel(Parcel in)
		{
			AudioCacheMap map = new AudioCacheMap();
			int count = in.readInt();
			for (int i = 0; i < count; i++)
			{
				CacheItem item = map.item(in.readString());
				item.path = in.readString();
				item.status = DownloadStatus.valueOf(in.readString());
				item.priority = in.readInt();
				item.downloaded = in.readInt() != 0;
			}
			return map;
		}

		@Override
		public AudioCacheMap[] newArray(int size)
		{
			return new AudioCacheMap[size];
		}
	};

	/**
	 * A LinkedHashMap keeps insertion order, so saved and parceled maps come back in the same
	 * order.
	 */
	private final Map<String, CacheItem> items = new LinkedHashMap<String, CacheItem>();
	private CacheListener listener;

	public AudioCacheMap()
	{
	}

	@Override
	public String getCacheDirectory()
	{
		return new File(Environment.getExternalStorageDirectory(), "Android/data/kpop.dutacristian/cache/audio").getPath();
	}

	/**
	 * The same uri always gives the same path, so a cached copy can be found without the map.
	 */
	@Override
	public String generateFilePath(String fromUri)
	{
		String name = Uri.parse(fromUri).getLastPathSegment();
		return getCacheDirectory() + "/" + Integer.toHexString(fromUri.hashCode()) + "_" + (name != null ? name : "");
	}

	@Override
	public String getFilePath(String fromUri)
	{
		CacheItem item = items.get(fromUri);
		return item != null ? item.path : "";
	}

	@Override
	public String getDisplayName(String fromUri)
	{
		String path = getFilePath(fromUri);
		// Unknown uris give an empty name instead of a File built from an empty path.
		return path.length() > 0 ? new File(path).getName() : "";
	}

	@Override
	public boolean isCached(String fromUri)
	{
		CacheItem item = items.get(fromUri);
		// A known item counts as cached only after setDownloaded(true), whatever its status.
		return item != null && item.downloaded;
	}

	@Override
	public DownloadStatus getStatus(String fromUri)
	{
		CacheItem item = items.get(fromUri);
		return item != null ? item.status : DownloadStatus.NONE;
	}

	@Override
	public CacheItem getItem(String fromUri)
	{
		CacheItem item = items.get(fromUri);
		return item != null ? item : CacheItem.empty();
	}

	@Override
	public void setPriority(String fromUri, int priority)
	{
		item(fromUri).priority = priority;
	}

	@Override
	public void setFilePath(String fromUri, String toPath)
	{
		item(fromUri).path = toPath;
	}

	@Override
	public void setPriorityAndStatus(String fromUri, int priority, DownloadStatus status)
	{
		item(fromUri).priority = priority;
		// The priority is stored before the status, so a notified listener already sees the new
		// priority.
		changeStatus(fromUri, status);
	}

	@Override
	public void setStatus(String fromUri, DownloadStatus status)
	{
		changeStatus(fromUri, status);
	}

	@Override
	public void setDownloaded(String fromUri, boolean downloaded)
	{
		item(fromUri).downloaded = downloaded;
	}

	@Override
	public boolean hasItem(String fromUri)
	{
		return items.containsKey(fromUri);
	}

	@Override
	public void setListener(CacheListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Writes the items for AudioCacheSaver; readFrom reads them back.
	 */
	void writeTo(DataOutputStream out) throws IOException
	{
		out.writeInt(items.size());
		for (CacheItem item : items.values())
		{
			out.writeUTF(item.uri);
			out.writeUTF(item.path);
			out.writeUTF(item.status.name());
			out.writeInt(item.priority);
			out.writeBoolean(item.downloaded);
		}
	}

	/**
	 * Reads what writeTo wrote; anything else (short, long or unknown status) is an IOException.
	 */
	static AudioCacheMap readFrom(DataInputStream in) throws IOException
	{
		AudioCacheMap map = new AudioCacheMap();
		int count = in.readInt();
		// writeTo never writes a negative count; a count larger than the items present ends in an
		// EOFException when the stream runs short.
		if (count < 0)
			throw new IOException("Bad item count");
		for (int i = 0; i < count; i++)
		{
			CacheItem item = map.item(in.readUTF());
			item.path = in.readUTF();
			try
			{
				item.status = DownloadStatus.valueOf(in.readUTF());
			}
			catch (IllegalArgumentException e)
			{
				throw new IOException("Bad status");
			}
			item.priority = in.readInt();
			item.downloaded = in.readBoolean();
		}
		// One more read must reach the end of the stream, so a file with extra bytes is rejected
		// rather than accepted as a partial read.
		if (in.read() != -1)
			throw new IOException("Trailing data");
		return map;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeInt(items.size());
		for (CacheItem item : items.values())
		{
			out.writeString(item.uri);
			out.writeString(item.path);
			out.writeString(item.status.name());
			out.writeInt(item.priority);
			out.writeInt(item.downloaded ? 1 : 0);
		}
	}

	/**
	 * Creates and stores the item on first use, so each uri has at most one item.
	 */
	private CacheItem item(String fromUri)
	{
		CacheItem item = items.get(fromUri);
		if (item == null)
		{
			item = new CacheItem(fromUri);
			items.put(fromUri, item);
		}
		return item;
	}

	private void changeStatus(String fromUri, DownloadStatus status)
	{
		CacheItem item = item(fromUri);
		// Setting the same status again changes nothing and notifies no one.
		if (item.status != status)
		{
			item.status = status;
			if (listener != null)
				listener.onStatusChanged(fromUri, status);
		}
	}
}
