package kpop.dutacristian;

/**
 * Fills the track info dialog from loaded metadata. Null metadata gives empty fields.
 */
final class MetadataCallback
  implements MetadataLoadListener
{
  final Audio95940 audio;
  final AudioItem item;

  MetadataCallback(Audio95940 paramAudio95940, AudioItem paramAudioItem)
  {
    this.audio = paramAudio95940;
    this.item = paramAudioItem;
  }

  @Override
  public final void onMetadataLoaded(TrackMetadata paramMetadata)
  {
    this.audio.removeDialog(3);
    this.audio.cancelPendingTasks();
    // Title and description always come from the item, not from the file tags.
    this.audio.trackInfoTitle = this.item.getTitle();
    if (paramMetadata != null)
    {
      this.audio.trackInfoArtist = paramMetadata.getArtist();
      this.audio.trackInfoAlbum = paramMetadata.getAlbum();
      this.audio.trackInfoYear = paramMetadata.getYear();
    }
    else
    {
      this.audio.trackInfoArtist = "";
      this.audio.trackInfoAlbum = "";
      this.audio.trackInfoYear = "";
    }
    this.audio.trackInfoShoutcast = "";
    this.audio.trackInfoDescription = this.item.getDescription();
    this.audio.updateTrackInfoDialog();
    this.audio.showingTrackInfo = true;
    this.audio.clearTrackInfoCancelListener();
    // The cancel listener is cleared before showing, so cancelling this dialog no longer cancels a
    // task.
    this.audio.showDialog(2);
  }
}
