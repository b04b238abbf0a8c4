package kpop.dutacristian;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Tracks the cache service binding and loads the cache file once connected.
 */
final class CacheServiceConnection
  implements ServiceConnection
{
  final Audio95940 audio;

  CacheServiceConnection(Audio95940 paramAudio95940)
  {
    this.audio = paramAudio95940;
  }

  @Override
  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    this.audio.audioCacheService = ((AudioCacheService)((ServiceBinder)paramIBinder).getService());
    this.audio.cacheConnected = true;
    // Runs only after the binding has been set, because it uses the bound service.
    this.audio.audioCacheService.loadOrQueue("Audio95940_cache.dat");
    Audio95940 localAudio95940 = this.audio;
    Audio95940.getApplicationTag();
  }

  @Override
  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    this.audio.cacheConnected = false;
    // The cache is cleared on disconnect, so nothing stale stays after the service is lost.
    this.audio.clearAudioCache();
    Audio95940 localAudio95940 = this.audio;
    Audio95940.getApplicationTag();
  }
}
