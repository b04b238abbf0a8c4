package kpop.dutacristian;

import android.widget.Toast;

/**
 * Closes the loading dialog and shows a long toast saying the info could not be loaded.
 */
final class ShowTrackErrorRunnable
  implements Runnable
{
  final Audio95940 audio;

  ShowTrackErrorRunnable(Audio95940 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void run()
  {
    this.audio.removeDialog(Audio95940.DIALOG_GETTING_TRACK_INFO);
    Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
