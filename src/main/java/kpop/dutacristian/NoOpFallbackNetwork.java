/*
 * Fallback network that never becomes ready and never shows anything. isReady, showIn and show all
 * return false, and its view id is 0.
 */
package kpop.dutacristian;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class NoOpFallbackNetwork extends FallbackNetwork
{
  @Override
  protected final boolean isReady()
  {
    return false;
  }

  @Override
  protected final boolean showIn(Activity activity, View view)
  {
    return false;
  }

  @Override
  public final boolean show(Activity activity, ViewGroup container, AdDisplayCallback callback)
  {
    return false;
  }

  @Override
  protected final int getViewId()
  {
    return 0;
  }
}
