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
    // Codes -3 and -1 keep the failing address in lastBadHtml. Other codes are ignored.
    case -3:
    case -1:
      this.audio.lastBadHtml = uri;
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
