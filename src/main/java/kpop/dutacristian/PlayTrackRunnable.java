package kpop.dutacristian;

/**
 * Shows a playlist track and its info dialog, then fetches more details for it.
 */
final class PlayTrackRunnable
  implements Runnable
{
  final Audio95940 audioPlayer;
  final AudioItem item;
  final StreamMetadata metadata;

  PlayTrackRunnable(Audio95940 audio, AudioItem item, StreamMetadata metadata)
  {
    this.audioPlayer = audio;
    this.item = item;
    this.metadata = metadata;
  }

  @Override
  public final void run()
  {
    // The getting-info dialog is closed before the track info dialog opens, so both are never on
    // screen together.
    this.audioPlayer.removeDialog(Audio95940.DIALOG_GETTING_TRACK_INFO);
    this.audioPlayer.setStreamTrackInfo(this.item, this.metadata);
    this.audioPlayer.updateTrackInfoDialog();
    this.audioPlayer.showingTrackInfo = true;
    this.audioPlayer.showDialog(Audio95940.DIALOG_TRACK_INFO);
    // Details are fetched after the dialog is shown, so the user sees it first.
    this.audioPlayer.fetchTrackDetails(this.item.getUri());
  }
}
