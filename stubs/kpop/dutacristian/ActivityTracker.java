// Stand-in for the analytics tracker: analytics are not rebuilt; it only keeps the class names of
// the screens registered with it.
package kpop.dutacristian;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public final class ActivityTracker
{
	private static final List<String> trackedScreens = new ArrayList<String>();

	public static void register(Activity activity)
	{
		String name = activity.getClass().getName();
		if (!trackedScreens.contains(name))
			trackedScreens.add(name);
	}
}
