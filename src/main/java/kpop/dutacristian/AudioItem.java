package kpop.dutacristian;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One playlist entry: an asset file (a uri without scheme), a remote file or a live stream.
 */
public class AudioItem implements Parcelable {

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(final Parcel in) {
			// Must read in writeToParcel's order: title, uri, description, type name, category,
			// subcategory, label.
			final AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(),
					StreamType.valueOf(in.readString()));
			item.category = in.readString();
			item.subcategory = in.readString();
			item.label = in.readString();
			return item;
		}

		@Override
		public AudioItem[] newArray(final int size) {
			return new AudioItem[size];
		}
	};

	private final String		title;
	private final String		uri;
	private final String		description;
	private final StreamType	type;
	/**
	 * Empty until set, so getters return "" rather than null for items built in code.
	 */
	private String				category	= "";
	private String				subcategory	= "";
	private String				label		= "";

	public AudioItem(final String title, final String uri, final String description,
			final StreamType type) {
		this.title = title;
		this.uri = uri;
		this.description = description;
		this.type = type;
	}

	/**
	 * True when both are null, or both have the same uri and title.
	 */
	public static boolean isSameItem(final AudioItem a, final AudioItem b) {
		if (a == null || b == null) {
			return a == b;
		}
		// Description, type and categories are ignored: items that differ only in them count as
		// the same.
		return equal(a.uri, b.uri) && equal(a.title, b.title);
	}

	private static boolean equal(final String a, final String b) {
		return a == null ? b == null : a.equals(b);
	}

	public String getTitle() {
		return title;
	}

	public String getUri() {
		return uri;
	}

	public String getDescription() {
		return description;
	}

	public StreamType getType() {
		return type;
	}

	public String getCategory() {
		return category;
	}

	public String getSubcategory() {
		return subcategory;
	}

	public String getLabel() {
		return label;
	}

	void setCategory(final String category) {
		this.category = category;
	}

	void setSubcategory(final String subcategory) {
		this.subcategory = subcategory;
	}

	void setLabel(final String label) {
		this.label = label;
	}

	/**
	 * An asset is named by a plain file name (no scheme) under the playlist's asset folder.
	 */
	public boolean isAsset() {
		return uri != null && Uri.parse(uri).getScheme() == null;
	}

	/**
	 * A remote file that can be downloaded to the cache; live streams cannot.
	 */
	public boolean isCacheable() {
		// Only http or https items that are not streams qualify.
		return isUriShareable() && !type.isStream();
	}

	public boolean isUriShareable() {
		if (uri == null) {
			return false;
		}
		final String scheme = Uri.parse(uri).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeString(title);
		dest.writeString(uri);
		dest.writeString(description);
		dest.writeString(type.name());
		dest.writeString(category);
		dest.writeString(subcategory);
		dest.writeString(label);
	}
}
