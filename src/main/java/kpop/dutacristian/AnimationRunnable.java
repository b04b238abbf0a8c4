package kpop.dutacristian;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

/**
 * Starts an animation later without keeping the view alive.
 */
final class AnimationRunnable
  implements Runnable
{
  /**
   * A weak reference lets the view be collected while this runnable is still queued.
   */
  private final WeakReference viewRef;
  private final Animation animation;

  public AnimationRunnable(View paramView, Animation paramAnimation)
  {
    this.viewRef = new WeakReference(paramView);
    this.animation = paramAnimation;
  }

  @Override
  public final void run()
  {
    View view = (View)this.viewRef.get();
    Animation localAnimation = this.animation;
    // 8 is View.GONE. A collected, missing or gone view gets no animation.
    if ((view == null) || (localAnimation == null) || (view.getVisibility() == 8))
      return;
    view.startAnimation(localAnimation);
  }
}
