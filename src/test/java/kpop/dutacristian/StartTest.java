/*
 * Smoke tests for the two screens: after the Host handles the service starts made during setup,
 * the player lists five tracks in a fixed order, and the web screen loads its bundled index page
 * into its WebView.
 */
package kpop.dutacristian;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void playerListsBundledTracksAndTheExpandedPlaylistEntry() {
		final Host host = new Host();
		final Audio95940 audio = Robolectric.buildActivity(Audio95940.class).setup().get();
		// Without this run the screen has no playlist yet, like the screens set up without one in
		// the other tests.
		host.run();
		final ListAdapter adapter = audio.getListAdapter();
		final List<String> titles = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			titles.add(((AudioItem) adapter.getItem(i)).getTitle());
		}
		assertEquals(Arrays.asList("Placeholder Tone One", "Placeholder Tone Two", "Placeholder Tone Three",
				"Remote Sample", "Live Radio"), titles);
	}

	@Test
	public void webScreenLoadsTheBundledPage() {
		final Html35543 html = Robolectric.buildActivity(Html35543.class).setup().get();
		// The shadow WebView records the last url passed to it.
		assertEquals("file:///android_asset/Html35543/index.html", shadowOf(html.webView).getLastLoadedUrl());
	}
}
