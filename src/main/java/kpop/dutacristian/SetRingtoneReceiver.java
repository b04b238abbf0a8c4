/*
 * Listens for the ringtone service's set and error broadcasts for Audio95940, which registers it
 * in onStart and unregisters it in onStop.
 */
package kpop.dutacristian;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SetRingtoneReceiver extends BroadcastReceiver {

	final Audio95940 audio;

	public SetRingtoneReceiver(final Audio95940 audio) {
		this.audio = audio;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();

		if ("kpop.dutacristian.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("kpop.dutacristian.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
