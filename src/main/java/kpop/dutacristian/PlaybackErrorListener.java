package kpop.dutacristian;

/**
 * Receives stream load results for one item.
 */
final class PlaybackErrorListener
  implements StreamLoadListener
{
  final Audio95940 audio;
  final AudioItem item;

  PlaybackErrorListener(Audio95940 audio, AudioItem item)
  {
    this.audio = audio;
    this.item = item;
  }

  @Override
  public final void onError(String uri, int code)
  {
    switch (code)
    {
    // A server that is not a stream or cannot be reached keeps the failing address in
    // lastBadUri. Other codes are ignored.
    case StreamMetadataTask.ERROR_FORMAT:
    case StreamMetadataTask.ERROR_CONNECT:
      this.audio.lastBadUri = uri;
      break;
    default:
      break;
    }
  }

  @Override
  public final void onSuccess(StreamMetadata metadata)
  {
    this.audio.fetchTrackInfo(this.item, metadata);
  }
}
