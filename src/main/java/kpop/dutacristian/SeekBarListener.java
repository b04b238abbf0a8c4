/*
 * Only changes made by the user take effect. The label shows the dragged time, but the service
 * seeks only while a playlist is playing. Programmatic progress changes, such as the once-a-second
 * updates, are ignored.
 */
package kpop.dutacristian;

import android.widget.SeekBar;

final class SeekBarListener
  implements SeekBar.OnSeekBarChangeListener
{
  final Audio95940 audio;

  SeekBarListener(Audio95940 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    if ((!fromUser) || (this.audio.audioService == null))
      return;
    if (this.audio.isPlayingPlaylist())
      this.audio.audioService.seekTo(progress);
    this.audio.setCurrentTime(Audio95940.formatTime(progress));
  }

  @Override
  public final void onStartTrackingTouch(SeekBar seekBar)
  {
  }

  @Override
  public final void onStopTrackingTouch(SeekBar seekBar)
  {
  }
}
