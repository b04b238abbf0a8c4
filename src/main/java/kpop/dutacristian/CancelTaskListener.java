/*
 * Cancelling the dialog while a task is pending cancels that task with interruption. It then
 * clears the cancel listener, cancels the other pending tasks and removes the getting-track-info
 * dialog. With no pending task, nothing happens.
 */
package kpop.dutacristian;

import android.content.DialogInterface;

final class CancelTaskListener
  implements DialogInterface.OnCancelListener
{
  final Audio95940 audio;

  CancelTaskListener(Audio95940 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    if (this.audio.pendingTask != null)
    {
      this.audio.pendingTask.cancel(true);
      this.audio.clearTrackInfoCancelListener();
      this.audio.cancelPendingTasks();
      this.audio.removeDialog(Audio95940.DIALOG_GETTING_TRACK_INFO);
    }
  }
}
