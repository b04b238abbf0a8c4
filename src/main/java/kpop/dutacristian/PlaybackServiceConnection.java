/*
 * When bound to the audio service, it stores the service, refreshes the seek bar and shows the
 * paused state if the service is paused. It then reconciles the activity's playlist with the
 * service's playlist. A matching non-empty service playlist replaces the local one, and a missing
 * or empty one is replaced by the local playlist. It ends by updating the player state. On
 * disconnect, only the bound flag is cleared.
 */
package kpop.dutacristian;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection
  implements ServiceConnection
{
  final Audio95940 audio;

  PlaybackServiceConnection(Audio95940 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    this.audio.audioService = ((AudioService)((ServiceBinder)binder).getService());
    this.audio.serviceBound = true;
    this.audio.updateSeekBar();
    Audio95940.getStateDescription();
    if (this.audio.audioService.getState() == PlayerState.Paused)
      this.audio.updateUIWithPausedState();
    if ((this.audio.playlist != null) && (this.audio.audioService != null))
    {
      Playlist servicePlaylist = this.audio.audioService.getPlaylist();
      if ((servicePlaylist != null) && (servicePlaylist.size() != 0))
      {
        // A non-empty service playlist that differs from the local one is left alone, and neither
        // side is changed.
        if (this.audio.playlist.isSameAs(servicePlaylist))
        {
          // Taking over the service's instance keeps the activity, the adapter and the service on
          // one shared playlist object.
          this.audio.playlist = servicePlaylist;
          this.audio.audioService.refreshPlaylist();
          this.audio.audioService.setApplicationTag(Audio95940.getApplicationTag());
          Audio95940.getApplicationTag();
          AudioListAdapter adapter = (AudioListAdapter)this.audio.getListAdapter();
          if (adapter != null)
            adapter.setPlaylist(servicePlaylist);
        }
      }
      else
      {
        this.audio.audioService.setPlaylist(this.audio.playlist);
        this.audio.audioService.refreshPlaylist();
        this.audio.audioService.setApplicationTag(Audio95940.getApplicationTag());
      }
      Audio95940.getApplicationTag();
      // Restoring the last track and scrolling to it happen only on the first load.
      if (this.audio.initialLoad)
      {
        this.audio.restoreLastTrack();
        this.audio.scrollToCurrentTrack();
      }
    }
    this.audio.updatePlayerState();
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    this.audio.serviceBound = false;
  }
}
