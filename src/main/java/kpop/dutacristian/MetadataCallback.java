/*
 * Receives the result of a background metadata load and shows it in the track info dialog. It
 * removes the getting-info dialog, cancels pending tasks, fills the player's track info fields
 * from the item and the tags, refreshes the dialog and shows it.
 */
package kpop.dutacristian;

final class MetadataCallback
  implements MetadataLoadListener
{
  final Audio95940 audio;
  final AudioItem item;

  MetadataCallback(Audio95940 audio, AudioItem item)
  {
    this.audio = audio;
    this.item = item;
  }

  @Override
  public final void onMetadataLoaded(TrackMetadata metadata)
  {
    this.audio.removeDialog(Audio95940.DIALOG_GETTING_TRACK_INFO);
    this.audio.cancelPendingTasks();
    // Title and description always come from the item, not from the file tags.
    this.audio.trackInfoTitle = this.item.getTitle();
    // A null result blanks artist, album and year, so values from an earlier track are not left
    // behind.
    if (metadata != null)
    {
      this.audio.trackInfoArtist = metadata.getArtist();
      this.audio.trackInfoAlbum = metadata.getAlbum();
      this.audio.trackInfoYear = metadata.getYear();
    }
    else
    {
      this.audio.trackInfoArtist = "";
      this.audio.trackInfoAlbum = "";
      this.audio.trackInfoYear = "";
    }
    // On this path the Shoutcast field is always blanked.
    this.audio.trackInfoShoutcast = "";
    this.audio.trackInfoDescription = this.item.getDescription();
    // The fields are set and the dialog is refreshed before showDialog, so the dialog opens with
    // this track's values.
    this.audio.updateTrackInfoDialog();
    this.audio.showingTrackInfo = true;
    this.audio.clearTrackInfoCancelListener();
    this.audio.showDialog(Audio95940.DIALOG_TRACK_INFO);
  }
}
