/*
 * Connects the player activity to its audio cache service. On connect it takes the service from
 * the binder, marks the cache as connected and asks the service to load or queue the cache file.
 * On disconnect it marks the cache as disconnected and clears the service reference.
 */
package kpop.dutacristian;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection
  implements ServiceConnection
{
  final Audio95940 audio;

  CacheServiceConnection(Audio95940 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    // The binder must be a ServiceBinder wrapping an AudioCacheService; otherwise the casts throw
    // ClassCastException.
    this.audio.audioCacheService = ((AudioCacheService)((ServiceBinder)binder).getService());
    this.audio.cacheConnected = true;
    this.audio.audioCacheService.loadOrQueue("Audio95940_cache.dat");
    Audio95940.getApplicationTag();
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    this.audio.cacheConnected = false;
    // The service reference is cleared on disconnect, so nothing stale stays after the service is
    // lost.
    this.audio.clearAudioCacheService();
    Audio95940.getApplicationTag();
  }
}
