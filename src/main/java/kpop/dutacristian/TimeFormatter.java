package kpop.dutacristian;

/**
 * Formats a time in milliseconds as "m:ss", or "h:mm:ss" from one hour on.
 */
public final class TimeFormatter {

	private TimeFormatter() {
	}

	public static String format(final int millis) {
		// Truncates: 999 ms is 0:00. Example: 3725000 ms is 1:02:05, 65000 ms is 1:05.
		final int totalSeconds = millis / 1000;
		final int hours = totalSeconds / 3600;
		final int minutes = (totalSeconds % 3600) / 60;
		final int seconds = totalSeconds % 60;
		if (hours > 0) {
			return hours + ":" + twoDigits(minutes) + ":" + twoDigits(seconds);
		}
		return minutes + ":" + twoDigits(seconds);
	}

	private static String twoDigits(final int value) {
		return value < 10 ? "0" + value : String.valueOf(value);
	}
}
