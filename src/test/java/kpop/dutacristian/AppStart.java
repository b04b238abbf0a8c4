/*
 * Builds the player activity and then the web activity, calling host.run() after each setup and
 * before reading the screen. For the player it prints the title, every row through the adapter,
 * the track title and which controls are shown; for the web activity it prints the title and the
 * last URL loaded. save draws each window into a fixed-size bitmap and writes it as PNG.
 */
package kpop.dutacristian;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's start on this machine: launches each launcher activity in Robolectric, with Host
 * playing the rest of the host's part, prints what each screen shows and saves it as a PNG under
 * target/. Run with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws IOException {
		final Host host = new Host();
		// setup() takes the activity through create, start and resume before host.run().
		final Audio95940 audio = Robolectric.buildActivity(Audio95940.class).setup().get();
		host.run();
		System.out.println("== " + audio.getTitle());
		final ListView list = audio.getListView();
		// Each row is cast to AudioItem, so an adapter holding any other type fails here with a
		// ClassCastException.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			final AudioItem item = (AudioItem) list.getAdapter().getItem(i);
			System.out.println("  row " + i + ": " + item.getTitle() + " - " + item.getDescription());
		}
		System.out.println("  track title: " + ((TextView) audio.findViewById(R.id.track_title)).getText());
		final StringBuilder controls = new StringBuilder("  controls shown:");
		for (int id : new int[] { R.id.prev, R.id.play, R.id.pause, R.id.stop, R.id.next, R.id.seekbar,
				R.id.time_current, R.id.time_total, R.id.indicator_shuffle, R.id.indicator_repeat }) {
			// isShown is true only when the view and every ancestor are visible and attached;
			// getResourceEntryName prints the id's name.
			if (audio.findViewById(id).isShown()) {
				controls.append(' ').append(audio.getResources().getResourceEntryName(id));
			}
		}
		System.out.println(controls);
		save(audio, "Audio95940");

		final Html35543 html = Robolectric.buildActivity(Html35543.class).setup().get();
		host.run();
		System.out.println("== " + html.getTitle());
		// shadowOf exposes the last URL the activity's webView was asked to load.
		System.out.println("  web page: " + shadowOf(html.webView).getLastLoadedUrl());
		save(html, "Html35543");
	}

	private static void save(final Activity activity, final String name) throws IOException {
		final View decor = activity.getWindow().getDecorView();
		final int width = 480, height = 800;
		// The decor view is measured EXACTLY at 480 by 800 so the drawing has a known size
		// whatever the test display is.
		decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, width, height);
		final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The path is relative to the working directory; if target does not exist,
		// FileOutputStream throws and the test fails.
		final File file = new File("target", name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  screen saved: " + file.getPath());
	}
}
