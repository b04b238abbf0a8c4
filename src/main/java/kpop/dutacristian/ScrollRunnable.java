/*
 * When run after being posted, scrolls the view to the stored track info vertical offset, with x
 * always 0.
 */
package kpop.dutacristian;

import android.widget.ScrollView;

final class ScrollRunnable
  implements Runnable
{
  final Audio95940 audio;
  final ScrollView view;

  ScrollRunnable(Audio95940 audio, ScrollView view)
  {
    this.audio = audio;
    this.view = view;
  }

  @Override
  public final void run()
  {
    this.view.scrollTo(0, this.audio.trackInfoScrollY);
  }
}
