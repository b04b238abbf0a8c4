package kpop.dutacristian;

import android.view.View;

/**
 * Finds a view under a root view.
 */
public final class ViewLookup {
	/**
	 * @return the view with the id under root, or null when there is none or root is null
	 */
	public static View find(View root, int id) {
		// A null root returns null, so callers need no check of their own.
		return root == null ? null : root.findViewById(id);
	}
}
