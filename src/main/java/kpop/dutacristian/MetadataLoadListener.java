package kpop.dutacristian;

/**
 * Receives the tag metadata of a file on the UI thread.
 */
interface MetadataLoadListener
{
	/**
	 * From HttpMetadataTask, a failure gives TrackMetadata.empty(), never null.
	 */
	void onMetadataLoaded(TrackMetadata metadata);
}
