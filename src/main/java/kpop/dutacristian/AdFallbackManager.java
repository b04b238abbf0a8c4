package kpop.dutacristian;

import android.app.Activity;
import android.view.View;

/**
 * Holds one lazily created instance per ad network and forwards activity lifecycle events to each
 * one that exists. All state is static, so every instance shares one fallback position.
 */
public final class AdFallbackManager implements FallbackListener
{
  private static AdNetwork1 network1 = null;
  private static AdNetwork2 network2 = null;
  private static AdNetwork3 network3 = null;
  private static AdNetwork4 network4 = null;
  private static AdNetwork5 network5 = null;
  private static AdNetwork6 network6 = null;
  private static LeadBoltNetwork network7 = null;
  private static AdNetwork8 network8 = null;
  private static AdNetwork9 network9 = null;
  private static AdNetwork10 network10 = null;
  private static NoOpFallbackNetwork network11 = null;
  private static AdNetwork12 network12 = null;
  private static AdNetwork13 network13 = null;
  private static AdNetwork14 network14 = null;
  private static AdNetwork15 network15 = null;
  /**
   * Position of the last fallback tried. It is advanced before each search and set back to 0 by
   * resetFallbackIndex.
   */
  private static int fallbackIndex = 0;

  private static final boolean testNetworkEnabled = false;
  private static final int maxFallbackIndex;
  private static final boolean secondaryEnabled = false;
  private static int slotC = -1;
  private static int slotD = -1;
  private static int slotE = -1;
  private static int slotF = -1;
  private static int slotG = -1;
  private static int slotH = -1;
  private static int slotI = 0;
  private static int slotJ = -1;
  private static int slotK = -1;
  private static int slotL = -1;
  private static int slotM = -1;
  private static int slotN = -1;
  private static int slotO = -1;
  private static int slotP = -1;
  private static int slotQ = -1;
  private static int slotR = -1;
  private static int slotS = -1;
  private static int slotT = -1;
  private static int slotU = -1;
  private static int slotV = -1;
  private static int slotW = -1;
  private static int slotX = -1;
  private static int slotY = -1;
  private static int slotZ = -1;
  private static int slotA2 = -1;
  private static int slotB2 = -1;
  private static int slotC2 = -1;
  private static int slotD2 = -1;
  private static int slotE2 = -1;
  private static int slotF2 = -1;
  private static boolean fallbackFlag = false;

  /**
   * With the test network flag off this is Math.max(0, 9) = 9, so the search ends after index 9.
   */
  static
  {
    int i;
    if (testNetworkEnabled)
      i = 1;
    else
      i = 0;
    maxFallbackIndex = Math.max(i, 9);
  }

  /**
   * Only networks already created get the callback. A null slot is skipped, so no network is built
   * here.
   */
  static void onActivityCreated(Activity paramActivity)
  {
    if (network1 != null)
      network1.onCreate(paramActivity);
    if (network2 != null)
      network2.onCreate(paramActivity);
    if (network3 != null)
      network3.onCreate(paramActivity);
    if (network4 != null)
      network4.onCreate(paramActivity);
    if (network5 != null)
      network5.onCreate(paramActivity);
    if (network6 != null)
      network6.onCreate(paramActivity);
    if (network7 != null)
      network7.onCreate(paramActivity);
    if (network8 != null)
      network8.onCreate(paramActivity);
    if (network9 != null)
      network9.onCreate(paramActivity);
    if (network10 != null)
      network10.onCreate(paramActivity);
    if (network11 != null)
      network11.onCreate(paramActivity);
    if (network12 != null)
      network12.onCreate(paramActivity);
    if (network13 != null)
      network13.onCreate(paramActivity);
    if (network14 != null)
      network14.onCreate(paramActivity);
    if (network15 != null)
      network15.onCreate(paramActivity);
  }

  static void onActivityDestroyed()
  {
  }

  static void onActivityPaused()
  {
    if (network1 != null);
    if (network2 != null);
    if (network3 != null);
    if (network4 != null);
    if (network5 != null);
    if (network6 != null);
    if (network7 != null);
    if (network8 != null);
    if (network9 != null);
    if (network10 != null);
    if (network11 != null);
    if (network12 != null);
    if (network13 != null);
    if (network14 != null);
    if (network15 != null);
  }

  /**
   * Forwards resume in slot order 1 to 15 to every network that has been created.
   */
  static void onActivityResumed(Activity paramActivity)
  {
    if (network1 != null)
      network1.onResume(paramActivity);
    if (network2 != null)
      network2.onResume(paramActivity);
    if (network3 != null)
      network3.onResume(paramActivity);
    if (network4 != null)
      network4.onResume(paramActivity);
    if (network5 != null)
      network5.onResume(paramActivity);
    if (network6 != null)
      network6.onResume(paramActivity);
    if (network7 != null)
      network7.onResume(paramActivity);
    if (network8 != null)
      network8.onResume(paramActivity);
    if (network9 != null)
      network9.onResume(paramActivity);
    if (network10 != null)
      network10.onResume(paramActivity);
    if (network11 != null)
      network11.onResume(paramActivity);
    if (network12 != null)
      network12.onResume(paramActivity);
    if (network13 != null)
      network13.onResume(paramActivity);
    if (network14 != null)
      network14.onResume(paramActivity);
    if (network15 != null)
      network15.onResume(paramActivity);
  }

  /**
   * Forwards start in the same slot order as create and resume.
   */
  static void onActivityStarted(Activity paramActivity)
  {
    if (network1 != null)
      network1.onStart(paramActivity);
    if (network2 != null)
      network2.onStart(paramActivity);
    if (network3 != null)
      network3.onStart(paramActivity);
    if (network4 != null)
      network4.onStart(paramActivity);
    if (network5 != null)
      network5.onStart(paramActivity);
    if (network6 != null)
      network6.onStart(paramActivity);
    if (network7 != null)
      network7.onStart(paramActivity);
    if (network8 != null)
      network8.onStart(paramActivity);
    if (network9 != null)
      network9.onStart(paramActivity);
    if (network10 != null)
      network10.onStart(paramActivity);
    if (network11 != null)
      network11.onStart(paramActivity);
    if (network12 != null)
      network12.onStart(paramActivity);
    if (network13 != null)
      network13.onStart(paramActivity);
    if (network14 != null)
      network14.onStart(paramActivity);
    if (network15 != null)
      network15.onStart(paramActivity);
  }

  static void onActivityStopped()
  {
    if (network1 != null);
    if (network2 != null);
    if (network3 != null);
    if (network4 != null);
    if (network5 != null);
    if (network6 != null);
    if (network7 != null);
    if (network8 != null);
    if (network9 != null);
    if (network10 != null);
    if (network11 != null);
    if (network12 != null);
    if (network13 != null);
    if (network14 != null);
    if (network15 != null);
  }

  /**
   * Moves the shared index one step forward and looks for a network to show in paramView. With a
   * null view the index is left unchanged.
   */
  @Override
  public final void getNextFallbackNetwork(Activity paramActivity, View paramView)
  {
    if (paramView == null)
      return;
    String str = "getNextFallbackNetwork - mCurrentFallbackIndex is: " + fallbackIndex;
    String str1 = "getNextFallbackNetwork starting from: " + (fallbackIndex + 1);
    // The index is stored before the search, so a search that finds nothing still uses up this
    // position until a reset.
    int j = fallbackIndex + 1;
    fallbackIndex = j;
    FallbackNetwork localNetwork;
    // Only the LeadBolt slot is selectable, and only while the test network is enabled.
    while (true)
    {
      // Past the cap no network is chosen and nothing is shown. Further calls keep failing until
      // resetFallbackIndex runs.
      if (j > maxFallbackIndex)
      {
        localNetwork = null;
        break;
      }
      if (!testNetworkEnabled || j != -1)
      {
        j++;
        continue;
      }
      fallbackIndex = j;
      // The LeadBolt instance is created once and reused by later searches and lifecycle
      // forwarding.
      if (network7 == null)
        network7 = new LeadBoltNetwork();
      localNetwork = network7;
      String str2 = "chose LeadBolt, index: " + j;
      break;
    }
    if (localNetwork != null)
    {
      // The manager registers itself so the chosen network can call back for the next fallback or
      // a reset.
      localNetwork.listener = this;
      localNetwork.isFallback = true;
    }
    if (localNetwork != null)
    {
      // The network shows only if its own view id is found under paramView. Otherwise the call
      // does nothing.
      View localView = ViewLookup.find(paramView, localNetwork.getViewId());
      if (localView != null)
      {
        localNetwork.showIn(paramActivity, localView);
        return;
      }
    }
  }

  /**
   * Sets the index back to 0, so the next search starts again from index 1.
   */
  @Override
  public final void resetFallbackIndex()
  {
    String str = "resetting mCurrentFallbackIndex from " + fallbackIndex + " to 0";
    fallbackIndex = 0;
  }
}
