package kpop.dutacristian;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * Action bar helpers shared by the screens: theme, title, background and the default options menu.
 */
public final class ActionBarHelper {
	/**
	 * @return the activity's theme resource id, or the application's theme when the activity has none
	 */
	public static int getThemeId(Activity activity) {
		// getActivityInfo throws NameNotFoundException when the component is not in the manifest;
		// only then is the application's theme used directly.
		try {
			return activity.getPackageManager()
					.getActivityInfo(activity.getComponentName(), 0).getThemeResource();
		} catch (PackageManager.NameNotFoundException e) {
			return activity.getApplicationInfo().theme;
		}
	}

	/**
	 * @return the activity's title, or the application's label when the activity has none
	 */
	public static String getTitle(Activity activity, int themeId) {
		CharSequence title = activity.getTitle();
		// An empty title counts as none, so the application label is shown instead of a blank bar.
		if (title == null || title.length() == 0)
			title = activity.getApplicationInfo().loadLabel(activity.getPackageManager());
		return title.toString();
	}

	/**
	 * Sets the drawable resId as the bar's background. 0 leaves the background as it is.
	 */
	public static void setBackground(ActionBar bar, int resId) {
		// A resource id of 0 never names a drawable, so it serves as "keep the theme's
		// background".
		if (resId != 0)
			bar.setBackgroundDrawable(bar.getThemedContext().getResources().getDrawable(resId));
	}

	/**
	 * Handles the default options menu: About shows dialog 0.
	 * @return true when the item was handled
	 */
	public static boolean handleOptionsItem(Activity activity, MenuItem item) {
		// Other items return false so that the activity's own or the default handling still runs.
		if (item.getItemId() == R.id.about) {
			activity.showDialog(0);
			return true;
		}
		return false;
	}
}
