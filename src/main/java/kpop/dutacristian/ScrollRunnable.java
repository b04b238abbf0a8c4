package kpop.dutacristian;

import android.widget.ScrollView;

/**
 * Restores the saved vertical scroll of the track info view.
 */
final class ScrollRunnable
  implements Runnable
{
  final Audio95940 audio;
  final ScrollView view;

  ScrollRunnable(Audio95940 paramAudio95940, ScrollView paramScrollView)
  {
    this.audio = paramAudio95940;
    this.view = paramScrollView;
  }

  @Override
  public final void run()
  {
    // The horizontal position is always reset to 0.
    this.view.scrollTo(0, this.audio.trackInfoScrollY);
  }
}
