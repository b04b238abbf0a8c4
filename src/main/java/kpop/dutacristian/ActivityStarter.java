/*
 * Starts an activity from an intent by first preparing the lifecycle helper, then running a start
 * action for that activity.
 */
package kpop.dutacristian;

import android.app.Activity;
import android.content.Intent;

public final class ActivityStarter
{
  public static void startActivityWithIntent(Activity activity, Intent intent)
  {
    ActivityLifecycleHelper.prepare();
    ActivityLifecycleHelper.execute(activity, new StartActivityAction(activity, intent));
  }
}
