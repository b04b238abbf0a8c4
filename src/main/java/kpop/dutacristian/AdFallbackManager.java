/*
 * Keeps fifteen static ad network slots, each null until assigned, and forwards activity create,
 * start and resume events to whichever slots are filled, always in slot order 1 to 15. As a
 * FallbackListener it moves a shared static index forward each time another network is requested,
 * and sets it back to zero on reset. All fields are static, so every instance and every activity
 * shares the same networks and the same index. A network receives lifecycle events only after a
 * fallback request has created it.
 */
package kpop.dutacristian;

import android.app.Activity;
import android.view.View;

public final class AdFallbackManager implements FallbackListener
{
  /**
   * Each forwarder skips a null slot. Only network7 is assigned anywhere in this class, inside
   * getNextFallbackNetwork.
   */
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
   * Position of the last fallback attempt, shared by all instances. getNextFallbackNetwork
   * advances it and resetFallbackIndex sets it back to 0.
   */
  private static int fallbackIndex = 0;

  /**
   * Compile-time constant. While it is false, the selection loop in getNextFallbackNetwork skips
   * every index it reaches.
   */
  private static final boolean testNetworkEnabled = false;
  /**
   * Upper bound for the selection loop, set once in the static initializer.
   */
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

  static
  {
    // The lower bound is 1 with the test network and 0 without it. Math.max with 9 gives 9 in both
    // cases, so maxFallbackIndex is 9.
    int minFallbackIndex;
    if (testNetworkEnabled)
      minFallbackIndex = 1;
    else
      minFallbackIndex = 0;
    maxFallbackIndex = Math.max(minFallbackIndex, 9);
  }

  /**
   * Called with the newly created activity. Each network that exists gets onCreate in slot order.
   */
  static void onActivityCreated(Activity activity)
  {
    if (network1 != null)
      network1.onCreate(activity);
    if (network2 != null)
      network2.onCreate(activity);
    if (network3 != null)
      network3.onCreate(activity);
    if (network4 != null)
      network4.onCreate(activity);
    if (network5 != null)
      network5.onCreate(activity);
    if (network6 != null)
      network6.onCreate(activity);
    if (network7 != null)
      network7.onCreate(activity);
    if (network8 != null)
      network8.onCreate(activity);
    if (network9 != null)
      network9.onCreate(activity);
    if (network10 != null)
      network10.onCreate(activity);
    if (network11 != null)
      network11.onCreate(activity);
    if (network12 != null)
      network12.onCreate(activity);
    if (network13 != null)
      network13.onCreate(activity);
    if (network14 != null)
      network14.onCreate(activity);
    if (network15 != null)
      network15.onCreate(activity);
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
   * Forwards resume to each network that exists, in the same slot order as creation.
   */
  static void onActivityResumed(Activity activity)
  {
    if (network1 != null)
      network1.onResume(activity);
    if (network2 != null)
      network2.onResume(activity);
    if (network3 != null)
      network3.onResume(activity);
    if (network4 != null)
      network4.onResume(activity);
    if (network5 != null)
      network5.onResume(activity);
    if (network6 != null)
      network6.onResume(activity);
    if (network7 != null)
      network7.onResume(activity);
    if (network8 != null)
      network8.onResume(activity);
    if (network9 != null)
      network9.onResume(activity);
    if (network10 != null)
      network10.onResume(activity);
    if (network11 != null)
      network11.onResume(activity);
    if (network12 != null)
      network12.onResume(activity);
    if (network13 != null)
      network13.onResume(activity);
    if (network14 != null)
      network14.onResume(activity);
    if (network15 != null)
      network15.onResume(activity);
  }

  /**
   * Forwards start to each network that exists, in slot order 1 to 15.
   */
  static void onActivityStarted(Activity activity)
  {
    if (network1 != null)
      network1.onStart(activity);
    if (network2 != null)
      network2.onStart(activity);
    if (network3 != null)
      network3.onStart(activity);
    if (network4 != null)
      network4.onStart(activity);
    if (network5 != null)
      network5.onStart(activity);
    if (network6 != null)
      network6.onStart(activity);
    if (network7 != null)
      network7.onStart(activity);
    if (network8 != null)
      network8.onStart(activity);
    if (network9 != null)
      network9.onStart(activity);
    if (network10 != null)
      network10.onStart(activity);
    if (network11 != null)
      network11.onStart(activity);
    if (network12 != null)
      network12.onStart(activity);
    if (network13 != null)
      network13.onStart(activity);
    if (network14 != null)
      network14.onStart(activity);
    if (network15 != null)
      network15.onStart(activity);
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
   * Moves the shared index one step forward and looks for a network to show in the root view. With a
   * null view the index is left unchanged.
   */
  @Override
  public final void getNextFallbackNetwork(Activity activity, View root)
  {
    if (root == null)
      return;
    // The advanced index is stored before the search, so repeated calls keep moving forward even
    // when nothing is found. Example: from 0 it becomes 1. With the test network disabled, the
    // loop counts the local index from 1 to 10, passes the bound of 9 and ends with no network,
    // while fallbackIndex stays 1.
    int index = fallbackIndex + 1;
    fallbackIndex = index;
    FallbackNetwork network;
    // Only the LeadBolt slot is selectable, and only while the test network is enabled.
    while (true)
    {
      // Once past the bound the search stops with network null, so nothing is shown.
      if (index > maxFallbackIndex)
      {
        network = null;
        break;
      }
      // An index is skipped unless the test network is enabled and the index is exactly -1.
      if (!testNetworkEnabled || index != -1)
      {
        index++;
        continue;
      }
      // The selected index is written back, so the next call continues after it.
      fallbackIndex = index;
      // The network is created on its first selection and reused on later calls.
      if (network7 == null)
        network7 = new LeadBoltNetwork();
      network = network7;
      break;
    }
    if (network != null)
    {
      // Before it is shown, the network gets this manager as its listener and is flagged as a
      // fallback.
      network.listener = this;
      network.isFallback = true;
    }
    if (network != null)
    {
      // The network shows only if its own view id is found under the root view. Otherwise the call
      // does nothing.
      View view = ViewLookup.find(root, network.getViewId());
      if (view != null)
      {
        network.showIn(activity, view);
        return;
      }
    }
  }

  /**
   * Sets the shared index back to 0, so the next getNextFallbackNetwork call begins its search at
   * 1.
   */
  @Override
  public final void resetFallbackIndex()
  {
    fallbackIndex = 0;
  }
}
