/*
 * Runs after a load that produced no tag data. Its sequence matches MetadataCallback with null
 * metadata, except that the cancel listener is cleared before the fields are filled.
 */
package kpop.dutacristian;

/**
 * Shows track info with only the item's title and description. The tag fields are blanked.
 */
final class ShowTrackRunnable
  implements Runnable
{
  final Audio95940 audio;
  final AudioItem item;

  ShowTrackRunnable(Audio95940 audio, AudioItem item)
  {
    this.audio = audio;
    this.item = item;
  }

  @Override
  public final void run()
  {
    this.audio.removeDialog(Audio95940.DIALOG_GETTING_TRACK_INFO);
    this.audio.cancelPendingTasks();
    this.audio.clearTrackInfoCancelListener();
    this.audio.trackInfoTitle = this.item.getTitle();
    this.audio.trackInfoArtist = "";
    this.audio.trackInfoAlbum = "";
    this.audio.trackInfoYear = "";
    this.audio.trackInfoShoutcast = "";
    this.audio.trackInfoDescription = this.item.getDescription();
    // The dialog is refreshed before showDialog, so it opens with this item's values.
    this.audio.updateTrackInfoDialog();
    this.audio.showingTrackInfo = true;
    this.audio.showDialog(Audio95940.DIALOG_TRACK_INFO);
  }
}
