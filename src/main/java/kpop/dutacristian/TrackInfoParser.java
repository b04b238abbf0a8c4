package kpop.dutacristian;

/**
 * Reads the song from an ICY metadata block: the first StreamTitle='Artist - Title'; entry.
 */
final class TrackInfoParser
{
	private static final String STREAM_TITLE = "StreamTitle='";

	/**
	 * The artist and title are split at the first " - "; without one the whole value is the
	 * title. A non-empty genre becomes the only tag.
	 */
	TrackInfo parse(String metadataBlock, String genre)
	{
		// The genre is added first, so it survives a null or title-less block.
		TrackInfo info = new TrackInfo(this);
		if (genre != null && genre.length() > 0)
			info.tags.add(genre);
		if (metadataBlock == null)
			return info;
		int start = metadataBlock.indexOf(STREAM_TITLE);
		if (start < 0)
			return info;
		start += STREAM_TITLE.length();
		// Without a closing "';" the rest of the block is the value. Example: "StreamTitle='A - B
		// - C';" gives artist "A", title "B - C".
		int end = metadataBlock.indexOf("';", start);
		String value = (end < 0 ? metadataBlock.substring(start) : metadataBlock.substring(start, end)).trim();
		int separator = value.indexOf(" - ");
		if (separator < 0)
		{
			info.title = value;
		}
		else
		{
			info.artist = value.substring(0, separator).trim();
			info.title = value.substring(separator + 3).trim();
		}
		return info;
	}
}
