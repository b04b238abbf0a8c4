/*
 * Setters can be called in any order and any number of times; the last value wins. A field never
 * set stays null until build() passes it to the TrackMetadata constructor, which turns it into "".
 * Each build() makes a new TrackMetadata, so one builder can build again.
 */
package kpop.dutacristian;

/**
 * Collects tag values for a TrackMetadata; each setter returns the builder.
 */
final class TrackMetadataBuilder
{
	private String title;
	private String artist;
	private String album;
	private String year;
	private String duration;
	private String genre;

	TrackMetadataBuilder title(String value)
	{
		title = value;
		return this;
	}

	TrackMetadataBuilder artist(String value)
	{
		artist = value;
		return this;
	}

	TrackMetadataBuilder album(String value)
	{
		album = value;
		return this;
	}

	TrackMetadataBuilder year(String value)
	{
		year = value;
		return this;
	}

	TrackMetadataBuilder duration(String value)
	{
		duration = value;
		return this;
	}

	TrackMetadataBuilder genre(String value)
	{
		genre = value;
		return this;
	}

	TrackMetadata build()
	{
		return new TrackMetadata(title, artist, album, year, duration, genre);
	}
}
