package kpop.dutacristian;

import android.content.DialogInterface;

/**
 * Any button clears the showing flag, the same as cancelling.
 */
final class DialogClickListener
  implements DialogInterface.OnClickListener
{
  final Audio95940 audio;

  DialogClickListener(Audio95940 paramAudio95940)
  {
    this.audio = paramAudio95940;
  }

  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.audio.showingTrackInfo = false;
  }
}
