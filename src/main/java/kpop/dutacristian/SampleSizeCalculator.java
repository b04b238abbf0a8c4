package kpop.dutacristian;

import android.graphics.BitmapFactory;

/**
 * Picks the largest power-of-two sample size that keeps a decoded image at least as large as
 * the requested size.
 */
public final class SampleSizeCalculator {

	private SampleSizeCalculator() {
	}

	public static int calculate(final BitmapFactory.Options options, final int reqWidth,
			final int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			// Example: 4000x3000 for 1000x750 gives halves 2000x1500, then 2 and 4 pass, 8 fails:
			// 4, decoding to 1000x750. Images no larger than requested get 1.
			while ((halfHeight / inSampleSize) >= reqHeight
					&& (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}
}
