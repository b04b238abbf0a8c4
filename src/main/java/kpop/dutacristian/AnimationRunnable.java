/*
 * Starts a stored animation on a view when it runs later. It holds the view only through a weak
 * reference, so a pending post does not keep the view from being collected.
 */
package kpop.dutacristian;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationRunnable
  implements Runnable
{
  private final WeakReference<View> viewRef;
  private final Animation animation;

  public AnimationRunnable(View view, Animation animation)
  {
    this.viewRef = new WeakReference<View>(view);
    this.animation = animation;
  }

  @Override
  public final void run()
  {
    View view = this.viewRef.get();
    // A collected, missing or gone view gets no animation.
    if ((view == null) || (this.animation == null) || (view.getVisibility() == View.GONE))
      return;
    view.startAnimation(this.animation);
  }
}
