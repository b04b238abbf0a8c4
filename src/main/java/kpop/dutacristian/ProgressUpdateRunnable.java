package kpop.dutacristian;

/**
 * Refreshes the seek bar and time label. It posts itself again every 1000 ms while playing.
 */
final class ProgressUpdateRunnable
  implements Runnable
{
  final Audio95940 audio;

  ProgressUpdateRunnable(Audio95940 paramAudio95940)
  {
    this.audio = paramAudio95940;
  }

  @Override
  public final void run()
  {
    if (this.audio.audioService != null)
    {
      if (this.audio.seekBar != null)
      {
        int i = this.audio.audioService.getPosition();
        // A position of -1 still goes to the seek bar, but the label shows "0:00".
        if (i != -1)
        {
          this.audio.seekBar.setProgress(i);
          this.audio.setCurrentTime(Audio95940.formatTime(i));
        }
        else
        {
          this.audio.seekBar.setProgress(i);
          this.audio.setCurrentTime("0:00");
        }
        // The loop stops once playback stops. Something else must post it again to restart it.
        if (this.audio.audioService.isPlaying())
          this.audio.seekBar.postDelayed(this.audio.progressRunnable, 1000L);
      }
      else
      {
        Audio95940 localAudio95940 = this.audio;
        Audio95940.getStateDescription();
      }
    }
  }
}
