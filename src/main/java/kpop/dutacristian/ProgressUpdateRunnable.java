/*
 * Refreshes the seek bar and the time label from the service's position. While playing, it reposts
 * itself every 1000 ms, so the loop ends on the first run after playback stops.
 */
package kpop.dutacristian;

final class ProgressUpdateRunnable
  implements Runnable
{
  final Audio95940 audio;

  ProgressUpdateRunnable(Audio95940 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void run()
  {
    if (this.audio.audioService != null)
    {
      if (this.audio.seekBar != null)
      {
        int position = this.audio.audioService.getPosition();
        if (position != -1)
        {
          this.audio.seekBar.setProgress(position);
          this.audio.setCurrentTime(Audio95940.formatTime(position));
        }
        else
        {
          // A position of -1 means there is no position; the label shows 0:00 instead of a
          // formatted -1.
          this.audio.seekBar.setProgress(position);
          this.audio.setCurrentTime("0:00");
        }
        if (this.audio.audioService.isPlaying())
          this.audio.seekBar.postDelayed(this.audio.progressRunnable, 1000L);
      }
      else
      {
        Audio95940.getStateDescription();
      }
    }
  }
}
