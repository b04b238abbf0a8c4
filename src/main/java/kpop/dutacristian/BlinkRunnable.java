/*
 * Each run applies the player's blinkVisible flag to the current time label and then flips the
 * flag, so repeated posts make the label blink. When there is no label, the flag stays unchanged.
 */
package kpop.dutacristian;

import android.view.View;

/**
 * Toggles the time label between visible and invisible on each run.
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
        this.audio.currentTimeView.setVisibility(View.VISIBLE);
      else
        this.audio.currentTimeView.setVisibility(View.INVISIBLE);
      this.audio.blinkVisible = !this.audio.blinkVisible;
    }
  }
}
