package kpop.dutacristian;

import android.content.Context;

/**
 * Resolves the drawables named after a style.
 */
public final class ThemeStyler {
	/**
	 * @return the id of the drawable called name, or 0 when there is none (as for "none")
	 */
	public int getBackgroundResId(Context context, String name) {
		// Looked up by name at run time, so a missing or renamed drawable yields 0, not a build
		// error.
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
