package kpop.dutacristian;

/**
 * Toggles the time label between visible (0) and invisible (4) on each run.
 */
final class BlinkRunnable
  implements Runnable
{
  final Audio95940 audio;

  BlinkRunnable(Audio95940 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void run()
  {
    if (this.audio.currentTimeView != null)
    {
      if (this.audio.blinkVisible)
        this.audio.currentTimeView.setVisibility(0);
      else
        this.audio.currentTimeView.setVisibility(4);
      // Flips the flag, so the next run uses the opposite visibility.
      this.audio.blinkVisible = !this.audio.blinkVisible;
    }
  }
}
