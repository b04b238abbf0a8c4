package kpop.dutacristian;

/**
 * Receives stream load results for one item.
 */
final class PlaybackErrorListener
  implements StreamLoadListener
{
  final Audio95940 audio;
  final AudioItem item;

  PlaybackErrorListener(Audio95940 paramAudio95940, AudioItem paramAudioItem)
  {
    this.audio = paramAudio95940;
    this.item = paramAudioItem;
  }

  @Override
  public final void onError(String paramString, int paramInt)
  {
    String str = "onError: " + paramInt + " for: " + paramString;
    switch (paramInt)
    {
    // Codes -3 and -1 keep the failing text in lastBadHtml. Other codes are only formatted.
    case -3:
    case -1:
      this.audio.lastBadHtml = paramString;
      break;
    default:
      break;
    }
  }

  @Override
  public final void onSuccess(StreamMetadata paramStreamMetadata)
  {
    this.audio.fetchTrackInfo(this.item, paramStreamMetadata);
  }
}
