package kpop.dutacristian;

import android.widget.SeekBar;

/**
 * Seeks the player only when the user drags the seek bar.
 */
final class SeekBarListener
  implements SeekBar.OnSeekBarChangeListener
{
  final Audio95940 audio;

  SeekBarListener(Audio95940 paramAudio95940)
  {
    this.audio = paramAudio95940;
  }

  @Override
  public final void onProgressChanged(SeekBar paramSeekBar, int paramInt, boolean paramBoolean)
  {
    // Changes made by code, such as progress updates, are ignored here, which keeps them from
    // feeding back into seekTo.
    if ((!paramBoolean) || (this.audio.audioService == null))
      return;
    if (this.audio.isPlayingPlaylist())
      this.audio.audioService.seekTo(paramInt);
    // The time label follows the drag even when no playlist is playing.
    this.audio.setCurrentTime(Audio95940.formatTime(paramInt));
  }

  @Override
  public final void onStartTrackingTouch(SeekBar paramSeekBar)
  {
  }

  @Override
  public final void onStopTrackingTouch(SeekBar paramSeekBar)
  {
  }
}
