/*
 * A click on any dialog button clears the player's showingTrackInfo flag, the same as cancelling
 * the dialog.
 */
package kpop.dutacristian;

import android.content.DialogInterface;

final class DialogClickListener
  implements DialogInterface.OnClickListener
{
  final Audio95940 audio;

  DialogClickListener(Audio95940 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    this.audio.showingTrackInfo = false;
  }
}
