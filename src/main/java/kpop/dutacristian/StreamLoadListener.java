package kpop.dutacristian;

/**
 * Receives the status of a stream server on the UI thread. After an error, onSuccess still
 * follows with StreamMetadata.empty().
 */
interface StreamLoadListener
{
	/**
	 * code is one of StreamMetadataTask's negative ERROR_ constants.
	 */
	void onError(String uri, int code);

	void onSuccess(StreamMetadata metadata);
}
