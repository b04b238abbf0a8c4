/*
 * Holds six tag strings, with null turned into "" in the constructor so the getters never return
 * null. empty() hands out one shared instance whose fields are all "".
 */
package kpop.dutacristian;

/**
 * Tag metadata of a file. Missing values are "" rather than null.
 */
final class TrackMetadata
{
	/**
	 * Built from six nulls, so all six fields are "".
	 */
	private static final TrackMetadata EMPTY = new TrackMetadata(null, null, null, null, null, null);

	private final String title;
	private final String artist;
	private final String album;
	private final String year;
	private final String duration;
	private final String genre;

	TrackMetadata(String title, String artist, String album, String year, String duration, String genre)
	{
		this.title = orEmpty(title);
		this.artist = orEmpty(artist);
		this.album = orEmpty(album);
		this.year = orEmpty(year);
		this.duration = orEmpty(duration);
		this.genre = orEmpty(genre);
	}

	static TrackMetadata empty()
	{
		return EMPTY;
	}

	String getArtist()
	{
		return artist;
	}

	String getAlbum()
	{
		return album;
	}

	String getYear()
	{
		return year;
	}

	private static String orEmpty(String value)
	{
		return value != null ? value : "";
	}
}
