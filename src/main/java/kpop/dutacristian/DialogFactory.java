/*
 * Builds an About alert dialog whose title is the app's label and whose message fills the
 * about_version string with the installed version name.
 */
package kpop.dutacristian;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;

/**
 * Creates dialog 0 of the screens: the About dialog with the app's name and version.
 */
public final class DialogFactory {
	public static Dialog create(Activity activity) {
		PackageManager pm = activity.getPackageManager();
		// Stays empty when the package lookup throws NameNotFoundException, so the message is
		// still formatted.
		String version = "";
		try {
			version = pm.getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException ignored) {}
		return new AlertDialog.Builder(activity)
				.setTitle(activity.getApplicationInfo().loadLabel(pm))
				.setMessage(activity.getString(R.string.about_version, version))
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
