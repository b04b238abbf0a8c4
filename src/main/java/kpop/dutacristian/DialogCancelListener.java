/*
 * Cancelling the dialog clears the player's showingTrackInfo flag, so the track info dialog is no
 * longer recorded as shown.
 */
package kpop.dutacristian;

import android.content.DialogInterface;

final class DialogCancelListener
  implements DialogInterface.OnCancelListener
{
  final Audio95940 audio;

  DialogCancelListener(Audio95940 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    this.audio.showingTrackInfo = false;
  }
}
