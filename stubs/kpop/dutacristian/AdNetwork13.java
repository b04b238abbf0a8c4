// Stand-in for an ad network SDK's adapter (slot 13 of AdFallbackManager).
// Ad services are not rebuilt: this stand-in is never ready and shows nothing.
package kpop.dutacristian;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class AdNetwork13 extends FallbackNetwork
{
	@Override
	protected final boolean isReady()
	{
		return false;
	}

	@Override
	protected final boolean showIn(Activity activity, View view)
	{
		return false;
	}

	@Override
	public final boolean show(Activity activity, ViewGroup container, AdDisplayCallback callback)
	{
		return false;
	}

	@Override
	protected final int getViewId()
	{
		return 0;
	}
}
